/*
 * Looks up a player by name and opens their finished games. The background step stores the found
 * player's id in playerId, and handleSuccess reads it to start the finished-tables loader.
 * viewGamesAgainstMe chooses between that player's games against the user and their games in
 * general. Lookup failures, including a name with no match, are returned in the task result.
 */
package com.jb.hive.bga.friend;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.jb.hive.bga.AsyncHttpGet;
import com.jb.hive.bga.AsyncTaskResult;
import com.jb.hive.bga.ConnectionHandler;
import com.jb.hive.bga.ConnectionUtils;
import com.jb.hive.bga.finishedtables.PrepareFinishedTablesActivity;
import com.jb.hiveandroid.R;

import java.net.URLEncoder;

import org.json.simple.JSONObject;

public class AsyncViewOtherPlayerGame extends AsyncHttpGet {
	private String playerName;
	private String playerId;
	/**
	 * Final and set only by the three-argument constructor; the two-argument one passes false.
	 */
	private final boolean viewGamesAgainstMe;

	public AsyncViewOtherPlayerGame(Activity context, String playerName) {
		this(context, playerName, false);
	}

	@Override
	protected AsyncTaskResult<JSONObject> doInBackground(String... urls) {
		try
		{
			JSONObject jObj = ConnectionUtils.get(FriendsConstants.FIND_PLAYER + URLEncoder.encode(playerName, "UTF-8"), ConnectionHandler.msCookieManager);
			// Throws IllegalArgumentException when the first hit's name differs, and the catch
			// below turns that into an error result.
			playerId = AsyncAddFriend.findFriendId(jObj, playerName);
			return new AsyncTaskResult<>(jObj);
		}
		catch (final Exception e)
		{
			return new AsyncTaskResult<>(e);
		}
	}

	@Override
	@Nullable
	public String getSuccessMessage_callingActivityNotNull(Activity callingActivity) {
		return String.format(callingActivity.getString(R.string.added_to_your_friends), playerName);
	}
	
	@Override
	public void handleSuccess(JSONObject result) {
		Activity callingActivity = getCallingActivity();
		Intent intent = new Intent(callingActivity, PrepareFinishedTablesActivity.class);
		if (viewGamesAgainstMe) {
			intent.putExtra(PrepareFinishedTablesActivity.SPECIFIC_OPPONENT_INTENT_VALUE, playerId);
		}
		else {
			intent.putExtra(PrepareFinishedTablesActivity.OTHER_PLAYER_INTENT_VALUE, playerId);
		}
		intent.putExtra(ChallengeFriendsActivity.REAL_CHALLENGE_ACTIVITY_INTENT_VALUE, false);
		callingActivity.startActivity(intent);
		callingActivity.finish();
	}

	public AsyncViewOtherPlayerGame(Activity context, String playerName, boolean viewGamesAgainstMe) {
		super(context);
		this.playerName = playerName;
		this.viewGamesAgainstMe = viewGamesAgainstMe;
	}
}
