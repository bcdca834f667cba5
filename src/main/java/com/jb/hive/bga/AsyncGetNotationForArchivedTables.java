package com.jb.hive.bga;

import android.app.Activity;
import android.content.Intent;

import com.jb.hive.android.BgaPlayActivity;
import com.jb.hive.android.ReviewGameActivity;
import com.jb.hive.android.settings.ExpansionsSettings;
import com.jb.hive.bga.finishedtables.RecentlyFinishedBgaTableParser;
import com.jb.hive.notation.NotationDeserialization;
import com.jb.hive.utils.Race;
import com.jb.hiveandroid.R;

import org.json.simple.JSONObject;

public class AsyncGetNotationForArchivedTables extends AsyncHttpGet {

	private String notation;
	private String subTitle;
	private final String tableId;

	public AsyncGetNotationForArchivedTables(Activity activity, String tableId) {
		super(activity, true);
		this.tableId = tableId;
	}

	/**
	 * Three requests. The first asks for the archive and must answer data == true; anything else
	 * gives a "not available yet" error. The second gives the table's expansions. The third
	 * fetches the logs, which are parsed into notation and a "white/black" subtitle.
	 */
	@Override
	protected AsyncTaskResult<JSONObject> doInBackground(String... params) {
		try {
			JSONObject response = ConnectionUtils.get(JsonConstants.REQUEST_TABLE_ARCHIVE_URL + tableId, ConnectionHandler.msCookieManager);
			Object asyncRequestTableArchive = response.get(JsonConstants.DATA);
			if (! Boolean.TRUE.equals(asyncRequestTableArchive)) {
				String message = getCallingActivity().getString(R.string.archive_not_available_yet);
				return new AsyncTaskResult<>(new IllegalArgumentException(message));
			} else {
				// The site's token ids depend on the expansions in play, so this table's apply
				// before its logs are read.
				BgaTable table = new RecentlyFinishedBgaTableParser().parseSingleTable_retrievedWithTableInfo(
						ConnectionUtils.get(JsonConstants.TABLE_INFOS_BY_TABLE_ID_URL + tableId, ConnectionHandler.msCookieManager));
				ExpansionsSettings.setIsInGame(Race.LADYBUG, table.isLadybug());
				ExpansionsSettings.setIsInGame(Race.MOSQUITO, table.isMosquito());
				ExpansionsSettings.setIsInGame(Race.PILLBUG, table.isPillbug());
				JSONObject jsonContent = ConnectionUtils.get(JsonConstants.ARCHIVE_LOGS_URL + tableId, ConnectionHandler.msCookieManager);
				NotificationHistoryResponse notificationHistoryResponse = NotificationHistoryResponse.parse((JSONObject) jsonContent.get(JsonConstants.DATA), true);
				this.notation = notificationHistoryResponse.getSerializedGame();
				this.subTitle = notificationHistoryResponse.getWhitePlayer() + "/" + notificationHistoryResponse.getBlackPlayer();
			}
			// Results are kept in fields. The empty object only lets onPostExecute take the
			// success path.
			return new AsyncTaskResult<>(new JSONObject());
		} catch (Exception e) {
			return new AsyncTaskResult<>(e);
		}
	}
	
	@Override
	public void handleSuccessSpecific() {
		final Activity callingActivity = getCallingActivity();
		if (callingActivity != null) {
			// Restored before the review screen starts, so that screen opens on this game. An
			// online game played before must not make the restored coups wait for confirmation.
			BgaPlayActivity.setBgaGameOnGoing(false);
			NotationDeserialization.getInstance().restoreGame(notation);
			Intent launchReviewGame = new Intent(callingActivity, ReviewGameActivity.class);
            launchReviewGame.putExtra(ReviewGameActivity.SUBTITLE_INTENT_VALUE, subTitle);
            callingActivity.startActivity(launchReviewGame);
            callingActivity.finish();
		}
	}

}
