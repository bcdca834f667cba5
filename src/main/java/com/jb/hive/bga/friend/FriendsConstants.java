package com.jb.hive.bga.friend;

public interface FriendsConstants {
	String GET_LIST_FRIENDS_URL = "https://boardgamearena.com/community/community/friends.html";
	/**
	 * Filled with String.format: table id first, then player id.
	 */
	String INVITE_PLAYER_URL = "https://boardgamearena.com/table/table/invitePlayer.html?table=%s&player=%s";
	String REMOVE_FROM_FRIENDS = "https://boardgamearena.com/community/community/removeFromFriend.html?id=";
	/**
	 * The name is appended, URL-encoded, after q=. With count=1 at most one match is expected, read through
	 * ITEMS and Q.
	 */
	String FIND_PLAYER = "https://boardgamearena.com/player/player/findplayer.html?nofriends&start=0&count=1&q=";
	String ADD_TO_FRIEND = "https://boardgamearena.com/community/community/addToFriend.html?id=";

	String VIEW_PLAYER_PROFILE = "https://boardgamearena.com/player?id=";

	/**
	 * Keys of the find-player response, read by findFriendId.
	 */
	String ITEMS = "items";
	String Q = "q";

	String REFUSE_INVITATION = "https://boardgamearena.com/table/table/refuseInvitation.html?table=";
}
