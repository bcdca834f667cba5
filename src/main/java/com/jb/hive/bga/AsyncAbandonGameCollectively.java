/*
 * Runs the inherited GET for the URL given to execute and, on success, shows a toast saying the
 * game was cancelled; no toast appears if the activity is gone.
 */
package com.jb.hive.bga;

import android.app.Activity;
import android.content.Context;

import com.jb.hiveandroid.R;

public class AsyncAbandonGameCollectively extends AsyncHttpGet {


	public AsyncAbandonGameCollectively(Activity callingActivity) {
		super(callingActivity);
	}

	@Override
	String getSuccessMessage() {
		Context callingActivity = getCallingActivity();
		if (callingActivity == null) {
			return null;
		}
		return callingActivity.getString(R.string.game_cancel_successfully);
	}

}
