package com.jb.hive.utils;

/**
 * Each constant is followed by the adjacent direction going round the hexagon, so the ordinal
 * arithmetic below rotates.
 */
public enum Directions {
    // The order is very important.
    NORTH_WEST(-1, -1),
    SOUTH_WEST(-1, +1),
    SOUTH(0, +2),
    SOUTH_EAST(+1, +1),
    NORTH_EAST(+1, -1),
    NORTH(0, -2);

    /**
     * It is the corresponding shift along the x-axis, in the grid
     */
    private int x;
    /**
     * It is the corresponding shift along the y-axis, in the grid
     */
    private int y;

    private static Directions[] directions = values();

    Directions(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Directions getNextDirection() {
        return directions[(this.ordinal() + 1) % directions.length];
    }

    public Directions getOppositeDirection() {
        // Half a turn is three steps: NORTH_WEST (0) gives SOUTH_EAST (3), whose shifts are
        // negated.
        return directions[(this.ordinal() + directions.length / 2) % directions.length];
    }

    public Directions getPrevDirection() {
        // Adding the length first keeps the index non-negative: NORTH_WEST (0) gives NORTH (5).
        return directions[(this.ordinal() + directions.length - 1) % directions.length];
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
