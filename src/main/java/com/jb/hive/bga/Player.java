package com.jb.hive.bga;

import android.content.res.Resources;

import com.jb.hiveandroid.R;

import java.io.Serializable;

/**
 * A player seated at a table, as the table lists give it.
 */
public class Player implements Serializable {

    /**
     * The site keeps each rating this much above the ELO it shows: a new player has 1300 and
     * shows 0.
     */
    private static final long ELO_OFFSET = 1300;

    private String id;
    private String name;
    private Long rank;
    private String arenaPoints;
    private boolean zombie;
    private Long remainingTime;

    public static long toEloRating(long rank) {
        return rank - ELO_OFFSET;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The site's raw rating, null when unknown.
     */
    public Long getRank() {
        return rank;
    }

    void setRank(Long rank) {
        this.rank = rank;
    }

    void setArenaPoints(String arenaPoints) {
        this.arenaPoints = arenaPoints;
    }

    /**
     * A zombie has left the game and plays no more.
     */
    public boolean isZombie() {
        return zombie;
    }

    void setZombie(boolean zombie) {
        this.zombie = zombie;
    }

    /**
     * Seconds left on the player's clock, null when unknown.
     */
    public Long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(Long remainingTime) {
        this.remainingTime = remainingTime;
    }

    /**
     * One HTML line: the name in bold, then the ELO, or the arena points in arena mode.
     */
    public String toString(Resources resources, boolean arenaMode) {
        StringBuilder text = new StringBuilder(HtmlUtils.toBold(name));
        if (arenaMode) {
            if (arenaPoints != null) {
                text.append(" ").append(String.format(resources.getString(R.string.arena_points_display), arenaPoints));
            }
        } else if (rank != null) {
            text.append(" ").append(String.format(resources.getString(R.string.elo_display), toEloRating(rank)));
        }
        return text.toString();
    }
}
