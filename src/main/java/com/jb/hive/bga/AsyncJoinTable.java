/*
 * Runs the inherited join request and, on success, refreshes the calling lobby; any other live
 * calling activity causes an IllegalArgumentException.
 */
package com.jb.hive.bga;

import android.app.Activity;

public class AsyncJoinTable extends AsyncHttpGet {


	public AsyncJoinTable(Activity callingActivity) {
		super(callingActivity);
	}

	@Override
	public void handleSuccessSpecific() {
		Activity callingActivity = getCallingActivity();
		if (callingActivity == null) {
			return;
		}
		if (! (callingActivity instanceof LobbyActivity)) {
			throw new IllegalArgumentException("Join table should be called from LobbyActivity");
		}
		((LobbyActivity) callingActivity).refresh();
	}

}
