package com.jb.hive.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.jb.hive.ai.Computer;
import com.jb.hive.ai.ComputerThinkingAsyncTask;
import com.jb.hive.ai.Level;
import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.GameHistory;
import com.jb.hive.game.TipUtils;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Board view. It draws the hive scaled and offset, maps taps to grid boxes, and after each new
 * coup reports game over, forced passes and repeated positions.
 */
public class FightView extends View {

  private static final int SLIDE_MIN_DISTANCE = 2;
  /**
   * -1 never equals a coup count, so the first draw always runs the game state checks. Being
   * static, it is shared by all instances.
   */
  private static int gameHistorySizeAtLastDisplay = -1;
  static Box pressedBox;
  public static Box longPressedBox;
  private static boolean tipGiven;
  final Handler handler = new Handler();
  ProgressDialog progressDialog;
  ScaleGestureDetector scaleDetector;
  Float endY;
  Float endX;
  Float startX;
  Float startY;
  /**
   * A long press on a stack of more than one pawn shows the stack spread out. Otherwise it gives a
   * tip if the finger stayed put and the tip level is not AUTOPLAY. It is ignored while
   * pinch-zooming.
   */
  Runnable longPressRunnable = new Runnable() {
    @Override
    public void run() {
      if (scaleDetector.isInProgress()) {
        return;
      }
      if (null != pressedBox && pressedBox.getPawns().size() > 1) {
        longPressedBox = pressedBox;
        Coup.clearCurrentCoup();
        invalidate();
      } else {
        if (isTipWanted()) {
          if (Level.AUTOPLAY != TipUtils.getTipLevel()) {
            Coup.clearCurrentCoup();
            ParentPlayActivity.getBoard()
                .giveTip(playActivity, getResources().getConfiguration().orientation,
                    getRotationInteger());
          }
        }
      }
    }
  };
  private float mScaleFactor = 1.0f;
  private ParentPlayActivity playActivity;

  public FightView(Context context) {
    super(context);
    scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
  }

  public FightView(Context context, AttributeSet attrs) {
    super(context, attrs);
    scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
  }

