/*
 * Draws the hive board on an Android canvas: hex tiles with their bugs, stacked pawns, reserve
 * pawns beside the board, coloured outlines, arrows, lines and text markers. initializePawnSize
 * derives the shared sizes from the screen: hex width, height and side, column width, margins, hex
 * outline corners and stack offsets. It must run before drawing, because the drawing methods read
 * those static fields. computeXOffset and computeYOffset turn a Box's board coordinates into
 * canvas pixels, and the vertical direction flips with viewFromWhite. Which outline a pawn gets
 * depends on the static coup state and the show-destinations toggle.
 */
package com.jb.hive.android;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.jb.hive.android.settings.ExpansionsSettings;
import com.jb.hive.game.Coup;
import com.jb.hive.game.Pawn;
import com.jb.hive.game.TipUtils;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;
import com.jb.hive.utils.RaceDisplayUtils;

import java.util.Iterator;
import java.util.Map;

public class DrawUtils {

    public static int SIZE_OF_BOARD = 117;
    /**
     * Fixed margins in dp; initializePawnSize multiplies them by the screen density to get the
     * pixel fields below.
     */
    private static final int TOP_MARGIN_HEIGHT_IN_DP = 800;
    private static final int LEFT_MARGIN_WIDTH_IN_DP = 800;
    /**
     * Fractions of the screen size; initializePawnSize turns the bottom ratio into a pixel
     * position using height in portrait and width otherwise.
     */
    private static final float TOP_COLOR_POSITION_RATIO = 0.08f;
    private static final float BOTTOM_COLOR_POSITION_RATIO = 0.87f;
    public static float TOP_COLOR_POSITION;
    public static float BOTTOM_COLOR_POSITION;
    public static int X_OFFSET_FOR_STACK_PIECE;
    public static int Y_OFFSET_FOR_STACK_PIECE;
    public static int SELECTED_BOX_STROKE_WIDTH = 6;
    public static int LEFT_MARGIN_WIDTH_IN_PIXEL;
    public static int TOP_MARGIN_HEIGHT_IN_PIXEL;

    private static double MAX_ANGLE = 360;
    private static final int MAX_LEVEL = 10000;
    public static final int X_OFFSET_FOR_ADDABLE_PIECES = 10;

    /**
     * Seven corner offsets each, relative to a hex's top-left point; the last entry repeats the
     * first so the outline closes. Filled by initializePawnSize.
     */
    protected static int[] hexCornerXOffsets;
    protected static int[] hexCornerYOffsets;

    /**
     * Vertical centre of the board area in pixels, used by adjustYFirstBox to place the first box.
     */
    private static int MIDDLE_OF_FIGHT_VIEW_IN_PIXEL;

    /**
     * Controls whether allowed start boxes get a blue outline in drawOnePawn.
     */
    private static boolean showPossibleDestinations = true;
    private static boolean viewFromWhite = true;

    static int hexWidth;
    static int hexHeight;
    static int hexSide;

    static int columnWidth;
    static int horizontalMarginBetweenOutOfGamePawn;
    static int firstBoxX;
    static int firstBoxY;

    static void toggleShowPossibleDestinations() {
        showPossibleDestinations = !showPossibleDestinations;
    }

    /**
     * Seen from white, the first box sits one hex height above the middle line. Seen from black,
     * its top edge sits on the middle line. Called only from setViewFromWhite, so firstBoxY keeps
     * the value from the last call.
     */
    private static void adjustYFirstBox() {
        if (viewFromWhite) {
            firstBoxY = MIDDLE_OF_FIGHT_VIEW_IN_PIXEL - hexHeight;
        } else {
            firstBoxY = MIDDLE_OF_FIGHT_VIEW_IN_PIXEL;
        }
    }

    static boolean isShowPossibleDestinations() {
        return showPossibleDestinations;
    }

    static void setShowPossibleDestinations(boolean showPossibleDestinations) {
        DrawUtils.showPossibleDestinations = showPossibleDestinations;
    }

