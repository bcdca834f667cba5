/*
 * Sends a settings request through AsyncHttpGet and names the "settings changed" string resource
 * as its success message.
 */
package com.jb.hive.bga;

import android.app.Activity;

import com.jb.hiveandroid.R;

class AsyncUnsubscribeTurnBasedEmails extends AsyncHttpGet {
    AsyncUnsubscribeTurnBasedEmails(Activity callingActivity) {
        super(callingActivity);
    }

    @Override
    Integer getSuccessMessageResId() {
        return R.string.settings_changed_successfuly;
    }
}
