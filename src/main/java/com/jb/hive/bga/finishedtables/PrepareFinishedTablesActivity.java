/*
 * Decides whose archive to request, fetches it, parses it with GetArchivedTablesParser and hands
 * the list to FinishedTablesActivity under the "player_notif" key, then finishes. A player id
 * passed in the extras is used as is, with opponent "0". Otherwise the logged-in user is used,
 * with an optional opponent id from the extras. If a new login is needed, the screen instead opens
 * the login screen with auto-login set and stops. Only the request for the archive leaves from
 * setupViews.
 */
package com.jb.hive.bga.finishedtables;

import android.app.Activity;
import android.content.Intent;
import android.os.BaseBundle;

import com.jb.hive.android.SecondaryActivity;
import com.jb.hive.android.ToastUtils;
import com.jb.hive.bga.AsyncHttpGet;
import com.jb.hive.bga.JsonConstants;
import com.jb.hive.bga.LoginActivity;
import com.jb.hiveandroid.R;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class PrepareFinishedTablesActivity extends SecondaryActivity
{
    /**
     * Extra keys that callers use to choose another player or to filter by one opponent.
     */
    public static final String OTHER_PLAYER_INTENT_VALUE = "other_player_id";
    public static final String SPECIFIC_OPPONENT_INTENT_VALUE = "specific_opponent_id";

    @Override
    protected void configureLayout()
    {
        layoutId = R.layout.activity_prepare_finished_tables;
        parentId = R.id.prepare_finished_tables_parent;
    }

    public class AsyncGetPlayerNotifs extends AsyncHttpGet
    {
        PrepareFinishedTablesActivity activity;

        protected AsyncGetPlayerNotifs()
        {
            super(null);
        }


        @Override
        public void handleSuccess(JSONObject result)
        {
            // The feed is parsed and sent under the same extra key that archived tables use.
            ArrayList<PlayerNotif> playerNotifs = new PlayerNotifParser()
                    .parse(result);

            Intent nextAct = new Intent(activity, FinishedTablesActivity.class);
            nextAct.putExtra("player_notif", playerNotifs);
            activity.startActivity(nextAct);
            activity.finish();
        }
    }


    public class AsyncGetFinishedTablesUrl extends AsyncHttpGet
    {
        AsyncGetFinishedTablesUrl(Activity activity)
        {
            super(activity);
        }

        @Override
        public void handleSuccess(JSONObject result)
        {

            // An empty result is still forwarded, so the next screen shows its placeholder row.
            ArrayList<FinishedTable> finishedTables = new GetArchivedTablesParser()
                    .parse(result);

            Intent nextAct = new Intent(PrepareFinishedTablesActivity.this, FinishedTablesActivity.class);
            nextAct.putExtra("player_notif", finishedTables);
            PrepareFinishedTablesActivity.this.startActivity(nextAct);
            // Finishing removes this loading screen from the back stack.
            PrepareFinishedTablesActivity.this.finish();

        }
    }

    @Override
    protected void setupViews()
    {
        BaseBundle bundle = getIntent().getExtras();

        String userId = null;
        if(bundle != null )
        {
            userId = bundle.getString(OTHER_PLAYER_INTENT_VALUE);
        }

        // "0" is the default opponent value. It is overridden only when the user's own archive is
        // requested.
        String opponentId = "0";
        if(userId == null)
        {

            if (LoginActivity.shouldLoginAgain())
            {
                ToastUtils.longToast(this,getResources().getString(R.string.new_login_required));
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.putExtra(LoginActivity.AUTO_LOGIN_INTENT_VALUE, true);
                this.startActivity(loginIntent);
                finish();
                // Returning here keeps the request from being sent for a session that needs a new
                // login.
                return;
            }

            userId = LoginActivity.getLoginResponse().getUser();
            if(bundle != null)
            {
                opponentId = bundle.getString(SPECIFIC_OPPONENT_INTENT_VALUE, opponentId);
            }
        }

        //bga page "Archive"
        // userId fills player and opponentId fills opponent_id; game_id and the other flags are
        // fixed.
        String finishedTablesUrl = String.format(
                JsonConstants.FINISHED_TABLES_URL,
                userId, opponentId);
        // The execute call takes an array of URLs; here the array has one entry.
        String[] finishedTablesRequests = {finishedTablesUrl};
        new AsyncGetFinishedTablesUrl(this).execute(finishedTablesRequests);
    }

}
