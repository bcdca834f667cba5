/*
 * Holds the summary of one finished game and renders it as an HTML snippet for one list row. The
 * parser fills it through package-level setters with a player label, an arena flag, a duration in
 * seconds, the hours since the game ended and a table id. toHtml joins the player label, an
 * optional arena line, the end time and the duration with HTML line breaks. The class is
 * Serializable so that a list of these objects can travel in an Intent extra.
 */
package com.jb.hive.bga.finishedtables;

import android.content.res.Resources;

import com.jb.hive.bga.HtmlUtils;
import com.jb.hiveandroid.R;

import java.io.Serializable;

public class FinishedTable implements Serializable
{
    private static final int HOURS_PER_DAY = 24;
    private static final int SECONDS_PER_HOUR = 3600;

    private boolean arenaMode;
    /**
     * Seconds between the start and end timestamps. The parser computes this value, and the
     * finished field holds whole hours since the end.
     */
    private long duration;
    private long finished;
    private String players;
    private String tableId;

    /**
     * Below one hour the duration is shown as minutes and seconds, so 3599 gives 59 and 59. From
     * one hour up it is shown as days and hours, so 90000 s gives 25 h, which is 1 day and 1 hour.
     * Minutes and seconds are dropped in that range.
     */
    private String computeDurationString(Resources res)
    {
        String durationString;
        if (getDuration() < SECONDS_PER_HOUR)
        {
            durationString = String.format(res.getString(R.string.game_duration_x_min_y_sec),
                    getDuration() / 60, getDuration() % 60);
        }
        else
        {
            long hours = getDuration() / SECONDS_PER_HOUR;
            durationString = String.format(res.getString(R.string.game_duration_x_days_y_hours),
                    hours / HOURS_PER_DAY, hours % HOURS_PER_DAY);
        }
        return durationString;
    }

    /**
     * Below 24 the value is shown as hours, so 5 gives 5 hours ago. From 24 up it is split into
     * days and hours, so 50 gives 2 days and 2 hours ago. Negative values also take the first
     * branch.
     */
    private String computeFinishedString(Resources res)
    {
        String finishedString;
        if (getFinished() < HOURS_PER_DAY)
        {
            finishedString = String.format(res.getString(R.string.game_end_x_hours_ago),
                    getFinished());
        }
        else
        {
            finishedString = String.format(res.getString(R.string.game_end_x_days_y_hours_ago),
                    getFinished() / HOURS_PER_DAY, getFinished() % HOURS_PER_DAY);
        }
        return finishedString;
    }

    private long getDuration()
    {
        return duration;
    }

    private long getFinished()
    {
        return finished;
    }

    private boolean isArenaMode()
    {
        return arenaMode;
    }

    String getPlayers()
    {
        return players;
    }

    String getTableId()
    {
        return tableId;
    }

    void setArenaMode(final boolean arenaMode)
    {
        this.arenaMode = arenaMode;
    }

    void setDuration(final long duration)
    {
        this.duration = duration;
    }

    void setFinished(final long finishedHoursAgo)
    {
        this.finished = finishedHoursAgo;
    }

    void setPlayers(final String players)
    {
        this.players = players;
    }

    void setTableId(final String tableId)
    {
        this.tableId = tableId;
    }

    public String toHtml(Resources res)
    {
        // The player label may already carry bold or italic markup from GetArchivedTablesParser.
        // It is inserted as is.
        String html = getPlayers() + HtmlUtils.LINE_BREAK;

        if (isArenaMode())
        {
            html = html + res.getString(R.string.arena_mode);
            html = html + HtmlUtils.LINE_BREAK;
        }

        html = html + computeFinishedString(res);
        html = html + HtmlUtils.LINE_BREAK;
        html = html + computeDurationString(res);

        return html;
    }
}
