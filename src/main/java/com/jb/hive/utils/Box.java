package com.jb.hive.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.jb.hive.ai.ComputerThinkingAsyncTask;
import com.jb.hive.android.BgaPlayActivity;
import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.android.ToastUtils;
import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.GameHistory;
import com.jb.hive.game.Pawn;
import com.jb.hive.game.PlayerPawns;
import com.jb.hive.game.TipUtils;
import com.jb.hiveandroid.R;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 * One hex cell of the board grid, at grid[x][y]. Rows are doubled: x + y is even and NORTH is
 * (0, -2) (see Directions). It holds a stack of pawns, the top one first, an option flag (a
 * destination offered to the player) and a text (tutorial labels).<br>
 * Cells are created on demand by lazyGet, so the grid holds null for cells never looked at.
 */
public class Box {
    /**
     * Grid indices of the first white box, the origin of the site's coordinates.
     */
    public static final int INDEX_1_FIRST_WHITE_BOX = 50;
    public static final int INDEX_2_FIRST_WHITE_BOX = 50;
    /**
     * Grid indices of the first black box, NORTH of the first white box; the drawing origin.
     */
    public static final int INDEX_1_FIRST_BLACK_BOX = 50;
    public static final int INDEX_2_FIRST_BLACK_BOX = 48;

    /**
     * The only box where the first pawn of a game goes. Both are set again by every new Board.
     */
    public static Box FIRST_WHITE_BOX;
    public static Box FIRST_BLACK_BOX;

    private final int x;
    private final int y;
    private final Deque<Pawn> pawns = new LinkedList<>();
    private boolean option;
    private String text;

    private Box(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static void initializeFirstBoxes(Box[][] grid) {
        FIRST_WHITE_BOX = lazyGet(grid, INDEX_1_FIRST_WHITE_BOX, INDEX_2_FIRST_WHITE_BOX);
        FIRST_BLACK_BOX = lazyGet(grid, INDEX_1_FIRST_BLACK_BOX, INDEX_2_FIRST_BLACK_BOX);
    }

    /**
     * The box at these grid indices, created if it does not exist yet.
     */
    public static Box lazyGet(Board board, int x, int y) {
        return lazyGet(board.getGrid(), x, y);
    }

    private static Box lazyGet(Box[][] grid, int x, int y) {
        Box box = grid[x][y];
        if (box == null) {
            box = new Box(x, y);
            grid[x][y] = box;
        }
        return box;
    }

    public static void markBoxAsOptions(Set<Box> boxes) {
        for (Box box : boxes) {
            box.setIsOption(true);
        }
    }

    /**
     * Accepts null: no option has been marked yet.
     */
    public static void removeOptions(Set<Box> boxes) {
        if (boxes == null) {
            return;
        }
        for (Box box : boxes) {
            box.setIsOption(false);
        }
    }

    /**
     * Where the computer puts the first black pawn: next to the first white one, above it on the
     * screen (portrait) or on its right (landscape), whatever side the board is seen from.
     */
    public static Box computeFirstBlackBox(Board board, int orientation, boolean viewFromWhite) {
        final Directions direction;
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            direction = viewFromWhite ? Directions.NORTH : Directions.SOUTH;
        } else {
            direction = viewFromWhite ? Directions.NORTH_EAST : Directions.SOUTH_EAST;
        }
        return FIRST_WHITE_BOX.lazyGet(board, direction);
    }

