/*
 * Shows the finished tables passed in under the "player_notif" extra. Tapping a row highlights it,
 * and the load action fetches the notation of the highlighted table. The chosen row is kept as an
 * index in selectedPosition, which the click listener writes and both the adapter and load read.
 * When the list is missing or empty, a single "no recent games" placeholder row is shown instead,
 * and load finds no table to use. Back and the menu's back item both open the lobby preparation
 * screen.
 */
package com.jb.hive.bga.finishedtables;

import android.content.Intent;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jb.hive.android.BgaPlayActivity;
import com.jb.hive.android.SecondaryActivity;
import com.jb.hive.bga.AsyncGetNotationForArchivedTables;
import com.jb.hive.bga.HtmlUtils;
import com.jb.hive.bga.PrepareLobbyActivity;
import com.jb.hiveandroid.R;

import java.util.ArrayList;
import java.util.List;

public class FinishedTablesActivity extends SecondaryActivity
{
    private List<FinishedTable> finishedGames = new ArrayList<>();
    private ListView mListView;
    /**
     * -1 means no row is chosen yet.
     */
    private int selectedPosition = -1;

    private FinishedTable getSelectedFinishedTable()
    {
        // The bounds check also covers taps on the placeholder row, since there the list is null
        // or empty.
        if(finishedGames == null || selectedPosition < 0 || selectedPosition >= finishedGames.size())
        {
            return null;
        }
        return finishedGames.get(selectedPosition);
    }

    @Override
    protected void configureLayout()
    {
        layoutId = R.layout.activity_finished_tables;
        parentId = R.id.finished_tables_parent;
        toolbarId = R.id.finished_tables_toolbar;
        menuId = R.menu.loadmenu;
    }

    @Override
    protected void setupViews()
    {
        BgaPlayActivity.setBgaGameOnGoing(false);

        getSupportActionBar().setTitle("");//removes the app name

        mListView = findViewById(R.id.finished_tables_list_view);

        // The value is whatever the previous screen put under this key; it is null when the extra
        // is absent. The cast is unchecked.
        this.finishedGames = (ArrayList<FinishedTable>) getIntent().getSerializableExtra("player_notif");
        getIntent().getExtras();

        // The adapter gets either the real tables or a one-element array holding the placeholder
        // string, so it always has at least one row.
        Object[] objectArray = (this.finishedGames != null && !this.finishedGames.isEmpty())
                ? this.finishedGames.toArray()
                : new Object[]{getResources().getString(R.string.no_recent_games)};
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this,android.R.layout.simple_list_item_1, objectArray)
        {
            @NonNull
            @Override
            public View getView(int pos, View view, ViewGroup parent) {
                // In the placeholder case the default rendering is kept, which shows the string as
                // plain text.
                if(FinishedTablesActivity.this.finishedGames == null || FinishedTablesActivity.this.finishedGames.isEmpty())
                {
                    return super.getView(pos, view, parent);
                }

                TextView textView = (TextView) super.getView(pos,view,parent);

                // Only the row at selectedPosition is colored. Every other row is reset to
                // transparent, because recycled views may still carry an old highlight.
                if(pos == FinishedTablesActivity.this.selectedPosition)
                {
                    textView.setBackgroundColor(Color.rgb(0, 191, 255));
                }
                else
                {
                    textView.setBackgroundColor(Color.TRANSPARENT);
                }

                // Replaces the default text, which comes from the object's toString, with the
                // table's HTML rendering.
                HtmlUtils.setHtmlToTextView(
                        textView,
                        FinishedTablesActivity.this.finishedGames.get(pos).toHtml(FinishedTablesActivity.this.getResources()));

                return  textView;
            }
        };

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectedPosition = position;
                // Redraws all rows so that the highlight moves to the newly tapped row.
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void load(View v)
    {
        // Does nothing until a real row has been tapped.
        FinishedTable toLoad = getSelectedFinishedTable();

        if(toLoad == null)
        {
            return;
        }

        new AsyncGetNotationForArchivedTables(this, toLoad.getTableId()).execute();
    }

    @Override
    public void onBackPressed()
    {
        // Starts the lobby preparation screen instead of the default back behavior. This activity
        // is not finished here.
        startActivity(new Intent(this, PrepareLobbyActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.load_back:
                onBackPressed();
                return true;
            default:
                // Any item other than load_back throws.
                throw new IllegalArgumentException("Invalid menu item: " + item);
        }
    }
}
