package com.jb.hive.bga;

import android.app.Activity;

import com.jb.hive.android.BgaPlayActivity;

public class AsyncRematch extends AsyncHttpGet {


    public AsyncRematch(Activity someActivity) {
        super(someActivity);
    }


    @Override
    public void handleSuccessSpecific() {
        // After a successful rematch request, leaves the play screen. Does nothing if the activity
        // is gone, and throws for any other activity type.
        Activity someActivity = getCallingActivity();
        if (null == someActivity) {
            return;
        }
        if (!(someActivity instanceof BgaPlayActivity)) {
            throw new IllegalArgumentException("Rematch should be called from BgaPlayActivity");
        }
        someActivity.onBackPressed();

    }
}
