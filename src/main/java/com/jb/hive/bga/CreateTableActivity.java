/*
 * Screen that starts table creation. It gives its layout ids to SecondaryActivity, then passes the
 * options from its launch intent to AsyncCreateAndOpenTable, which it starts at once.
 */
package com.jb.hive.bga;

import android.os.Bundle;

import com.jb.hive.android.SecondaryActivity;
import com.jb.hiveandroid.R;

public class CreateTableActivity extends SecondaryActivity {

    /**
     * These four keys are the extras that callers must use when launching this activity.
     */
    public static final String ELO_RATING_INTENT_VALUE = "eloRatingIntent";

    public static final String REAL_TIME_INTENT_VALUE = "realTimeIntent";

    public static final String TIME_LIMIT_INTENT_VALUE = "timeLimitIntent";

    public static final String TO_BE_INVITED_PLAYER_INTENT_VALUE = "invitedPlayerIntent";

    @Override
    protected void configureLayout() {
        layoutId = R.layout.activity_create_table;
        parentId = R.id.create_table_parent;
    }

    @Override
    protected void setupViews() {
        Bundle bundle = getIntent().getExtras();

        // Extras are required, but missing keys do not fail here: Bundle reads them as false or
        // null.
        if (bundle == null) {
            throw new IllegalArgumentException("No Extras given in CreateTableActivity.");
        }

        boolean isRealTime = bundle.getBoolean(REAL_TIME_INTENT_VALUE);
        boolean isRated = bundle.getBoolean(ELO_RATING_INTENT_VALUE);
        String timeLimitInSeconds = bundle.getString(TIME_LIMIT_INTENT_VALUE);
        String toBeInvitedPlayer = bundle.getString(TO_BE_INVITED_PLAYER_INTENT_VALUE);

        new AsyncCreateAndOpenTable(this, isRealTime, isRated, timeLimitInSeconds, toBeInvitedPlayer).execute();
    }
}
