/*
 * Shows the signed-in user's friends in a selectable list and acts on the highlighted one. The
 * list and settings arrive as intent extras from PrepareChallengeFriendsActivity. A
 * realChallengeActivity flag chooses the mode: challenge mode shows the challenge group and hides
 * the player search, while viewing mode shows the view-game group and hides the add-friend button.
 * The selected row index is shared state: clicks set it, the adapter highlights it, and each
 * action reads the friend through getSelectedFriend, doing nothing when no valid row is chosen.
 * Adding or removing a friend runs async tasks that reload the list through the loader screen.
 */
package com.jb.hive.bga.friend;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.jb.hive.android.SecondaryActivity;
import com.jb.hive.bga.CreateTableActivity;
import com.jb.hive.bga.HtmlUtils;
import com.jb.hive.bga.LobbyActivity;
import com.jb.hive.bga.PrepareLobbyActivity;
import com.jb.hive.bga.finishedtables.PrepareFinishedTablesActivity;
import com.jb.hiveandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ChallengeFriendsActivity extends SecondaryActivity {
	/**
	 * Key in a private preferences file named after this class, holding the last name entered in
	 * the player search.
	 */
	private static final String LAST_PLAYER_NAME_SEARCHED_SETTING = "lastPlayerNameSearchedSetting";
	public static final String REAL_CHALLENGE_ACTIVITY_INTENT_VALUE = "realChallengeActivity";
	
	private List<Friend> friendList = new ArrayList<>();
	private ListView mListView;
	/**
	 * -1 means no row is chosen. The value indexes both the adapter rows and friendList.
	 */
	private int selectedPosition = -1;

	private boolean eloRating = true;
	private boolean realChallengeActivity = true;
	private String timeLimit = LobbyActivity.DEFAULT_TURN_BASED_TIME_LIMIT;

	private void displayCorrectButtons() {
		if (realChallengeActivity) {
			findViewById(R.id.challenge_group).setVisibility(View.VISIBLE);
			findViewById(R.id.view_game_group).setVisibility(View.GONE);
			findViewById(R.id.find_a_player).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.challenge_group).setVisibility(View.GONE);
			findViewById(R.id.view_game_group).setVisibility(View.VISIBLE);
			findViewById(R.id.add_a_friend).setVisibility(View.GONE);
		}
	}

	/**
	 * Returns null when there is no selection, no list, or an index past the end. For example,
	 * with an empty list the placeholder row is position 0; a click sets selectedPosition to 0,
	 * and 0 >= size 0 yields null, so every action ignores it.
	 */
	private Friend getSelectedFriend() {
		if (friendList == null || selectedPosition < 0 || selectedPosition >= friendList.size()) {
			return null;
		}
		return friendList.get(selectedPosition);
	}

	private void saveLastPlayerSearched(String playerName, SharedPreferences.Editor editor) {
		editor.putString(LAST_PLAYER_NAME_SEARCHED_SETTING, playerName);
		// commit writes synchronously, so the name is stored before the search task starts.
		editor.commit();
	}

	public void addAFriend(View view) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.friend_name);

		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setText("", TextView.BufferType.EDITABLE);
		input.setSelectAllOnFocus(true);
		alert.setView(input);

		alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String friendName = input.getText().toString().trim();
				// The current rating and time settings travel with the task, so the list reloaded
				// after a successful add keeps them.
				new AsyncAddFriend(ChallengeFriendsActivity.this, friendName, eloRating, timeLimit).execute();
			}
		});

		alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		Dialog dialog = alert.create();
		// Asks for the soft keyboard to be shown as soon as the dialog opens.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();
	}

	public void challengeAFriend(View view) {
		Friend friend = getSelectedFriend();
		if (friend == null) {
			return;
		}
		Intent intent = new Intent(this, CreateTableActivity.class);
		intent.putExtra(CreateTableActivity.ELO_RATING_INTENT_VALUE, eloRating);
		// Friend challenges are created as turn-based tables, with the friend's id as the player
		// to invite.
		intent.putExtra(CreateTableActivity.REAL_TIME_INTENT_VALUE, false);
		intent.putExtra(CreateTableActivity.TIME_LIMIT_INTENT_VALUE, timeLimit);
		intent.putExtra(CreateTableActivity.TO_BE_INVITED_PLAYER_INTENT_VALUE, friend.getId());
		startActivity(intent);
	}

	@Override
	protected void configureLayout() {
		layoutId = R.layout.activity_challenge_friends;
		parentId = R.id.challenge_friends_parent;
		toolbarId = R.id.challenge_friends_toolbar;
		menuId = R.menu.friendsmenu;
	}

	public void findAPlayer(View view) {
		SharedPreferences privateSharedPrefs = getSharedPreferences(ChallengeFriendsActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		String lastPlayerNameSearched = privateSharedPrefs.getString(LAST_PLAYER_NAME_SEARCHED_SETTING, "");
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.friend_name);

		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setText(lastPlayerNameSearched, TextView.BufferType.EDITABLE);
		input.setSelectAllOnFocus(true);
		alert.setView(input);

		alert.setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
			String name = input.getText().toString().trim();
			// Only this button saves the name. The neutral "games against me" button searches
			// without remembering it.
			saveLastPlayerSearched(name, privateSharedPrefs.edit());
			new AsyncViewOtherPlayerGame(this, name).execute();
		});

		alert.setNegativeButton(android.R.string.no, (dialog, whichButton) -> {});

		alert.setNeutralButton(R.string.view_games_against_me, (dialog, id) -> {
			String name = input.getText().toString().trim();
			new AsyncViewOtherPlayerGame(this, name, true).execute();
		});

		Dialog dialog = alert.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();
	}

	@Override
	protected void setupViews() {
		getSupportActionBar().setTitle("");
		this.mListView = findViewById(R.id.friends_list_view);
		// The list comes from the "friends" extra set by PrepareChallengeFriendsActivity. It may
		// be null, which the checks below treat as empty.
		this.friendList = (ArrayList<Friend>) getIntent().getSerializableExtra("friends");
		
		Bundle extras = getIntent().getExtras();
		// Bundle.getBoolean returns false when the key is absent, so a missing flag means viewing
		// mode and overrides the field's default of true.
		realChallengeActivity = extras.getBoolean(REAL_CHALLENGE_ACTIVITY_INTENT_VALUE);
		displayCorrectButtons();
		eloRating = extras.getBoolean(CreateTableActivity.ELO_RATING_INTENT_VALUE);
		timeLimit = extras.getString(CreateTableActivity.TIME_LIMIT_INTENT_VALUE);

		Object[] objects;
		// With no friends, a single placeholder string is shown so the list is not blank.
		if (friendList == null || friendList.isEmpty()) {
			objects = new Object[1];
			objects[0] = "No friends yet";
		}
		else {
			objects = friendList.toArray();
		}
		final ArrayAdapter<Object> adapter =
				new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, objects) {

					@Override
					@NonNull
					public View getView(int position, View convertView, ViewGroup parent) {
						// The placeholder row keeps the default rendering, since there is no
						// Friend at that position.
						if (friendList == null || friendList.isEmpty()) {
							return super.getView(position, convertView, parent);
						}
						TextView view = (TextView) super.getView(position, convertView, parent);

						if (position == selectedPosition) {
							view.setBackgroundColor(Color.rgb(0, 191, 255));
						}
						else {
							view.setBackgroundColor(Color.TRANSPARENT);
						}
						// Replaces the text set by the base view with the friend's toString,
						// rendered as HTML.
						HtmlUtils.setHtmlToTextView(view, friendList.get(position).toString());

						return view;
					}
				};

		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				selectedPosition = position;
				// Forces every visible row to be rebuilt so the highlight moves to the new
				// position.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Goes to the lobby loader rather than the previous screen, and this activity is not
		// finished here.
		Intent intent = new Intent(this, PrepareLobbyActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.load_back:
				onBackPressed();
				return true;
			default:
				// Any item other than load_back throws, so a new menu entry needs its own case
				// here.
				throw new IllegalArgumentException("Invalid menu item: " + item);
		}
	}

	public void removeAFriend(View view) {
		Friend friend = getSelectedFriend();
		if (friend == null) {
			return;
		}
		// The friend's id is appended to the remove address passed to execute. The settings are
		// passed so the reloaded list keeps them.
		new AsyncRemoveFromFriends(this, eloRating, timeLimit).execute(FriendsConstants.REMOVE_FROM_FRIENDS + friend.getId());
	}

	public void viewGamesAgainstMe(View view) {
		Friend friend = getSelectedFriend();
		if (friend == null) {
			return;
		}
		Intent intent = new Intent(this, PrepareFinishedTablesActivity.class);
		intent.putExtra(PrepareFinishedTablesActivity.SPECIFIC_OPPONENT_INTENT_VALUE, friend.getId());
		startActivity(intent);
	}

	public void viewRecentGames(View view) {
		Friend friend = getSelectedFriend();
		if (friend == null) {
			return;
		}
		Intent intent = new Intent(this, PrepareFinishedTablesActivity.class);
		intent.putExtra(PrepareFinishedTablesActivity.OTHER_PLAYER_INTENT_VALUE, friend.getId());
		startActivity(intent);
	}
}
