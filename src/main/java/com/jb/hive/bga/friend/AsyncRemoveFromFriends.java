/*
 * After a remove-friend request succeeds, reloads the friends list by reopening its loader with
 * the rating and time settings this task was given, then closes the calling screen. The request
 * address is supplied to execute by the caller.
 */
package com.jb.hive.bga.friend;

import android.app.Activity;
import android.content.Intent;

import com.jb.hive.bga.AsyncHttpGet;
import com.jb.hive.bga.CreateTableActivity;

class AsyncRemoveFromFriends extends AsyncHttpGet {
	private boolean eloRating;
	private String timeLimit;

	AsyncRemoveFromFriends(Activity context, boolean eloRating, String timeLimit) {
		super(context);
		this.eloRating = eloRating;
		this.timeLimit = timeLimit;
	}

	@Override
	public void handleSuccessSpecific() {
		Activity activity = getCallingActivity();
		// Nothing is started when no calling activity is available.
		if (activity != null) {
			Intent intent = new Intent(activity, PrepareChallengeFriendsActivity.class);
			intent.putExtra(CreateTableActivity.ELO_RATING_INTENT_VALUE, eloRating);
			intent.putExtra(CreateTableActivity.TIME_LIMIT_INTENT_VALUE, timeLimit);
			// The remove button is shown only in real-challenge mode, so the list comes back in it.
			intent.putExtra(ChallengeFriendsActivity.REAL_CHALLENGE_ACTIVITY_INTENT_VALUE, true);
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
