/*
 * Shows per-level statistics read from LocalPlayActivity's preferences file, one table row per
 * Level, and offers a reset after confirmation. fillStatistics runs when the screen is set up and
 * again after a reset, so the table always reflects the stored values.
 */
package com.jb.hive.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AlertDialog;

import com.jb.hive.ai.Level;
import com.jb.hive.statistics.Statistics;

public class StatisticsActivity extends SecondaryActivity {
    private LinearLayout parentView;
    private TableLayout statisticsView;
    private static int orientation;

    private void fillStatistics() {
        statisticsView.setShrinkAllColumns(true);
        // We must skip Title which is the first row!
        for (int ii = 1; ii < statisticsView.getChildCount(); ++ii) {
            final View view = statisticsView.getChildAt(ii);
            final Level level = Level.values()[ii - 1];
            if (view instanceof TableRow) {
                final TableRow row = (TableRow) view;
                final SharedPreferences settings = this.getSharedPreferences(LocalPlayActivity.class.getSimpleName(), Context.MODE_PRIVATE);
                Statistics.fillRow(settings, row, level);
            }
        }
    }

    @Override
    protected void configureLayout() {
        this.layoutId = R.layout.activity_statistics;
        this.parentId = R.id.statistics_parent;
        this.toolbarId = R.id.statistics_toolbar;
        this.menuId = R.menu.statisticsmenu;
    }

    @Override
    protected void setupViews() {
        // Retrieve statistics
        this.statisticsView = this.findViewById(R.id.statistics_table);
        this.getSupportActionBar().setTitle("");

        // Fill table with statistics
        this.fillStatistics();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.stats_reset: {
                new AlertDialog.Builder(this).setTitle(this.getString(R.string.reset_stats)).setMessage(this.getString(R.string.reset_stats_confirmation)).setIcon(
                        android.R.drawable.ic_dialog_alert).setPositiveButton(
                        android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Statistics.resetStats(StatisticsActivity.this.getSharedPreferences(LocalPlayActivity.class.getSimpleName(), Context.MODE_PRIVATE));
                                // After the reset, the table is refilled in place from the same
                                // preferences.
                                StatisticsActivity.this.fillStatistics();
                            }
                        }).setNegativeButton(android.R.string.no, null).show();
                return true;
            }
            case R.id.stats_back: {
                this.finish();
                return true;
            }
            default: {
                // Unknown items are consumed by returning true rather than passed on.
                return true;
            }
        }
    }
}