  public FightView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
  }

  public static void drawBoard(Context context, Board board, Canvas canvas) {
    List<Box> wholePawnsIncluded = new ArrayList<>();
    List<Box> wholePawnsExcluded = new ArrayList<>();
    int maxStackSize = 0;
    for (final Box[] boxes : board.getGrid()) {
      for (Box box : boxes) {
        if (null != box && box.shouldBeDisplayed()) {
          if (box.equals(longPressedBox)) {
            // if drawn twice, drawn on top of the other and may overlap inconsistently
            continue;
          }
          if (box.getPawns().size() > 1) {
            wholePawnsIncluded.add(box);
            maxStackSize = Math.max(maxStackSize, box.getPawns().size());
          } else {
            // Single pawns chosen as the start of a coup, or holding an option, are drawn after
            // the others so they stay on top.
            boolean isDuringCoupChoosing = box.equals(Coup.getCurrentCoup().getStartBox());
            boolean containsAnOption = box.containsAnOption();
            if (isDuringCoupChoosing || containsAnOption) {
              wholePawnsExcluded.add(box);
            } else {
              DrawUtils.drawPawn(context, canvas, box, 0, true);
            }
          }
        }
      }
    }
    for (Box box : wholePawnsExcluded) {
      DrawUtils.drawPawn(context, canvas, box, 0, true);
    }
    if (maxStackSize > 1) {
      // Stacks are drawn layer by layer: level 0 of every stack first, then level 1, and so on.
      // Each level thus covers the lower levels of neighbouring stacks. Only the top pawn gets
      // true.
      for (int index = 0; index < maxStackSize; index++) {
        for (Box box : wholePawnsIncluded) {
          int sizeOfStack = box.getPawns().size();
          if (index < sizeOfStack) {
            DrawUtils.drawPawn(context, canvas, box, index, sizeOfStack == index + 1);
          }
        }

      }
    }
    // Drawn last, over everything else.
    if (longPressedBox != null) {
      DrawUtils.drawLongPressedBox(context, canvas, longPressedBox);
    }
  }

  /**
   * As {@link Box#yIndex} are odd or even, returns both to enable easy comparison/disjonction.<br>
   *
   * @param y position to search through in DrawUtils of one or more boxes
   */
  private List<Integer> findPotentialYIndex(int y) {
    List<Integer> listOfYIndex = new ArrayList<>();

    // Rows are half a scaled hex height apart. Example: y at 1.25 scaled hexHeight gives
    // floor(2.5) = 2, plus INDEX_2_FIRST_BLACK_BOX. The row above is also returned because
    // neighbouring rows overlap vertically.
    y = y - DrawUtils.firstBoxY;
    float adaptedYStartPosBlackSquare = this.mScaleFactor * DrawUtils.hexHeight;

    if (!DrawUtils.isViewFromWhite()) {
      // Seen from black, the board is mirrored vertically around one scaled hex height.
      y = (int) ((adaptedYStartPosBlackSquare) + y * -1);
    }

    int firstYIndex = (int) Math.floor(
        2.0 * y
            / (adaptedYStartPosBlackSquare))
        + Box.INDEX_2_FIRST_BLACK_BOX /*on draws per two*/;

    listOfYIndex.add(firstYIndex);
    listOfYIndex.add(firstYIndex - 1);
    return listOfYIndex;
  }

  @Nullable
  private Integer getRotationInteger() {
    WindowManager window =
        (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
    return null != window ? window.getDefaultDisplay().getRotation() : null;
  }

  private void handlePossibleMandatoryPass() {
    Color colorInTurn = ParentPlayActivity.getBoard().getColorInTurn();
    Computer bugComputer = Computer.getInstance();
    // If the side in turn has no legal move, the turn passes automatically.
    if (!bugComputer.canPlay(ParentPlayActivity.getBoard(), colorInTurn)) {
      ToastUtils.shortToast(getContext(), colorInTurn.getLocalizedMustPass(getResources()));
      ParentPlayActivity.getBoard().changeTurn();
      ParentPlayActivity.updateActionBarTitle(getResources());

      // add empty coup to force history to remember that
      // user had mandatory pass
      GameHistory.addToHistory(new Coup());
    }
  }

  private void handlePossibleStaleMate() {
    // The count excludes the current position, so 2 means the third occurrence and ends the game.
    // Any count above 2 throws.
    int occurrence = GameHistory.countSamePositionOccurrences();
    switch (occurrence) {
      case 2:
        ToastUtils.shortToast(getContext(), getContext().getString(R.string.third_occurence));
        ParentPlayActivity.getBoard().handleGameOver(true);
        ParentPlayActivity.updateActionBarTitle(getResources());
        break;
      case 1:
        // show toast
        ToastUtils.shortToast(getContext(), getContext().getString(R.string.second_occurence));
        break;
      case 0:
        // nothing to do
        break;
      default:
        throw new IllegalArgumentException("invalid value for position occurence: " + occurrence);
    }
  }

  private boolean isTipWanted() {
    if (null == startX) {
      //onLongTouch nor onTouchListener was called
      return false;
    } else if (null == endX) {
      //only onLongTouch was called
      return true;
    } else {
      // both were called, let's check if the finger moved from the point where onLongTouch was called
      double moveSize = Math.sqrt(
          (endX - startX) * (endX - startX) + (endY - startY) * (endY - startY));
      // Moving less than 2 pixels still counts as a long press in place.
      return (moveSize < SLIDE_MIN_DISTANCE);
    }
  }

  public Box findBox(int x, int y) {
    List<Integer> listOfPotentialXIndex = findPotentialXIndex(x);
    List<Integer> listOfPotentialYIndex = findPotentialYIndex(y);
    // The middles of the boxes are board positions: the tap is brought there, without offset and
    // scale, before distances are compared.
    x = (int) ((x - DrawUtils.firstBoxX) / this.mScaleFactor);
    y = (int) ((y - DrawUtils.firstBoxY) / this.mScaleFactor);
    double closest = Integer.MAX_VALUE;
    int finalXIndex = 0;
    int finalYIndex = 0;
    for (int xIndex : listOfPotentialXIndex) {
      int xMiddle = DrawUtils.computeXMiddleOfBox(xIndex);
      int distanceX = (xMiddle - x);
      for (int yIndex : listOfPotentialYIndex) {
        // Only index pairs of even sum address a box.
        if ((xIndex + yIndex) % 2 != 0) {
          // case: mimics modulo 2 hasBlack()
          continue;
        }
        int yMiddle = DrawUtils.computeYMiddleOfBox(yIndex);
        int distanceY = (yMiddle - y);
        //no need for sqrt as we compare equally distance
        double distance = distanceX * distanceX +
            distanceY * distanceY;
        if (distance < closest) {
          closest = distance;
          finalXIndex = xIndex;
          finalYIndex = yIndex;
        }
      }
    }
    // Both indexes are bounded by grid.length, so the grid is assumed square. Outside it, null is
    // returned.
    if (finalXIndex >= 0 && finalXIndex < ParentPlayActivity.getBoard().getGrid().length
        && finalYIndex >= 0
        && finalYIndex < ParentPlayActivity.getBoard().getGrid().length) {
      return ParentPlayActivity.getBoard().getGrid()[finalXIndex][finalYIndex];
    }
    return null;
  }

  /**
   * Returns a list of potential xIndex. Most of the time, a single value is returned. <br> But some
   * times, user may tap somewhere in between two boxes. <br> In other words, as we are in the
   * hexagonal grid (<=> virtual board with only one color is used), each xIndex are evenly sparse
   * between hexagons. <br> or in other words in the original board at least a white or black box is
   * between two same coloured boxes. Either even or odd yIndex are necessary and each lines are
   * offset by half an hexagon on each side compared to its neighboor LINE (and not yIndex, as the
   * hexagons are not vertically placed).<br>
   *
   * @param x position to search through in DrawUtils of one or more boxes
   */
  public List<Integer> findPotentialXIndex(int x) {
    List<Integer> listOfXIndex = new ArrayList<>();
    x = x - DrawUtils.firstBoxX;
    float adaptedHexWidth = this.mScaleFactor * DrawUtils.columnWidth;
    int firstXIndex =
        (int) Math.floor(
            1.0 * (x)
                / (adaptedHexWidth)
        );
    firstXIndex += Box.INDEX_1_FIRST_BLACK_BOX; /*on draws per one (each box has its index)*/

    // Example: with a scaled step of 50 and x = 120, firstXIndex is 2 plus INDEX_1_FIRST_BLACK_BOX
    // and the remainder is 20. Near either edge of the step, the neighbouring column is added as
    // well, since the hexagons' slanted corners overlap there.
    double distanceToClosestRoundedXIndex = x - (adaptedHexWidth) * (firstXIndex - Box.INDEX_1_FIRST_BLACK_BOX);
    listOfXIndex.add(firstXIndex);
    if (distanceToClosestRoundedXIndex <= DrawUtils.hexSide * this.mScaleFactor) {
      listOfXIndex.add(firstXIndex - 1);
    } else if (distanceToClosestRoundedXIndex >= (DrawUtils.hexWidth - DrawUtils.hexSide) * this.mScaleFactor) {
      listOfXIndex.add(firstXIndex + 1);
    }
    return listOfXIndex;
  }

  public void initFightViewProgressDialog(Activity parent) {
    progressDialog = new ProgressDialog(parent);
    // setPlayActivity must have been called before this.
    progressDialog.setMessage(playActivity.getString(R.string.ai_is_playing));
    progressDialog.setCancelable(true);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (ComputerThinkingAsyncTask.isComputerThinking()) {
      // While the AI thinks, only the dialog is shown; the board and the game state checks wait
      // for the next draw.
      progressDialog.show();
      return;
    } else if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }

    canvas.save();
    canvas.translate(DrawUtils.firstBoxX, DrawUtils.firstBoxY);
    canvas.scale(mScaleFactor, mScaleFactor);
    drawBoard(getContext(), ParentPlayActivity.getBoard(), canvas);
    canvas.restore();

    // display game state toasts once per new coup played
    if (!Board.isWaitingForCoupConfirmation()
        && GameHistory.getNumbersOfCoupPlayed() != gameHistorySizeAtLastDisplay) {
      gameHistorySizeAtLastDisplay = GameHistory.getNumbersOfCoupPlayed();
      if (ParentPlayActivity.getBoard().isGameOver()) {
        ToastUtils.shortToast(getContext(),
            ParentPlayActivity.computeGameOverDisplayString(getResources()));
      }
      handlePossibleMandatoryPass();
      // Repetition is not checked during a BGA game.
      if (!BgaPlayActivity.isBgaGameOnGoing()) {
        handlePossibleStaleMate();
      }
      // Read again because a mandatory pass adds an empty coup, which must not trigger another
      // round of checks.
      gameHistorySizeAtLastDisplay = GameHistory.getNumbersOfCoupPlayed();
    }

    // Runs on every draw; this is where the computer's move gets started.
    ParentPlayActivity.getBoard()
        .makeComputerPlayIfHeIsOnTurnAndGameNotOver(playActivity,
            getResources().getConfiguration().orientation, getRotationInteger());
  }

  public void setPlayActivity(ParentPlayActivity playActivity) {
    this.playActivity = playActivity;
  }

  private class ScaleListener
      extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      mScaleFactor *= detector.getScaleFactor();

      // Don't let the object get too small or too large.
      mScaleFactor = Math.max(0.3f, Math.min(mScaleFactor, 3.0f));

      invalidate();
      return true;
    }
  }

}
