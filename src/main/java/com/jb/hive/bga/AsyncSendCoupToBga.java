/*
 * Sends a move to the server and redraws the play board whether the request fails or succeeds. On
 * success it first lets the board check for a finished game.
 */
package com.jb.hive.bga;

import android.app.Activity;

import com.jb.hive.android.ParentPlayActivity;

public class AsyncSendCoupToBga extends AsyncHttpGet {


    public AsyncSendCoupToBga(Activity callingActivity) {
        super(callingActivity);
    }

    @Override
    void onErrorCleanup() {
        ParentPlayActivity.redraw();
    }

    @Override
    public void handleSuccessSpecific() {
        ParentPlayActivity.getBoard().checkForPossibleGameOver();
        ParentPlayActivity.redraw();
    }
}
