/*
 * Sends a warning request through AsyncHttpGet and names the "exclude warning sent" string
 * resource as its success message.
 */
package com.jb.hive.bga;

import android.app.Activity;

import com.jb.hiveandroid.R;

public class AsyncWarningBeforeExclude extends AsyncHttpGet {

    public AsyncWarningBeforeExclude(Activity callingActivity) {
        super(callingActivity);
    }

    @Override
    Integer getSuccessMessageResId() {
        return R.string.exclude_warning_sent;
    }
}
