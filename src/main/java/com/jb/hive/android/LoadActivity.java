/*
 * Lists the saved games from the Room database named "game" and lets the user pick one to delete
 * or to open for review. setupViews reads all games once into gameList and builds a matching
 * listItems array of row labels, so a list position is also an index into gameList. A tap stores
 * that position in selectedPosition and redraws the rows to move the highlight. delete and load
 * act on that stored position and do nothing while it is still -1. load puts the chosen game into
 * the shared game state before it starts ReviewGameActivity.
 */
package com.jb.hive.android;

import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.room.Room;

import com.jb.hive.ai.Computer;
import com.jb.hive.notation.AppDatabase;
import com.jb.hive.notation.Game;
import com.jb.hive.notation.NotationDeserialization;
import com.jb.hive.utils.Color;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LoadActivity extends SecondaryActivity {

    /**
     * Index of the highlighted row in both gameList and listItems. The value -1 means nothing has
     * been picked yet, and delete and load then return without acting.
     */
    private int selectedPosition = -1;
    private String[] listItems;
    private List<Game> gameList;
    private ListView mListView;

    @NotNull
    private String computeGameNameWithNumberOfMoves(final Game aGame) {
        // A game with no moves shows only its name. For example, a game with 12 moves shows its
        // name, a line break, and the number_of_moves resource string formatted with 12.
        final long numberOfMoves = aGame.countNumberOfMoves();
        if (numberOfMoves == 0) {
            return aGame.getName();
        }
        return aGame.getName() + "\n" + String.format(this.getResources().getString(R.string.number_of_moves), numberOfMoves);
    }

    private void restoreComputerColor(final Game aGameFromDB) {
        // A null color leaves Computer unchanged. A name that is not a Color constant makes
        // valueOf throw; the exception is only logged, and Computer keeps the color it already
        // had.
        final String computerColorAsString = aGameFromDB.getComputerColor();
        if (computerColorAsString != null) {
            try {
                final Color color = Color.valueOf(computerColorAsString);
                Computer.setColor(color);
            } catch (final IllegalArgumentException iae) {
                Log.e("JB", "Not valid value for : " + computerColorAsString + ". We set " + "NULL" + " as default.");
            }
        }
    }

    public void delete(final View view) {
        if (this.selectedPosition < 0) {
            return;
        }
        final Game game = this.gameList.get(selectedPosition);
        // Each access opens its own database handle with the 1-to-2 migration and main-thread
        // queries allowed, and closes it right after use, so no handle outlives the call.
        final AppDatabase db = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "game")
                .addMigrations(AppDatabase.MIGRATION_1_2)
                .allowMainThreadQueries()
                .build();
        db.gameDao().delete(game);
        db.close();
        // recreate builds a new activity instance, so setupViews reads the list again without the
        // deleted game and selectedPosition starts over at -1.
        this.recreate();// We reload activity
    }

    @Override
    protected void configureLayout() {
        this.layoutId = R.layout.activity_load;
        this.parentId = R.id.load_parent;
        this.toolbarId = R.id.load_toolbar;
        this.menuId = R.menu.loadmenu;
    }

    @Override
    protected void setupViews() {
        this.getSupportActionBar().setTitle("");
        this.mListView = this.findViewById(R.id.game_list_view);

        final AppDatabase db = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "game")
                .addMigrations(AppDatabase.MIGRATION_1_2)
                .allowMainThreadQueries()
                .build();
        this.gameList = db.gameDao().getAll();
        db.close();
        // listItems is filled in gameList order, which keeps row positions and gameList indices in
        // step.
        this.listItems = new String[this.gameList.size()];
        for (int ii = 0; ii < gameList.size(); ++ii) {
            final Game game = this.gameList.get(ii);
            listItems[ii] = computeGameNameWithNumberOfMoves(game);
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listItems) {
            @Override
            public @NonNull View getView(final int position, final View convertView, final ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                // Row views are recycled, so each row sets its background in both branches. Only
                // the selected row is tinted blue, and every other row is reset to transparent.
                if (position == LoadActivity.this.selectedPosition) {
                    view.setBackgroundColor(android.graphics.Color.rgb(0, 191, 255));
                } else {
                    view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                }
                return view;
            }
        };
        this.mListView.setAdapter(adapter);
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                LoadActivity.this.selectedPosition = position;
                // Redraws the visible rows, so the old highlight is cleared and the new one is
                // drawn.
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void load(final View view) {
        if (this.selectedPosition < 0) {
            return;
        }
        BgaPlayActivity.setBgaGameOnGoing(false);
        final Game gameFromDB = this.gameList.get(this.selectedPosition);
        // The notation is replayed into the shared game state here. ReviewGameActivity.initGame
        // skips its own saved-game restore, so this game is the one it shows.
        NotationDeserialization.getInstance().restoreGame(gameFromDB.getNotation());

        this.restoreComputerColor(gameFromDB);

        // Open ReviewGameActivity
        final Intent intent = new Intent(this, ReviewGameActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.load_back: {
                this.finish();
                return true;
            }
            default: {
                // Only the back item is handled; any other item id throws.
                throw new IllegalArgumentException("Invalid menu item: " + item);
            }
        }
    }

}