    /**
     * The returned margin is added to the hex width to step between reserve columns, so a negative
     * value makes the columns overlap. Must run after hexWidth is set, which is why
     * initializePawnSize calls it after computing the width.
     */
    public static void computeHorizontalMarginBetweenOutOfGamePawn() {

        /*
         * Compute horizontal margin between color of the out of game pawn.
         * Depending on the number of expansions, the folded/stacked pawn will
         * be more or less stacked/folded
         */

        final int numberOfExpansionBugsInGame = ExpansionsSettings.computeNumberOfExpansionBugsInGame();

        switch (numberOfExpansionBugsInGame) {
        // With hexWidth 100, zero or one expansion gives 100 / 7 = 14 pixels of gap.
        case 0:
        case 1: {
            horizontalMarginBetweenOutOfGamePawn = hexWidth / 7;
            break;
        }
        case 2: {
            // Does not depend on hex size: ceil(5/3) is 2, so the margin is always -2 pixels.
            horizontalMarginBetweenOutOfGamePawn = -((int) Math.ceil(5.0 / 3.0));
            break;
        }
        case 3: {
            // With hexWidth 100, ceil(110 / 7.0) = 16, so columns overlap by 16 pixels.
            horizontalMarginBetweenOutOfGamePawn = ((int) ((-1) * Math.ceil((hexWidth + 10) / 7.0)));
            break;
        }
        default:
            // Any count outside 0 to 3, including a negative one, stops drawing setup with an
            // exception.
            throw new IllegalArgumentException("Invalid number of expansion bugs: " + numberOfExpansionBugsInGame);
        }

    }

    /**
     * Returns the pixel x of the box's horizontal centre: its column offset plus half a hex width.
     */
    public static int computeXMiddleOfBox(int x) {
        return computeXOffset(x) + hexWidth / 2;
    }

    /**
     * Columns are spaced by columnWidth, not hexWidth, because neighbouring flat-topped hexes
     * interlock by one side inset. With columnWidth 76, a box two columns past the first starts at
     * x 152.
     */
    private static int computeXOffset(int x) {
        return (x - Box.INDEX_1_FIRST_BLACK_BOX) * columnWidth;
    }

    public static int computeYMiddleOfBox(int y) {
        return computeYOffset(y) + hexHeight / 2;
    }

    private static int computeYOffset(int y) {

        // Each row step moves half a hex height, since hex rows in adjacent columns are staggered.
        // The multiply happens before the divide: with hexHeight 86 and three rows past the first,
        // 3 * 86 / 2 = 129.
        int partialDrawnPartForOneBox = (y - Box.INDEX_2_FIRST_BLACK_BOX) * hexHeight / 2;

        // Seen from black the board is mirrored vertically, so the same box would land at -129.
        return (viewFromWhite ? 1 : -1) * partialDrawnPartForOneBox;
    }

