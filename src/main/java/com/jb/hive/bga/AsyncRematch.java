/*
 * After the rematch request succeeds, leaves the play screen by simulating a back press on the
 * calling activity, which must be a BgaPlayActivity.
 */
package com.jb.hive.bga;

import android.app.Activity;

import com.jb.hive.android.BgaPlayActivity;

public class AsyncRematch extends AsyncHttpGet {


    public AsyncRematch(Activity callingActivity) {
        super(callingActivity);
    }


    @Override
    public void handleSuccessSpecific() {
        Activity callingActivity = getCallingActivity();
        // When getCallingActivity gives null, nothing is done. Any activity other than
        // BgaPlayActivity throws IllegalArgumentException instead.
        if (null == callingActivity) {
            return;
        }
        if (!(callingActivity instanceof BgaPlayActivity)) {
            throw new IllegalArgumentException("Rematch should be called from BgaPlayActivity");
        }
        callingActivity.onBackPressed();

    }
}