    /**
     * Whether a pawn of this color can land on one of these boxes in its next move (e.g. a beetle
     * covering the queen).
     */
    public static boolean canCoverInOneMove(Board board, Set boxes, Color color) {
        final Set<Box> destinations = board.getPlayerPawns(color).getAllPossibleDestinations();
        for (Object box : boxes) {
            if (destinations.contains(box)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the occupied neighbors of either box are split in several groups.
     */
    public static boolean hasNeighborsNotConnectedTogether(Board board, Box box1, Box box2) {
        return box1.hasNeighborsNotConnectedTogether(board) || box2.hasNeighborsNotConnectedTogether(board);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * The stack, top pawn first.
     */
    public Deque<Pawn> getPawns() {
        return pawns;
    }

    /**
     * The top pawn, null when the box is empty.
     */
    public Pawn getFirstPawn() {
        return pawns.peekFirst();
    }

    public void addPawn(Pawn pawn) {
        pawns.addFirst(pawn);
    }

    public Pawn pollFirstPawn() {
        return pawns.pollFirst();
    }

    public boolean isEmpty() {
        return pawns.isEmpty();
    }

    /**
     * 0 is the top pawn.
     */
    public Pawn findPawnAtIndexFromTop(int index) {
        return findPawnAtIndex(pawns.iterator(), index);
    }

    /**
     * 0 is the bottom pawn. Null when the stack is lower.
     */
    public Pawn findPawnAtIndexFromBottom(int index) {
        return findPawnAtIndex(pawns.descendingIterator(), index);
    }

    private static Pawn findPawnAtIndex(Iterator<Pawn> iterator, int index) {
        for (int i = 0; iterator.hasNext(); i++) {
            final Pawn pawn = iterator.next();
            if (i == index) {
                return pawn;
            }
        }
        return null;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIsOption(boolean option) {
        this.option = option;
    }

    public boolean containsAnOption() {
        return option;
    }

    public boolean shouldBeDisplayed() {
        return !isEmpty() || option;
    }

    /**
     * The neighbor in that direction, created if needed; never null.
     */
    public Box lazyGet(Board board, Directions direction) {
        return lazyGet(board.getGrid(), direction);
    }

    public Box lazyGet(Box[][] grid, Directions direction) {
        return lazyGet(grid, x + direction.getX(), y + direction.getY());
    }

    /**
     * The six neighbors, in Directions order (consecutive ones touch each other).
     */
    public Set<Box> getNeighbors(Board board) {
        return getNeighbors(board.getGrid());
    }

    public Set<Box> getNeighbors(Box[][] grid) {
        final Set<Box> neighbors = new LinkedHashSet<>();
        for (Directions direction : Directions.values()) {
            neighbors.add(lazyGet(grid, direction));
        }
        return neighbors;
    }

    public Set<Box> getEmptyNeighbors(Board board) {
        return getEmptyNeighbors(board.getGrid());
    }

    public Set<Box> getEmptyNeighbors(Box[][] grid) {
        return getFilteredNeighbors(grid, true, false, false);
    }

    public Set<Box> getNotEmptyNeighbors(Board board) {
        return getNotEmptyNeighbors(board.getGrid());
    }

    public Set<Box> getNotEmptyNeighbors(Box[][] grid) {
        return getFilteredNeighbors(grid, false, true, false);
    }

    /**
     * Every pawn of the occupied neighbors, the covered ones included.
     */
    public Set<Pawn> getNotEmptyNeighborsContent(Board board) {
        final Set<Pawn> content = new HashSet<>();
        for (Box neighbor : getNotEmptyNeighbors(board)) {
            content.addAll(neighbor.getPawns());
        }
        return content;
    }

    public boolean isNeighborFrom(Board board, Box box) {
        if (box == null) {
            return false;
        }
        for (Directions direction : Directions.values()) {
            if (box.x == x + direction.getX() && box.y == y + direction.getY()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The neighbors a pawn standing on this box (already lifted from it) may step to, keeping
     * those that are empty and/or occupied as asked. A step is refused through a gate, i.e. when
     * both boxes touching the start and the destination are higher than both of them, and a step
     * on the ground must slide along a pawn, so it keeps contact with the hive.
     */
    public Set<Box> getFilteredNeighbors(Box[][] grid, boolean includeEmpty, boolean includeOccupied) {
        return getFilteredNeighbors(grid, includeEmpty, includeOccupied, true);
    }

    private Set<Box> getFilteredNeighbors(Box[][] grid, boolean includeEmpty, boolean includeOccupied,
                                          boolean applyMoveRules) {
        final Set<Box> res = new LinkedHashSet<>();
        for (Directions direction : Directions.values()) {
            final Box neighbor = lazyGet(grid, direction);
            final int neighborHeight = neighbor.pawns.size();
            if (neighborHeight == 0 ? !includeEmpty : !includeOccupied) {
                continue;
            }
            if (applyMoveRules) {
                final int highest = Math.max(pawns.size(), neighborHeight);
                final int leftHeight = lazyGet(grid, direction.getPrevDirection()).pawns.size();
                final int rightHeight = lazyGet(grid, direction.getNextDirection()).pawns.size();
                if (leftHeight > highest && rightHeight > highest) {
                    continue; // gate
                }
                if (highest == 0 && leftHeight == 0 && rightHeight == 0) {
                    continue; // would leave the hive
                }
            }
            res.add(neighbor);
        }
        return res;
    }

    /**
     * One sliding step on the ground from this box (the moving pawn already lifted): the
     * destination is empty, and exactly one of the two boxes on the sides of the step is
     * occupied (none: the pawn would leave the hive; both: a gate too narrow to slide through).
     */
    public Set<Box> getOneStepMoves(Board board) {
        return getSlidingSteps(board, false);
    }

    /**
     * The empty neighbors that the pawn on top of this box (an ant) can reach by sliding, going
     * round the hive if needed.
     */
    public Set<Box> getEmptyNeighborsReachableWithoutFlying(Board board) {
        final Pawn pawn = pollFirstPawn();
        final Set<Box> neighbors = getEmptyNeighbors(board);
        final Set<Box> reached = new HashSet<>();
        final Queue<Box> toVisit = new ArrayDeque<>();
        toVisit.add(this);
        reached.add(this);
        while (!toVisit.isEmpty()) {
            for (Box step : toVisit.poll().getSlidingSteps(board, false)) {
                if (reached.add(step)) {
                    toVisit.add(step);
                }
            }
        }
        if (pawn != null) {
            addPawn(pawn);
        }
        neighbors.retainAll(reached);
        return neighbors;
    }

    /**
     * The sliding steps of the ant's search. In the board-wide search (containsSelfMove), the
     * empty boxes behind a gate are recorded as hard to reach.
     */
    public Set<Box> getReachableEmptyNeighbors(Board board, boolean containsSelfMove) {
        return getSlidingSteps(board, containsSelfMove);
    }

    private Set<Box> getSlidingSteps(Board board, boolean recordGatedBoxes) {
        return getSlidingSteps(board.getGrid(), recordGatedBoxes ? board : null);
    }

    /**
     * Records the boxes behind a gate in the board when one is given.
     */
    private Set<Box> getSlidingSteps(Box[][] grid, Board boardRecordingGatedBoxes) {
        final Set<Box> res = new HashSet<>();
        for (Directions direction : Directions.values()) {
            final Box neighbor = lazyGet(grid, direction);
            if (!neighbor.isEmpty()) {
                continue;
            }
            final boolean left = !lazyGet(grid, direction.getPrevDirection()).isEmpty();
            final boolean right = !lazyGet(grid, direction.getNextDirection()).isEmpty();
            if (left != right) {
                res.add(neighbor);
            } else if (left && boardRecordingGatedBoxes != null) {
                boardRecordingGatedBoxes.addHardToReachBox(neighbor);
            }
        }
        return res;
    }

    /**
     * Where a grasshopper leaves this box in that direction: the first empty box after the pawns
     * in a straight line; null when the adjacent box is empty.
     */
    public Box getJumpDestination(Box[][] grid, Directions direction) {
        Box box = lazyGet(grid, direction);
        if (box.isEmpty()) {
            return null;
        }
        while (!box.isEmpty()) {
            box = box.lazyGet(grid, direction);
        }
        return box;
    }

    /**
     * One box for each run of consecutive empty neighbors (all six empty: one run).
     */
    public Set<Box> getEmptyNeighborBoxGroups(Board board) {
        final Set<Box> groups = new LinkedHashSet<>();
        final Directions[] directions = Directions.values();
        boolean allEmpty = true;
        for (Directions direction : directions) {
            final Box neighbor = lazyGet(board, direction);
            if (neighbor.isEmpty()) {
                if (!lazyGet(board, direction.getPrevDirection()).isEmpty()) {
                    groups.add(neighbor);
                }
            } else {
                allEmpty = false;
            }
        }
        if (allEmpty) {
            groups.add(lazyGet(board, directions[0]));
        }
        return groups;
    }

    /**
     * True when the occupied neighbors form more than one run.
     */
    public boolean hasNeighborsNotConnectedTogether(Board board) {
        int runs = 0;
        for (Directions direction : Directions.values()) {
            if (!lazyGet(board, direction).isEmpty() && lazyGet(board, direction.getPrevDirection()).isEmpty()) {
                runs++;
            }
        }
        return runs > 1;
    }

    /**
     * Whether the empty area holding this box is closed by the hive (a ring around it): going
     * from empty box to empty box never leaves the rectangle the pawns span.
     */
    public boolean isPartOfARingInside(Board board) {
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (Color color : Color.values()) {
            for (Pawn pawn : board.getPlayerPawns(color).getPawns()) {
                minX = Math.min(minX, pawn.getLocalisation().x);
                maxX = Math.max(maxX, pawn.getLocalisation().x);
                minY = Math.min(minY, pawn.getLocalisation().y);
                maxY = Math.max(maxY, pawn.getLocalisation().y);
            }
        }
        final Set<Box> visited = new HashSet<>();
        final Queue<Box> toVisit = new ArrayDeque<>();
        toVisit.add(this);
        visited.add(this);
        while (!toVisit.isEmpty()) {
            final Box box = toVisit.poll();
            if (box.x <= minX || box.x >= maxX || box.y <= minY || box.y >= maxY) {
                return false;
            }
            for (Box neighbor : box.getEmptyNeighbors(board)) {
                if (visited.add(neighbor)) {
                    toVisit.add(neighbor);
                }
            }
        }
        return true;
    }

    /**
     * The empty neighbors where a pawn would pin the pawn of this box: it would be that pawn's only
     * neighbor (one-hive rule), or it would leave a pawn that slides (queen, ant, spider,
     * pillbug) without any sliding step.
     */
    public Set<Box> computePinningBoxes(Board board) {
        return computePinningBoxes(board.getGrid());
    }

    public Set<Box> computePinningBoxes(Box[][] grid) {
        final Set<Box> res = new HashSet<>();
        final Pawn pawn = getFirstPawn();
        for (Box neighbor : getEmptyNeighbors(grid)) {
            if (neighbor.getNotEmptyNeighbors(grid).size() == 1) {
                res.add(neighbor);
            } else if (pawn != null && !pawn.getRace().isJumpingRace() && pawns.size() == 1) {
                neighbor.addPawn(new Pawn(Race.ANT, pawn.getColor(), neighbor));
                pollFirstPawn();
                if (getSlidingSteps(grid, null).isEmpty()) {
                    res.add(neighbor);
                }
                addPawn(pawn);
                neighbor.pollFirstPawn();
            }
        }
        return res;
    }

    public boolean isPinnable(Board board) {
        return !computePinningBoxes(board).isEmpty();
    }

    /**
     * With canCalculateSet, the opponent must also reach one of the pinning boxes in its next move.
     */
    public boolean isPinnable(Board board, boolean canCalculateSet) {
        if (!canCalculateSet || isEmpty()) {
            return isPinnable(board);
        }
        final Set<Box> opponentDestinations = board.getPlayerPawns(getFirstPawn().getColor().getOtherColor())
                .getAllPossibleDestinations();
        for (Box box : computePinningBoxes(board)) {
            if (opponentDestinations.contains(box)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The empty neighbors where a pawn would let the stuck pawn of this box move again without
     * breaking the hive.
     */
    public Set<Box> computeFreeingBoxes(Board board) {
        final Set<Box> res = new HashSet<>();
        final Pawn pawn = getFirstPawn();
        if (pawn == null || pawn.isMovable(board)) {
            return res;
        }
        for (Box neighbor : getEmptyNeighbors(board)) {
            neighbor.addPawn(new Pawn(Race.ANT, pawn.getColor(), neighbor));
            if (pawn.isMovable(board)) {
                res.add(neighbor);
            }
            neighbor.pollFirstPawn();
        }
        return res;
    }

    /**
     * Where a pillbug (or a mosquito next to one) on this box may drop the pawn it lifts: the
     * empty neighbors, unless two stacks higher than one on both sides close the way.
     */
    public Set<Box> computePillbugDiscardingBoxes(Board board) {
        final Set<Box> res = new HashSet<>();
        for (Directions direction : Directions.values()) {
            final Box neighbor = lazyGet(board, direction);
            if (!neighbor.isEmpty()) {
                continue;
            }
            if (lazyGet(board, direction.getPrevDirection()).pawns.size() > 1
                    && lazyGet(board, direction.getNextDirection()).pawns.size() > 1) {
                continue;
            }
            res.add(neighbor);
        }
        return res;
    }

    /**
     * The boxes one or two steps away from this one, whatever they hold.
     */
    public Set<Box> computeBoxesReachableIn2OrLessBeetleSteps(Board board) {
        final Set<Box> res = new HashSet<>();
        for (Box neighbor : getNeighbors(board)) {
            res.add(neighbor);
            res.addAll(neighbor.getNeighbors(board));
        }
        res.remove(this);
        return res;
    }

    /**
     * A tap on this box of the play screen: accepts a pending hint, confirms a pending online move,
     * plays the selected pawn here, or selects the pawn of this box and marks its destinations.
     */
    public void onClick(Context context) {
        final Board board = ParentPlayActivity.getBoard();
        final Resources resources = context.getResources();
        if (ComputerThinkingAsyncTask.isComputerThinking()) {
            ToastUtils.shortToast(context, resources.getString(R.string.ai_is_playing));
            return;
        } else if (TipUtils.isTipOngoing()) {
            if (this.equals(TipUtils.getTipDestinationBox())) {
                // The hinted coup, already played, becomes the player's own.
                TipUtils.setTipDestinationBox(null);
                GameHistory.humanizeLastCoup();
                Coup.clearCurrentCoup();
                board.checkForPossibleGameOver();
                ParentPlayActivity.redraw();
            } else {
                ToastUtils.shortToast(context, resources.getString(R.string.handle_hint_before_play));
            }
            return;
        } else if (BgaPlayActivity.isWaitingForCoupConfirmation()) {
            final Coup toBeConfirmedCoup = BgaPlayActivity.getToBeConfirmedCoup();
            if (this.equals(toBeConfirmedCoup.getDestinationBox())) {
                BgaPlayActivity.sendCoupToBga(toBeConfirmedCoup, board);
                BgaPlayActivity.resetToBeConfirmedCoup();
                board.checkForPossibleGameOver();
                ParentPlayActivity.redraw();
            } else {
                ToastUtils.shortToast(context, resources.getString(R.string.please_confirm_move_long));
            }
            return;
        } else if (board.isGameOver()) {
            return;
        }

        final Coup currentCoup = Coup.getCurrentCoup();
        if (currentCoup.getPawn() != null && containsAnOption()) {
            currentCoup.setDestinationBox(this);
            Coup.executeCurrentCoup(board);
            ParentPlayActivity.redraw(currentCoup, currentCoup);
            return;
        }

        final Pawn pawn = getFirstPawn();
        if (pawn == null) {
            return;
        }
        final Color colorInTurn = board.getColorInTurn();
        final PlayerPawns playerPawns = board.getPlayerPawns(colorInTurn);
        final Set<Box> options = new HashSet<>();
        if (pawn.getColor() == colorInTurn) {
            if (!board.isQueenOnTheGame(colorInTurn)) {
                ToastUtils.shortToast(context, resources.getString(R.string.queen_before_moving), true);
                return;
            }
            if (playerPawns.getMovablePawns().contains(pawn)) {
                options.addAll(pawn.getPossibleDestinations());
            }
        } else {
            // An opponent pawn can only be thrown by the pillbug (or the mosquito) of the player.
            if (playerPawns.getPillbugMovableOpponentNeighbors().contains(pawn)) {
                options.addAll(playerPawns.getPillbugDiscardingBoxes());
            }
            if (playerPawns.getMosquitoMovableOpponentNeighbors().contains(pawn)) {
                options.addAll(playerPawns.getMosquitoDiscardingBoxes());
            }
            if (options.isEmpty()) {
                ToastUtils.shortToast(context, resources.getString(R.string.not_your_piece), true);
                return;
            }
        }
        if (options.isEmpty()) {
            ToastUtils.shortToast(context, resources.getString(R.string.piece_cannot_move), true);
            return;
        }

        Coup.clearCurrentCoup();
        Coup.getCurrentCoup().setStartBox(this);
        Coup.getCurrentCoup().setPawn(pawn);
        Coup.setAndMarkCurrentOptions(options);
        ParentPlayActivity.redraw(currentCoup, Coup.getCurrentCoup());
    }

    @Override
    public String toString() {
        return "Box{x=" + x + ", y=" + y + ", pawns=" + pawns + '}';
    }
}