    /**
     * Draws a green line between two box centres and finishes it with a filled triangular head at
     * the destination.
     */
    public static void drawArrow(final Canvas canvas, final Box start, final Box destination) {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(SELECTED_BOX_STROKE_WIDTH);
        paint.setColor(android.graphics.Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        final int x1 = computeXMiddleOfBox(start.getX());
        final int y1 = computeYMiddleOfBox(start.getY());

        final int x2 = computeXMiddleOfBox(destination.getX());
        final int y2 = computeYMiddleOfBox(destination.getY());
        canvas.drawLine(x1, y1, x2, y2, paint);

        final int deltaX = x2 - x1;
        final int deltaY = y2 - y1;

        // calculate the arrow head to display.
        final int length = 10;
        // The head's base is a tenth of the way back from the tip. For a line from (0,0) to
        // (100,0) the base centre is (90,0).
        final int arrowPointX1 = x2 - deltaX / length;
        final int arrowPointY1 = y2 - deltaY / length;
        // turn around
        final int arrowPointX2 = arrowPointX1 - deltaY / length;
        final int arrowPointY2 = arrowPointY1 + deltaX / length;

        final int arrowPointX3 = arrowPointX1 + deltaY / length;
        final int arrowPointY3 = arrowPointY1 - deltaX / length;

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(arrowPointX2, arrowPointY2);
        path.lineTo(x2, y2);
        path.lineTo(arrowPointX3, arrowPointY3);
        path.lineTo(arrowPointX2, arrowPointY2);
        path.close();

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws a red X inside the box. The text size is four fifths of the hex height, and the
     * baseline is a fifth of the height above the bottom edge.
     */
    public static void drawForbiddenBox(Canvas canvas, Box forbiddenBox) {
        final int offsetX = computeXOffset(forbiddenBox.getX());
        final int offsetY = computeYOffset(forbiddenBox.getY());
        final int textX = offsetX + hexWidth * 7 / 24;
        final int textY = offsetY + hexHeight - hexHeight / 5;

        Paint paint = new Paint();
        paint.setTextSize(hexHeight * 4 / 5);
        paint.setColor(android.graphics.Color.RED);
        canvas.drawText("X", textX, textY, paint);
    }

    /**
     * Outlines a hex whose top-left corner is at (x, y). A dashed outline alternates 10 pixels
     * drawn with 20 pixels skipped. The corner arrays must already be set by initializePawnSize.
     */
    private static Paint drawHexPerimeter(final Canvas canvas, final int x, final int y, final int color,
            final boolean dotedLine) {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(SELECTED_BOX_STROKE_WIDTH);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        if (dotedLine) {
            DashPathEffect dashPath = new DashPathEffect(new float[] { 10, 20 }, 0);
            paint.setPathEffect(dashPath);
        }
        paint.setAntiAlias(true);

        Path path = new Path();
        path.moveTo(x + hexCornerXOffsets[0], y + hexCornerYOffsets[0]);
        for (int i = 1; i < hexCornerXOffsets.length; i++) {
            path.lineTo(x + hexCornerXOffsets[i], y + hexCornerYOffsets[i]);
        }

        path.close();
        canvas.drawPath(path, paint);
        return paint;
    }

    /**
     * Same green centre-to-centre line as drawArrow, without the head.
     */
    public static void drawLine(final Canvas canvas, final Box start, final Box destination) {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(SELECTED_BOX_STROKE_WIDTH);
        paint.setColor(android.graphics.Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        final int x1 = computeXMiddleOfBox(start.getX());
        final int y1 = computeYMiddleOfBox(start.getY());

        final int x2 = computeXMiddleOfBox(destination.getX());
        final int y2 = computeYMiddleOfBox(destination.getY());

        canvas.drawLine(x1, y1, x2, y2, paint);

    }

    /**
     * Draws the whole stack on a box fanned out toward the upper left. Only the topmost drawn pawn
     * gets the selection outline.
     */
    public static void drawLongPressedBox(final Context context, final Canvas canvas, Box startBox) {

        final int offsetX = computeXOffset(startBox.getX());
        final int offsetY = computeYOffset(startBox.getY());

        /*
         * Flags used to mark the top pawn: current start, allowed start,
         * last computer coup and coup to be confirmed.
         */
        final boolean currentBoxIsStart = startBox.equals(Coup.getLastComputerCoup().getStartBox());
        // A box counts as part of the computer's last coup if it was either that coup's start or
        // its destination.
        final boolean currentBoxIsCurrentComputerStartOrDestination = currentBoxIsStart
                || startBox.equals(Coup.getLastComputerCoup().getDestinationBox());
        boolean currentBoxIsToBeConfirmed = startBox.equals(BgaPlayActivity.getToBeConfirmedCoup().getStartBox())
                || startBox.equals(BgaPlayActivity.getToBeConfirmedCoup().getDestinationBox());
        final boolean currentBoxIsCurrentStart = startBox.equals(Coup.getCurrentCoup().getStartBox());
        final boolean currentBoxIsAllowedStart = startBox.containsAnOption();

        int xLocation = offsetX;
        int yLocation = offsetY;

        // Starts half a hex up and to the left of the box's normal position so the fanned stack
        // stays near the box.
        xLocation -= hexWidth / 2;
        yLocation -= hexHeight / 2;
        // The descending iterator walks the pawn deque from its tail, so the head element is drawn
        // last, on top and furthest up-left.
        for (Iterator<Pawn> iterator = startBox.getPawns().descendingIterator(); iterator.hasNext();) {
            Pawn pawn = iterator.next();
            Race pawnRace = pawn.getRace();
            Color pawnColor = pawn.getColor();
            // No further element means this is the last pawn drawn, the one left visible on top.
            if (!iterator.hasNext()) {
                // only the last drawn pawn needs marking
                drawOnePawn(context, canvas, xLocation, yLocation, pawnRace, pawnColor, currentBoxIsCurrentStart,
                        currentBoxIsAllowedStart, currentBoxIsCurrentComputerStartOrDestination, currentBoxIsToBeConfirmed);
            } else {
                drawOnePawn(context, canvas, xLocation, yLocation, pawnRace, pawnColor, false, false, false, false);
            }

            // Each further pawn is shifted up and left by a third of a hex.
            xLocation -= hexWidth / 3;
            yLocation -= hexHeight / 3;
        }
    }

    /**
     * Forwards to the full variant with the animation flag set to true.
     */
    private static void drawOnePawn(final Context context, final Canvas canvas, final int x, final int y,
            final Race pawnRace, final Color pawnColor, final boolean selected, final boolean allowedStart,
            boolean currentComputerStartOrDestination, boolean currentBoxIsToBeConfirmedCoup) {

        drawOnePawn(context, canvas, x, y, pawnRace, pawnColor, selected, allowedStart, currentComputerStartOrDestination,
                currentBoxIsToBeConfirmedCoup, true);
    }

    /**
     * Draws the pawn at pawnIndex from the bottom of the box's stack. Each level is nudged down
     * and right by a thirtieth of a hex. With hexWidth 100, X_OFFSET_FOR_STACK_PIECE is 3, so
     * index 2 shifts by 6 pixels.
     */
    public static void drawPawn(final Context context, final Canvas canvas, final Box box, final int pawnIndex,
            final boolean fullDraw) {

        int boxXOffset = computeXOffset(box.getX());
        int boxYOffset = computeYOffset(box.getY());

        int pawnX = boxXOffset + pawnIndex * X_OFFSET_FOR_STACK_PIECE;
        int pawnY = boxYOffset + pawnIndex * Y_OFFSET_FOR_STACK_PIECE;

        /* If full draw is requested, shift view position */
        if (fullDraw && pawnIndex != 0) {
            // A full draw adds one more step to every level above the bottom, so index 2 in the
            // example moves 9 pixels instead of 6.
            pawnX += X_OFFSET_FOR_STACK_PIECE;
            pawnY += Y_OFFSET_FOR_STACK_PIECE;
        }

        final boolean currentBoxIsCurrentComputerStartOrDestination = box.equals(Coup.getLastComputerCoup().getStartBox())
                || box.equals(Coup.getLastComputerCoup().getDestinationBox());
        boolean currentBoxIsToBeConfirmedCoup = box.equals(BgaPlayActivity.getToBeConfirmedCoup().getStartBox())
                || box.equals(BgaPlayActivity.getToBeConfirmedCoup().getDestinationBox());
        final boolean currentBoxIsCurrentStart = box.equals(Coup.getCurrentCoup().getStartBox());
        final boolean currentBoxIsAllowedStart = box.containsAnOption();
        Pawn pawn = box.findPawnAtIndexFromBottom(pawnIndex);

        // An empty index still goes through drawOnePawn with no race. No tile or bug is drawn,
        // only the outline the box's flags call for, so empty start or destination boxes stay
        // marked.
        if (null == pawn) {
            drawOnePawn(context, canvas, pawnX, pawnY, null, null, currentBoxIsCurrentStart, currentBoxIsAllowedStart,
                    currentBoxIsCurrentComputerStartOrDestination, currentBoxIsToBeConfirmedCoup);
        } else {
            Race pawnRace = pawn.getRace();
            Color pawnColor = pawn.getColor();
            if (fullDraw) {
                drawOnePawn(context, canvas, pawnX, pawnY, pawnRace, pawnColor, currentBoxIsCurrentStart,
                        currentBoxIsAllowedStart, currentBoxIsCurrentComputerStartOrDestination,
                        currentBoxIsToBeConfirmedCoup);
            } else {
                // No marking when only part of the stack is drawn.
                drawOnePawn(context, canvas, pawnX, pawnY, pawnRace, pawnColor, false, false, false, false);
            }
        }
    }

    /**
     * Draws the tile for the pawn's colour and then the bug image over the same hex bounds. Both
     * are skipped when pawnRace is null. Afterwards it adds at most one outline.
     */
    private static void drawOnePawn(final Context context, final Canvas canvas, final int x, final int y,
            final Race pawnRace, final Color pawnColor, final boolean selected, final boolean allowedStart,
            boolean currentComputerStartOrDestination, boolean currentBoxIsToBeConfirmedCoup, boolean animation) {
        // Draw pawn tile.
        if (pawnRace != null) {
            Drawable tile = RaceDisplayUtils.findHexDrawable(context, pawnColor, ExpansionsSettings.isCarbon());
            tile.setBounds(x, y, hexWidth + x, hexHeight + y);
            tile.draw(canvas);
        }

        // Draw bug on tile.
        if (pawnRace != null) {
            Drawable anim = RaceDisplayUtils.findDrawableId(context, pawnRace, pawnColor, ExpansionsSettings.isCarbon());
            // Sets the drawable to level 0, its first state, before drawing.
            anim.setLevel(0);

            anim.setBounds(x, y, hexWidth + x, hexHeight + y);

            anim.draw(canvas);
        }

        // Red = current start, blue = allowed start, green = computer coup,
        // dashed green = coup to be confirmed.
        if (selected) {

            drawHexPerimeter(canvas, x, y, android.graphics.Color.RED, false);

        } else if (allowedStart) {

            // Allowed starts get no outline at all while possible destinations are hidden.
            if (isShowPossibleDestinations()) {
                drawHexPerimeter(canvas, x, y, android.graphics.Color.BLUE, false);
            }

        } else if (currentComputerStartOrDestination) {

            if (TipUtils.isTipOngoing()) {
                /*
                 * when a tip is on going, the perimeter is drawn with a
                 * dotted line.
                 */
                drawHexPerimeter(canvas, x, y, android.graphics.Color.GREEN, true);
            } else {
                drawHexPerimeter(canvas, x, y, android.graphics.Color.GREEN, false);
            }

        } else if (currentBoxIsToBeConfirmedCoup) {
            drawHexPerimeter(canvas, x, y, android.graphics.Color.GREEN, true);
        }

    }

    /**
     * Draws the reserve pawns as columns, one per race in the map's key order. Each column holds
     * raceCount pawns, each a quarter hex lower than the one before.
     */
    public static void drawPawnHorizontally(Context context, final Canvas canvas, final Map<Race, Integer> raceCount,
            final Color pawnColor) {

        // Current coup tells which out of game pawn is selected.
        Coup currentCoup = Coup.getCurrentCoup();
        Race currentRace;
        // A coup with a pawn but no start box is a reserve pawn being placed. Its race is
        // highlighted only in the reserve of the same colour.
        if (currentCoup.getStartBox() == null && currentCoup.getPawn() != null
                && currentCoup.getPawn().getColor() == pawnColor) {
            currentRace = currentCoup.getPawn().getRace();
        } else {
            currentRace = null;
        }

        int x = X_OFFSET_FOR_ADDABLE_PIECES;
        for (Race pawnRace : raceCount.keySet()) {
            boolean selectedPawn = false;
            int y = 3;
            for (int i = 0; i < raceCount.get(pawnRace); i++) {
                // Only the last pawn of the matching column is outlined red; it is drawn last, so
                // it lies on top.
                if (pawnRace.equals(currentRace) && i + 1 == raceCount.get(pawnRace)) {
                    selectedPawn = true;
                }
                drawOnePawn(context, canvas, x, y, pawnRace, pawnColor, selectedPawn, false, false, false);
                y += hexHeight / 4;
            }
            // Steps by a hex width plus the margin. With hexWidth 100 and three expansions the
            // margin is -16, so columns start every 84 pixels.
            x += (hexWidth) + horizontalMarginBetweenOutOfGamePawn;
        }
    }

    /**
     * Same as drawPawnHorizontally with the axes swapped. Rows step down by a hex height plus the
     * margin, and pawns in a row shift right by a quarter hex.
     */
    public static void drawPawnVertically(Context context, final Canvas canvas, final Map<Race, Integer> raceCount, final Color pawnColor) {

        // Current coup tells which out of game pawn is selected.
        Coup currentCoup = Coup.getCurrentCoup();
        Race currentRace;
        if (currentCoup.getStartBox() == null && currentCoup.getPawn() != null && currentCoup.getPawn().getColor() == pawnColor) {
            currentRace = currentCoup.getPawn().getRace();
        } else {
            currentRace = null;
        }

        // Starts below the action bar so the first row is not hidden under it.
        int y = X_OFFSET_FOR_ADDABLE_PIECES + ParentPlayActivity.actionBarSize;
        for (Race pawnRace : raceCount.keySet()) {
            boolean selectedPawn = false;
            int x = 3;
            for (int i = 0; i < raceCount.get(pawnRace); i++) {
                if (pawnRace.equals(currentRace) && i + 1 == raceCount.get(pawnRace)) {
                    selectedPawn = true;
                }
                drawOnePawn(context, canvas, x, y, pawnRace, pawnColor, selectedPawn, false, false, false);
                x += hexWidth / 4;
            }
            y += (hexHeight) + horizontalMarginBetweenOutOfGamePawn;
        }
    }

    /**
     * Writes blue text over the box, sized at two thirds of the hex height, starting a third of a
     * hex from the box's left edge.
     */
    public static void drawText(Canvas canvas, String text, Box box) {
        final int offsetX = computeXOffset(box.getX());
        final int offsetY = computeYOffset(box.getY());
        final int textX = offsetX + hexWidth / 3;
        final int textY = offsetY + hexHeight - hexHeight / 4;

        Paint paint = new Paint();
        paint.setTextSize(hexHeight * 2 / 3);
        paint.setColor(android.graphics.Color.BLUE);
        canvas.drawText(text, textX, textY, paint);
    }

    /**
     * This method must be called each time game pawn hex size is needed to
     * update image size to fit the screen. This method will set hexWidth,
     * hexHeight and hexSide. It will recompute the x offset between bug pawn
     * for 'folded' out of game piece
     * (computeHorizontalMarginBetweenOutOfGamePawn()).
     */
    public static void initializePawnSize(int screenWidth, int screenHeight, DisplayMetrics metrics, int orientation) {

        // Bottom color position depends on the orientation.
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {

            // The bottom colour position is 87 percent of the screen height in portrait and of the
            // screen width in any other orientation.
            BOTTOM_COLOR_POSITION = BOTTOM_COLOR_POSITION_RATIO * screenHeight;

        } else {

            BOTTOM_COLOR_POSITION = BOTTOM_COLOR_POSITION_RATIO * screenWidth;

        }

        // The height derives from the width so tiles keep their proportions for every screen size.
        hexWidth = HexSizeHelper.computeWidthToFit(screenWidth, screenHeight, orientation);
        hexHeight = HexSizeHelper.computeHeightFromWidth(hexWidth);

        // Horizontal inset of the slanted corners: hexHeight / (2 * sqrt 3). With hexHeight 86
        // this gives (int) 24.8 = 24, and with hexWidth 100 the columnWidth is then 76.
        hexSide = (int) (hexHeight / (2 * Math.sqrt(3)));

        // Must follow the hexWidth assignment, since two of its cases read hexWidth.
        DrawUtils.computeHorizontalMarginBetweenOutOfGamePawn();

        columnWidth = hexWidth - hexSide;

        // Adapt margin to the screen density.
        final float density = metrics.density;
        LEFT_MARGIN_WIDTH_IN_PIXEL = (int) (LEFT_MARGIN_WIDTH_IN_DP * density);
        TOP_MARGIN_HEIGHT_IN_PIXEL = (int) (TOP_MARGIN_HEIGHT_IN_DP * density);
        // Centres the first box horizontally on the screen, offset by the left margin.
        firstBoxX = LEFT_MARGIN_WIDTH_IN_PIXEL + screenWidth / 2 - hexWidth / 2;

        // Uses whatever TOP_COLOR_POSITION holds at call time. firstBoxY only picks up this value
        // on the next setViewFromWhite call.
        MIDDLE_OF_FIGHT_VIEW_IN_PIXEL = TOP_MARGIN_HEIGHT_IN_PIXEL + (int) (DrawUtils.TOP_COLOR_POSITION / 2) + screenHeight / 2;

        // Path of the hex outline, starting from middle left.
        int[] hexCornersXOffsets = { 0, hexSide, hexWidth - hexSide, hexWidth, hexWidth - hexSide, hexSide, 0 };
        hexCornerXOffsets = hexCornersXOffsets;

        int[] hexCornersYOffsets = { hexHeight / 2, 0, 0, hexHeight / 2, hexHeight, hexHeight, hexHeight / 2 };
        hexCornerYOffsets = hexCornersYOffsets;

        // Each stacked level shifts by a thirtieth of the hex size, so a few levels stay inside
        // the tile's footprint.
        X_OFFSET_FOR_STACK_PIECE = hexWidth / 30;
        Y_OFFSET_FOR_STACK_PIECE = hexHeight / 30;
        SELECTED_BOX_STROKE_WIDTH = 6;
    }

    public static boolean isViewFromWhite() {
        return viewFromWhite;
    }

    /**
     * Setting the view side also recomputes firstBoxY. computeYOffset reads the flag directly, so
     * the vertical mirroring takes effect at once.
     */
    public static void setViewFromWhite(boolean viewFromWhite) {
        DrawUtils.viewFromWhite = viewFromWhite;
        adjustYFirstBox();
    }
}
