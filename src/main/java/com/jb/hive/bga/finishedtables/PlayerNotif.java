/*
 * One finished-game notification made of a table id and the whole hours since it ended. toHtml
 * fills a localized format string with the id first and the hours second. The class is
 * Serializable so that it can be sent in Intent extras.
 */
package com.jb.hive.bga.finishedtables;

import android.content.res.Resources;

import com.jb.hiveandroid.R;

import java.io.Serializable;

public class PlayerNotif implements Serializable
{

    private long hoursAgo;
    private String gameId;

    void setHoursAgo(final long hoursAgo)
    {
        this.hoursAgo = hoursAgo;
    }

    void setGameId(final String gameId){this.gameId = gameId;}

    public String toHtml(Resources res)
    {
        String html = String.format(res.getString(R.string.finished_x_hours_ago),gameId,hoursAgo);
        return html;
    }
}
