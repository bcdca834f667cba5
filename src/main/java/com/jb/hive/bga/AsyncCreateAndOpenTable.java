/*
 * Creates a table on the online server in the background, then optionally invites one player,
 * applies the Hive and general options, and opens the table. The steps run in this order because
 * every later request needs the table id returned by the first. An exception at any step stops the
 * chain and becomes the task's error, and the base class shows it in a dialog that finishes the
 * activity, since this task is built with finishCallingActivityInErrorCase true. On success a
 * toast is shown and the lobby preparation screen replaces the calling activity.
 */
package com.jb.hive.bga;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.android.settings.ExpansionsSettings;
import com.jb.hive.bga.friend.FriendsConstants;
import com.jb.hive.utils.Race;
import com.jb.hiveandroid.R;

import java.io.IOException;

import org.json.simple.JSONObject;

public class AsyncCreateAndOpenTable extends AsyncHttpGet {


	private boolean realtimeTable;
	private boolean eloRating;
	/**
	 * Sent as the timing option only when non-null; otherwise no timing request is made.
	 */
	private String timeLimit;
	/**
	 * Player id to invite; null skips the invitation request.
	 */
	private String toBeInvitedPlayerId;
	
	AsyncCreateAndOpenTable(Activity callingActivity, boolean realtimeTable, boolean eloRating, String timeLimit, String toBeInvitedPlayerId) {
		super(callingActivity, true);
		this.realtimeTable = realtimeTable;
		this.eloRating = eloRating;
		this.timeLimit = timeLimit;
		this.toBeInvitedPlayerId = toBeInvitedPlayerId;
	}

	/**
	 * Checks in order for a server error object, a Long status equal to the success status, a data
	 * object, and a Long table id inside it. Each failure throws IllegalStateException with its
	 * own message. The id comes back as text, so 123 becomes "123", ready to be appended to later
	 * URLs.
	 */
	static String parseTableIdFromResponse(JSONObject response) {
		BgaError error = BgaError.isError(response);
		if (error != null) {
			throw new IllegalStateException(error.getMessage());
		}
		Object status = response.get(JsonConstants.STATUS);
		if (!(status instanceof Long)) {
			throw new IllegalStateException("Should be instanceof LONG");
		}
		if (!JsonConstants.SUCCESS_STATUS.equals(status)) {
			throw new IllegalStateException("Table could not be created");
		}
		JSONObject data = (JSONObject) response.get(JsonConstants.DATA);
		if (data == null) {
			throw new IllegalStateException("No data!");
		}
		Long tableId = (Long) data.get(JsonConstants.TABLE);
		if (tableId == null) {
			throw new IllegalStateException("Table could not be created :(");
		}
		return "" + tableId;
	}
	
	/**
	 * Each option is a separate GET with the table id, option id and value appended to the
	 * change-option URL; the response is discarded, so only an exception reports failure.
	 */
	private void setSingleOption(String tableId, String optionId, String value) throws IOException {
		ConnectionUtils.get(JsonConstants.CHANGE_OPTION_URL + tableId + "&id=" + optionId + "&value=" + value, ConnectionHandler.msCookieManager);
	}
	
	/**
	 * Expansion and tournament-rule options use the Hive-specific on/off constants and the rating
	 * option uses the general ones, so each value must go through its matching helper.
	 */
	private void setTableOptions(String tableId) throws IOException {
		
		//Hive specific options
		setSingleOption(tableId, JsonConstants.LADYBUG, toBgaBooleanValueForHiveSpecicOptions(ExpansionsSettings.isInGame(Race.LADYBUG)));
		setSingleOption(tableId, JsonConstants.MOSQUITO, toBgaBooleanValueForHiveSpecicOptions(ExpansionsSettings.isInGame(Race.MOSQUITO)));
		setSingleOption(tableId, JsonConstants.PILLBUG, toBgaBooleanValueForHiveSpecicOptions(ExpansionsSettings.isInGame(Race.PILLBUG)));
		setSingleOption(tableId, JsonConstants.TOURNAMENT_RULE, toBgaBooleanValueForHiveSpecicOptions(ParentPlayActivity.isTournamentRules()));
		
		
		//Generic bga options
		setSingleOption(tableId, JsonConstants.ELO_RATED, toBgaBooleanValueForBgaGeneralOptions(this.eloRating));
		if (this.timeLimit != null) {
			setSingleOption(tableId, JsonConstants.TIMING, this.timeLimit);
		}
		
	}
	
	@Override
	protected AsyncTaskResult<JSONObject> doInBackground(String... params) {
		
		final String tableId;
		try {
			JSONObject createResponse;
			// Real-time and turn-based tables are created through different URLs; the execute
			// arguments are not used.
			if (realtimeTable) {
				createResponse = ConnectionUtils.get(JsonConstants.CREATE_NEW_REALTIME_TABLE, ConnectionHandler.msCookieManager);
			} else {
				createResponse = ConnectionUtils.get(JsonConstants.CREATE_NEW_ASYNC_TABLE, ConnectionHandler.msCookieManager);
			}
			tableId = parseTableIdFromResponse(createResponse);
		} catch (Exception e) {
			return new AsyncTaskResult<JSONObject>(e);
		}
		
		// The invitation goes out right after creation; if it fails, the table already exists but
		// its options and opening are skipped.
		if (this.toBeInvitedPlayerId != null) {
			try {
				String url = String.format(FriendsConstants.INVITE_PLAYER_URL, tableId, this.toBeInvitedPlayerId);
				ConnectionUtils.get(url, ConnectionHandler.msCookieManager);
			} catch (Exception e) {
				return new AsyncTaskResult<JSONObject>(e);
			}
		}
		
		try {
			setTableOptions(tableId);	
		} catch (Exception e) {
			return new AsyncTaskResult<JSONObject>(e);
		}
		
		try {
			// The open-table response becomes the task result, so onPostExecute still checks it
			// for a server error before any success handling.
			JSONObject jsonObject = ConnectionUtils.get(JsonConstants.OPEN_TABLE_URL + tableId, ConnectionHandler.msCookieManager);
			return new AsyncTaskResult<>(jsonObject);
		} catch (Exception e) {
			return new AsyncTaskResult<JSONObject>(e);
		}
	}

	@Override
	String getSuccessMessage() {
		Context context = getCallingActivity();
		if (context != null) {
			return context.getString(R.string.tableCreated);
		} else {
			// displaySuccessMessage checks for a live activity before asking for the message, so
			// this branch is only hit if the activity dies in between.
			return "Should never be displayed!";
		}
	}
	
	@Override
	public void handleSuccessSpecific() {
		Activity callingActivity = getCallingActivity();
		if (callingActivity != null) {
			// The lobby preparation screen replaces this activity, and finish takes the calling
			// activity off the back stack.
			Intent intent = new Intent(callingActivity, PrepareLobbyActivity.class);
			callingActivity.startActivity(intent);
			callingActivity.finish();
		}
	}
	
	private String toBgaBooleanValueForBgaGeneralOptions(boolean value) {
		if (value) {
			return JsonConstants.ON_FOR_GENERAL_BGA_OPTIONS;
		} else {
			return JsonConstants.OFF_FOR_GENERAL_BGA_OPTIONS;
		}
	}
	
	private String toBgaBooleanValueForHiveSpecicOptions(boolean value) {
		if (value) {
			return JsonConstants.ON_FOR_HIVE_SPECIFIC_OPTIONS;
		} else {
			return JsonConstants.OFF_FOR_HIVE_SPECIFIC_OPTIONS;
		}
	}
	
}
