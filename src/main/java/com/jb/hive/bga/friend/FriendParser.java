/*
 * Turns a friends-list JSON response into Friend objects that carry only an id and a name, in
 * response order. The DATA field may be the array itself or an object whose "friends" entry is the
 * array. A missing array yields an empty list rather than null.
 */
package com.jb.hive.bga.friend;

import com.jb.hive.bga.JsonConstants;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class FriendParser {

	@NotNull
	private ArrayList<Friend> buildFriendsArray(JSONArray friends) {
		if (friends == null) {
			return new ArrayList<>();
		}

		ArrayList<Friend> friendArrayList = new ArrayList<>();
		for (int i = 0; i < friends.size(); i++) {
			Friend friend = parseSingleFriend((JSONObject) friends.get(i));
			if (friend != null) {
				friendArrayList.add(friend);
			}
		}
		return friendArrayList;
	}

	private Friend parseSingleFriend(JSONObject aFriend) {
		Friend friend = new Friend();
		// Fields absent from the JSON object are stored as null.
		friend.setId((String) aFriend.get(JsonConstants.ID));
		friend.setName((String) aFriend.get(JsonConstants.NAME));
		return friend;
	}

	public ArrayList<Friend> parse(JSONObject jObj) {
		if (jObj.get(JsonConstants.DATA) instanceof JSONArray) {
			return buildFriendsArray((JSONArray) jObj.get(JsonConstants.DATA));
		}
		return buildFriendsArray((JSONArray) ((JSONObject) jObj.get(JsonConstants.DATA)).get("friends"));
	}
}
