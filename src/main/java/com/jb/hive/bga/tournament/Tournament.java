/*
 * Serializable value object for one tournament, filled field by field by TournamentParser and
 * passed between activities in an intent. It renders itself as an HTML snippet for the list and
 * orders by start date.
 */
package com.jb.hive.bga.tournament;

import android.content.res.Resources;

import com.jb.hive.bga.HtmlUtils;
import com.jb.hiveandroid.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

class Tournament implements Serializable, Comparable<Tournament> {
    private String championshipName;
    private String id;
    /**
     * Count kept as the raw string from the response and inserted into the description unparsed.
     */
    private String playersRegistered;
    private String prestige;
    private Date date;
    private boolean registered;
    private boolean turnBased;

    String getId() {
        return id;
    }

    boolean isRegistered() {
        return registered;
    }

    void setChampionshipName(String championshipName) {
        this.championshipName = championshipName;
    }

    void setDate(Date date) {
        this.date = date;
    }

    void setId(String id) {
        this.id = id;
    }

    void setPlayersRegistered(String playersRegistered) {
        this.playersRegistered = playersRegistered;
    }

    void setPrestige(String prestige) {
        this.prestige = prestige;
    }

    public Date getDate() {
        return date;
    }

    void setRegistered(boolean registered) {
        this.registered = registered;
    }

    void setTurnBased(boolean turnBased) {
        this.turnBased = turnBased;
    }

    /**
     * Builds HTML lines: the bold name, the localized start date and time, and the players
     * registered. Optional lines follow for turn-based play, a green registered marker and
     * prestige, each preceded by a line break so the result never ends with one. The date must be
     * set, because it is formatted unconditionally.
     */
    String buildDescription(Resources resources) {
        StringBuilder builder = new StringBuilder();
        builder.append(HtmlUtils.toBold(championshipName));
        builder.append(HtmlUtils.LINE_BREAK);
        builder.append(resources.getString(R.string.tournament_start));
        builder.append(": ");
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        builder.append(dateFormat.format(date));
        builder.append(HtmlUtils.LINE_BREAK);
        builder.append(String.format(resources.getString(R.string.players_registered), playersRegistered));
        if (turnBased) {
            builder.append(HtmlUtils.LINE_BREAK);
            builder.append(resources.getString(R.string.turn_based));
        }
        if (registered) {
            builder.append(HtmlUtils.LINE_BREAK);
            builder.append(HtmlUtils.toColor(resources.getString(R.string.tournament_registered), HtmlUtils.GREEN));
        }
        if (prestige != null) {
            builder.append(HtmlUtils.LINE_BREAK);
            builder.append(String.format(resources.getString(R.string.prestige), prestige));
        }
        return builder.toString();
    }

    @Override
    public int compareTo(Tournament o) {
        // A null other or a missing date on either side compares as equal (0) instead of throwing.
        // Otherwise earlier dates sort first.
        if (o == null || o.date == null || date == null) {
            return 0;
        }
        return date.compareTo(o.date);
    }
}
