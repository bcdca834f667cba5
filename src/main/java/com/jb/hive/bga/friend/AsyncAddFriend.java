/*
 * Adds a player to the signed-in user's friends by name, using two requests. A player search by
 * the URL-encoded name yields an id, and that id is then sent to the add-friend address. Any
 * failure, including a name with no match, comes back wrapped in the task result instead of being
 * thrown. After success, when started from the friends screen, it reopens the list loader with the
 * same rating and time settings.
 */
package com.jb.hive.bga.friend;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.jb.hive.bga.AsyncHttpGet;
import com.jb.hive.bga.AsyncTaskResult;
import com.jb.hive.bga.ConnectionHandler;
import com.jb.hive.bga.ConnectionUtils;
import com.jb.hive.bga.CreateTableActivity;
import com.jb.hive.bga.JsonConstants;
import com.jb.hiveandroid.R;

import java.net.URLEncoder;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AsyncAddFriend extends AsyncHttpGet
{
	private String friendName;
	private boolean eloRating;
	private String timeLimit;

	public AsyncAddFriend(Activity context, String friendName, boolean eloRating, String timeLimit) {
		super(context);
		this.friendName = friendName;
		this.eloRating = eloRating;
		this.timeLimit = timeLimit;
	}

	/**
	 * Reads only the first search hit and accepts it only when its q value matches the name
	 * ignoring case. For example, searching "bob" when the first hit is "Bobby" throws, while
	 * "BOB" passes and returns that hit's id. AsyncViewOtherPlayerGame uses it too.
	 */
	static String findFriendId(JSONObject jObj, String friendName) {
		JSONArray items = (JSONArray) jObj.get(FriendsConstants.ITEMS);
		if(items.size() == 0) {
			throw new IllegalArgumentException(friendName + " does not exist.");
		}
		JSONObject firstItem = (JSONObject) items.get(0);
		if(!friendName.equalsIgnoreCase((String) firstItem.get(FriendsConstants.Q))) {
			throw new IllegalArgumentException(friendName + " does not exist.");
		}
		return (String) firstItem.get(JsonConstants.ID);
	}
	
	@Override
	protected AsyncTaskResult<JSONObject> doInBackground(String... urls) {
		JSONObject result;
		try
		{
			// The urls argument is unused, since both addresses are built here. The add request
			// runs only if the lookup did not throw.
			String friendId = findFriendId(
					ConnectionUtils.get(FriendsConstants.FIND_PLAYER + URLEncoder.encode(friendName, "UTF-8"), ConnectionHandler.msCookieManager),
					friendName);
			result = ConnectionUtils.get(FriendsConstants.ADD_TO_FRIEND + friendId, ConnectionHandler.msCookieManager);
		}
		catch (final Exception e)
		{
			return new AsyncTaskResult<>(e);
		}
		return new AsyncTaskResult<>(result);
	}

	@Override
	@Nullable
	public String getSuccessMessage_callingActivityNotNull(Activity callingActivity) {
		return String.format(callingActivity.getString(R.string.added_to_your_friends), friendName);
	}
	
	@Override
	public void handleSuccessSpecific() {
		Activity callingActivity = getCallingActivity();
		if (callingActivity instanceof ChallengeFriendsActivity) {
			Intent intent = new Intent(callingActivity, PrepareChallengeFriendsActivity.class);
			intent.putExtra(CreateTableActivity.ELO_RATING_INTENT_VALUE, eloRating);
			intent.putExtra(CreateTableActivity.TIME_LIMIT_INTENT_VALUE, timeLimit);
			intent.putExtra(ChallengeFriendsActivity.REAL_CHALLENGE_ACTIVITY_INTENT_VALUE, true);
			callingActivity.startActivity(intent);
			callingActivity.finish();
		}
	}
}
