/*
 * Drives the login screen: setupViews fills the form from a private preferences file and either
 * starts a login at once or shows the form, and signIn checks the typed fields before starting the
 * same login. login swaps the form for the progress view and runs a UserLoginTask. The task's
 * onPostExecute hands the result back to handleLoginResult only while the activity is still alive.
 * A success writes the credentials to the same preferences file, starts the lobby screen with the
 * tournament and notification URLs passed on, and closes this screen.
 */
package com.jb.hive.bga;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jb.hive.android.SecondaryActivity;
import com.jb.hive.android.StartActivity;
import com.jb.hive.android.settings.SettingsConstant;
import com.jb.hive.bga.tournament.PrepareTournamentActivity;
import com.jb.hive.fcm.FcmSharedPreferenceManager;
import com.jb.hiveandroid.R;

import java.lang.ref.WeakReference;

/**
 * Logs in on the site, then opens the lobby. With "auto_login" and saved credentials it logs in
 * at once; otherwise it shows the form. The session is kept in statics for every online screen.
 */
public class LoginActivity extends SecondaryActivity {

    /**
     * Intent extra key for a boolean flag; the flag only takes effect when both saved credentials
     * are present, as checked in setupViews.
     */
    public static final String AUTO_LOGIN_INTENT_VALUE = "auto_login";

    /**
     * Static, so it outlives this activity; it stays null until setLoginResponse stores a
     * response.
     */
    private static LoginResponse loginResponse;

    private EditText loginView;
    private EditText passwordView;
    private TextView messageView;
    private View formView;
    private View progressView;

    /**
     * Null when nobody is logged in.
     */
    public static LoginResponse getLoginResponse() {
        return loginResponse;
    }

    /**
     * Set from the login task's background thread.
     */
    public static synchronized void setLoginResponse(LoginResponse response) {
        loginResponse = response;
    }

    /**
     * The logged-in player's name, null when nobody is logged in.
     */
    public static String getLoginName() {
        // Read once into a local, so the null check and getName use the same object even if the
        // login task replaces the field in between.
        LoginResponse response = loginResponse;
        return response == null ? null : response.getName();
    }

    /**
     * The logged-in player's name, or an empty string when nobody is logged in.
     */
    public static String getLoginNameOrDefault() {
        String loginName = getLoginName();
        return loginName == null ? "" : loginName;
    }

    /**
     * Checks only for null, so any stored response, even one whose success flag is false, makes
     * this return false.
     */
    public static boolean shouldLoginAgain() {
        return loginResponse == null;
    }

    @Override
    protected void configureLayout() {
        layoutId = R.layout.activity_login;
        parentId = R.id.login_parent;
    }

    @Override
    protected void setupViews() {
        loginView = findViewById(R.id.login);
        passwordView = findViewById(R.id.password);
        messageView = findViewById(R.id.login_message);
        formView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);

        // The file is named after this class's canonical name; handleLoginResult writes to the
        // same name, and the two must match or saved credentials are never found.
        SharedPreferences settings = getSharedPreferences(LoginActivity.class.getCanonicalName(), Context.MODE_PRIVATE);
        String login = settings.getString(SettingsConstant.LOGIN, null);
        String password = settings.getString(SettingsConstant.PASSWORD, null);
        // With nothing saved, the fields are set from null and show empty.
        loginView.setText(login);
        passwordView.setText(password);

        // The auto login uses the stored values as they are, without the trim and emptiness check
        // that signIn applies.
        if (getIntent().getBooleanExtra(AUTO_LOGIN_INTENT_VALUE, false) && login != null && password != null) {
            login(login, password);
        } else {
            // Shows the form and hides the progress view, which is the state the user needs to
            // type credentials.
            showProgress(false);
        }
    }

    /**
     * The form's button.
     */
    public void signIn(View view) {
        // Only the login is trimmed; the password keeps any spaces it contains.
        String login = loginView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (login.isEmpty() || password.isEmpty()) {
            messageView.setText(R.string.login_fields_required);
            return;
        }
        login(login, password);
    }

    private void login(String login, String password) {
        // Clears the message left by an earlier failed attempt.
        messageView.setText("");
        showProgress(true);
        Context context = getApplicationContext();
        // Reads the device token and push flag from the application context, so the task keeps no
        // strong reference to this activity.
        new UserLoginTask(login, password, FcmSharedPreferenceManager.getDeviceToken(context),
                FcmSharedPreferenceManager.isPushNoficationActived(context), this).execute();
    }

    private void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        formView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Null is a network error, false a refusal; on success the credentials are saved and the lobby
     * opens, with the tournament or table the caller asked for.
     */
    void handleLoginResult(Boolean success, String login, String password) {
        // A null result leads to the network error message and a false result to the refusal
        // message; both bring the form back.
        if (success == null) {
            showProgress(false);
            messageView.setText(R.string.login_network_error);
        } else if (!success) {
            showProgress(false);
            messageView.setText(R.string.login_refused);
        } else {
            SharedPreferences.Editor editor = getSharedPreferences(LoginActivity.class.getCanonicalName(), Context.MODE_PRIVATE).edit();
            editor.putString(SettingsConstant.LOGIN, login);
            editor.putString(SettingsConstant.PASSWORD, password);
            // apply writes in the background, so saving does not hold up starting the lobby.
            editor.apply();

            Intent intent = new Intent(this, PrepareLobbyActivity.class);
            intent.putExtra(PrepareTournamentActivity.TOURNAMENT_URL_INTENT_VALUE,
                    getIntent().getStringExtra(PrepareTournamentActivity.TOURNAMENT_URL_INTENT_VALUE));
            intent.putExtra(StartActivity.NOTIF_URL_INTENT_VALUE, getIntent().getStringExtra(StartActivity.NOTIF_URL_INTENT_VALUE));
            startActivity(intent);
            // Removes the login screen from the back stack, so pressing back from the lobby does
            // not return here.
            finish();
        }
    }

    /**
     * A static nested class holds no hidden reference to the activity; only the weak reference
     * below points to it.
     */
    static class UserLoginTask extends AsyncLoginTask {

        private final String login;
        private final String password;
        private final boolean subscribing;
        private final WeakReference<Activity> loginActivityWeakReference;

        UserLoginTask(String login, String password, String deviceToken, boolean subscribing, LoginActivity loginActivity) {
            super(login, password, deviceToken);
            this.login = login;
            this.password = password;
            this.subscribing = subscribing;
            this.loginActivityWeakReference = new WeakReference<>(loginActivity);
        }

        @Override
        boolean isSubscribing() {
            return subscribing;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // When no live activity comes back, the result is dropped: nothing is saved and no
            // screen is started.
            LoginActivity loginActivity = (LoginActivity) AsyncHttpGet.getActivityIfAlive(loginActivityWeakReference);
            if (loginActivity != null) {
                loginActivity.handleLoginResult(success, login, password);
            }
        }
    }
}
