/*
 * Stores the device push token and a push-enabled flag in one private SharedPreferences file. Each
 * static getter and setter opens that file by the same name, and every write uses apply, so the
 * method returns before the value is saved to disk.
 */
package com.jb.hive.fcm;

import android.content.Context;
import android.content.SharedPreferences;

public class FcmSharedPreferenceManager {

    private static final String SHARED_PREF_NAME = "HiveFCMSharedPref";
    private static final String TAG_TOKEN = "tagtoken";
    private static final String PUSH_NOTIFICATION_ACTIVATED = "activated";

    public static String getDeviceToken(Context context){
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Returns null until saveDeviceToken has stored a token.
        return prefs.getString(TAG_TOKEN, null);
    }

    public static void saveDeviceToken(Context context, String token){
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(TAG_TOKEN, token);
        editor.apply();
    }

    public static boolean isPushNoficationActived(Context context){
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // With nothing stored yet, push counts as enabled because the default passed here is true.
        return prefs.getBoolean(PUSH_NOTIFICATION_ACTIVATED, true);
    }

    public static void setPushNotificationActivation(Context context, boolean activated){
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PUSH_NOTIFICATION_ACTIVATED, activated);
        editor.apply();
    }
}
