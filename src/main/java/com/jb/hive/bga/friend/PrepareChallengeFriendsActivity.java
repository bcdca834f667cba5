/*
 * Loading screen that sits in front of the friends list. It reads the rating, time-limit and mode
 * extras it was started with, then fetches the friends list. On success it starts
 * ChallengeFriendsActivity with the parsed friends and the same settings, then finishes itself so
 * back does not return here.
 */
package com.jb.hive.bga.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jb.hive.android.SecondaryActivity;
import com.jb.hive.bga.AsyncHttpGet;
import com.jb.hive.bga.CreateTableActivity;
import com.jb.hive.bga.LobbyActivity;
import com.jb.hiveandroid.R;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class PrepareChallengeFriendsActivity extends SecondaryActivity {
	private boolean eloRating = true;
	private String timeLimit = LobbyActivity.DEFAULT_TURN_BASED_TIME_LIMIT;
	private boolean realChallengeActivity = true;

	@Override
	protected void configureLayout() {
		layoutId = R.layout.activity_prepare_challenge_friends;
		parentId = R.id.prepare_challenge_friends_parent;
	}

	@Override
	protected void setupViews() {
		Bundle extras = getIntent().getExtras();
		eloRating = extras.getBoolean(CreateTableActivity.ELO_RATING_INTENT_VALUE);
		timeLimit = extras.getString(CreateTableActivity.TIME_LIMIT_INTENT_VALUE);
		// Absent extras read as false, so callers that want challenge mode must pass true, as the
		// add and remove tasks do.
		realChallengeActivity = extras.getBoolean(ChallengeFriendsActivity.REAL_CHALLENGE_ACTIVITY_INTENT_VALUE);

		new AsyncGetListFriends(this).execute(FriendsConstants.GET_LIST_FRIENDS_URL);
	}

	/**
	 * Inner rather than static, so handleSuccess can read the settings held by the enclosing
	 * activity.
	 */
	public class AsyncGetListFriends extends AsyncHttpGet {

		AsyncGetListFriends(Activity context) {
			super(context);
		}

		@Override
		public void handleSuccess(JSONObject result) {
			ArrayList<Friend> friendArrayList = new FriendParser().parse(result);

			Intent intent = new Intent(PrepareChallengeFriendsActivity.this, ChallengeFriendsActivity.class);
			intent.putExtra("friends", friendArrayList);
			intent.putExtra(CreateTableActivity.ELO_RATING_INTENT_VALUE, eloRating);
			intent.putExtra(CreateTableActivity.TIME_LIMIT_INTENT_VALUE, timeLimit);
			intent.putExtra(ChallengeFriendsActivity.REAL_CHALLENGE_ACTIVITY_INTENT_VALUE, realChallengeActivity);

			PrepareChallengeFriendsActivity.this.startActivity(intent);
			PrepareChallengeFriendsActivity.this.finish();
		}
	}
}
