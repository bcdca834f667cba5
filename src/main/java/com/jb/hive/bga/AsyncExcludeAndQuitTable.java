/*
 * Asks the game server to skip the opponent's turn on a table. When that succeeds, a dialog
 * reports the exclusion, and confirming it starts a second task that leaves the table, so leaving
 * is only offered after the exclusion succeeded.
 */
package com.jb.hive.bga;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.jb.hiveandroid.R;

import org.json.simple.JSONObject;

public class AsyncExcludeAndQuitTable extends AsyncHttpGet {


	private String gameServer;
	private String tableId;

	public AsyncExcludeAndQuitTable(Activity callingActivity, String gameServer, String tableId) {
		super(callingActivity);
		this.gameServer = gameServer;
		this.tableId = tableId;
	}
	
	@Override
	protected AsyncTaskResult<JSONObject> doInBackground(String... params) {
		try {
			// The game server fills the URL template and the table id is appended after it.
			String url = String.format(JsonConstants.SKIP_PLAYER_TURN_URL, gameServer);
			url += this.tableId;
			AsyncTaskResult<JSONObject> asyncTaskResult = new AsyncTaskResult<>(ConnectionUtils.get(url, ConnectionHandler.msCookieManager));
			// The one-second pause comes after the response and before the result is returned, so
			// the success dialog appears at least a second later; an interruption here turns a
			// completed request into an error result.
			Thread.sleep(1000);
			return asyncTaskResult;
		} catch (Exception e) {
			return new AsyncTaskResult<>(e);
		}
	}

	@Override
	public void handleSuccessSpecific() {
		final Activity callingActivity = getCallingActivity();
		if (callingActivity != null) {
			new AlertDialog.Builder(callingActivity)
		    .setMessage(callingActivity.getResources().getString(R.string.opponent_excluded_successfully))
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        		// Runs when the button is pressed, with the same gameServer and tableId
		        		// used for the exclusion.
		        		new AsyncQuitTableAfterExcludingOpponent(callingActivity, gameServer, tableId).execute();
		        }
		    }).show();
		}
	}

}
