/*
 * Shows the tournament list received from PrepareTournamentActivity and lets the user pick one
 * entry. From that entry it either opens the tournament page in a browser or sends a register or
 * unregister request. The selection is a single index shared by the click listener, the adapter's
 * highlighting and the button handlers, which read it through getSelectedTournament.
 */
package com.jb.hive.bga.tournament;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.jb.hive.android.SecondaryActivity;
import com.jb.hive.bga.ConnectionUtils;
import com.jb.hive.bga.HtmlUtils;
import com.jb.hive.bga.PrepareLobbyActivity;
import com.jb.hiveandroid.R;

import java.util.ArrayList;
import java.util.List;

public class TournamentActivity extends SecondaryActivity {
    private ListView mListView;
    private List<Tournament> tournamentsList = new ArrayList<>();
    private Button registerButton;
    private boolean registrationOpen;
    /**
     * Index into tournamentsList of the highlighted entry. A value of -1 means nothing is
     * selected, and the button actions then do nothing.
     */
    private int selectedPosition = -1;

    /**
     * Returns null for no selection or an out-of-range index, for example position 0 on the
     * placeholder row when the list is empty.
     */
    private Tournament getSelectedTournament() {
        if (tournamentsList == null || selectedPosition < 0 || selectedPosition >= tournamentsList.size()) {
            return null;
        }
        return tournamentsList.get(selectedPosition);
    }

    @Override
    protected void configureLayout() {
        layoutId = R.layout.activity_tournament;
        parentId = R.id.tournament_parent;
        toolbarId = R.id.tournament_toolbar;
        menuId = R.menu.loadmenu;
    }

    @Override
    protected void setupViews() {
        registerButton = findViewById(R.id.register_button);
        // Unboxes the extra directly, so the sender must always put the registration flag.
        registrationOpen = (Boolean) getIntent().getSerializableExtra(PrepareTournamentActivity.REGISTRATION_OPEN_INTENT_VALUE);
        if (!registrationOpen) {
            registerButton.setVisibility(View.GONE);
        }

        ActionBar ab = getSupportActionBar();
        ab.setTitle("");

        mListView = findViewById(R.id.tournament_list_view);
        tournamentsList = (ArrayList<Tournament>) getIntent().getSerializableExtra(PrepareTournamentActivity.TOURNAMENTS_INTENT_VALUE);
        // An empty or absent list is shown as a single placeholder row, which the adapter draws
        // with its default rendering.
        Object[] tournaments = (tournamentsList == null || tournamentsList.isEmpty()) ? new Object[]{"No upcoming tournaments :("} : tournamentsList.toArray();

        // Rows are redrawn on each notifyDataSetChanged. The selected row is painted blue, and
        // each row's text is set to the tournament's HTML description instead of toString.
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, tournaments) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                if (tournamentsList == null || tournamentsList.isEmpty()) {
                    return super.getView(position, convertView, parent);
                }

                TextView view = (TextView) super.getView(position, convertView, parent);
                if (position == selectedPosition) {
                    view.setBackgroundColor(Color.rgb(0, 191, 255));
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                HtmlUtils.setHtmlToTextView(view, tournamentsList.get(position).buildDescription(getResources()));
                return view;
            }
        };
        mListView.setAdapter(adapter);
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                Tournament tournament = getSelectedTournament();
                // The label follows the selected tournament's state only while registration is
                // open, since the button is hidden otherwise.
                if (registrationOpen && tournament != null) {
                    if (tournament.isRegistered()) {
                        registerButton.setText(getString(R.string.unregister));
                    } else {
                        registerButton.setText(getString(R.string.register));
                    }
                }
                // Makes getView run again so the highlight moves to the new selection.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Starts the lobby screen instead of the default back behaviour. The loading screen that
        // opened this one has already finished itself.
        Intent intent = new Intent(this, PrepareLobbyActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.load_back) {
            onBackPressed();
            return true;
        }
        throw new IllegalArgumentException("Invalid menu item: " + item);
    }

    /**
     * Chooses the unregister or register endpoint from the selected tournament's current state and
     * appends its id. The request's success handler then reloads the upcoming list.
     */
    public void register(View view) {
        Tournament tournament = getSelectedTournament();
        if (tournament == null) {
            return;
        }

        if (tournament.isRegistered()) {
            AsyncRegisterTournament asyncHttpGet = new AsyncRegisterTournament(this);
            asyncHttpGet.execute(TournamentConstants.UNREGISTER_URL + tournament.getId());
        } else {
            AsyncRegisterTournament asyncHttpGet = new AsyncRegisterTournament(this);
            asyncHttpGet.execute(TournamentConstants.REGISTER_URL + tournament.getId());
        }
    }

    public void view(View view) {
        Tournament tournament = getSelectedTournament();
        if (tournament == null) {
            return;
        }

        // Builds the details page link from the tournament id and adds the usage tracker before
        // handing it to a browser through ACTION_VIEW.
        String url = TournamentConstants.TOURNAMENT_DETAILS_URL + tournament.getId();
        url = ConnectionUtils.addUsageTracker(url);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }
}
