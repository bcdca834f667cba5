package com.jb.hive.ai;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.Surface;

import com.jb.hive.android.CrashReportUtils;
import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.GameHistory;
import com.jb.hive.game.TipUtils;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Runs one computer move off the UI thread. The coup it returns has already been executed on the
 * board it was given. lastAsyncTask always refers to the most recently constructed task.
 */
public class ComputerThinkingAsyncTask extends AsyncTask<Board,Void,Coup>
{
    private boolean tip;
    private Activity playActivity;
    private int orientation;
    private Integer rotation;
    private static ComputerThinkingAsyncTask lastAsyncTask = null;

    private Color oldComputerColor;
    private Level oldComputerLevel;


    public ComputerThinkingAsyncTask(Activity playActivity, int orientation, Integer rotation)
    {
        this(playActivity,orientation,rotation,false);
    }

    public ComputerThinkingAsyncTask(Activity playActivity, int orientation, Integer rotation, boolean tip)
    {
        // The task is registered when it is constructed, not when it runs. A task that is still
        // pending is not FINISHED, so isComputerThinking already reports true for it.
        lastAsyncTask = this;
        this.playActivity = playActivity;
        this.orientation = orientation;
        this.rotation = rotation;
        this.tip = tip;
    }

    public static boolean isComputerThinking()
    {
        return lastAsyncTask != null && Status.FINISHED != lastAsyncTask.getStatus();
    }

    private static void reset()
    {
        lastAsyncTask = null;
    }


    @Override
    protected Coup doInBackground(Board... params)
    {
        Board board = params[0];

        // In tip mode the computer briefly plays for the side to move, at the tip level. The color
        // and level saved here are put back once the search returns, or fails with an index error.
        if(tip)
        {
            oldComputerColor = Computer.getColor();
            Computer.setColor(board.getColorInTurn());

            oldComputerLevel = Computer.getInstance().getLevel();
            Computer.getInstance().setLevel(TipUtils.getTipLevel());
        }

        Coup computerCoup;

        // In case of an exception (which should never happen!), we log it!
        try
        {
            // Levels below EXPERT have no depth, and ExpertComputer reads the depth. So the expert
            // search must only be reached from EXPERT upwards, and only once both queens are
            // placed.
            if (Computer.getInstance().getLevel().ordinal() >= Level.EXPERT.ordinal() && board.areBothQueensOnTheBoard())
            {
                computerCoup = ExpertComputer.getInstance().findBestCoup(board, Computer.getColor(),GameHistory.findLastCoup(Computer.getColor()));
            }
            else
            {
                try
                {
                    Thread.sleep(230);
                }
                catch (InterruptedException e)
                {
                    // This exception is not caught by the handler below, so an interruption fails
                    // the whole task.
                    throw new IllegalArgumentException("InterruptedException");
                }

                computerCoup = Computer.getInstance().computeBestCoup(board);
            }
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            // On an index error, the stack trace travels to onPostExecute in FIRST_WHITE_BOX's
            // text. A marker coup whose start box is FIRST_WHITE_BOX signals it. The marker coup
            // is never executed on the board.
            Coup buggyCoup = new Coup();
            buggyCoup.setStartBox(Box.FIRST_WHITE_BOX);
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            String buggyString = errors.toString();
            Box.FIRST_WHITE_BOX.setText(buggyString);
            if(tip)
            {
                Computer.setColor(oldComputerColor);
                Computer.getInstance().setLevel(oldComputerLevel);
            }
            return buggyCoup;
        }


        computerCoup.setComputerMade(true);

        if(tip)
        {
            Computer.setColor(oldComputerColor);
            Computer.getInstance().setLevel(oldComputerLevel);
            TipUtils.setTipDestinationBox(computerCoup.getDestinationBox());
        }

        // The board is modified here, on the background thread, before the UI sees the coup.
        computerCoup.execute(board, false);

        return computerCoup;
    }

    @Override
    protected void onPostExecute(Coup computerCoup)
    {
        // In case of an exception (which should never happen!), we log it!
        if(Box.FIRST_WHITE_BOX.equals(computerCoup.getStartBox()) && Box.FIRST_WHITE_BOX.getText() != null && Box.FIRST_WHITE_BOX.getText().length() > 5)
        {
            String buggyString = Box.FIRST_WHITE_BOX.getText();
            // The text is cleared so that a later coup starting at FIRST_WHITE_BOX is not reported
            // again. This branch hides the progress bar, releases the orientation and drops the
            // activity reference itself, since it returns before the lines below.
            Box.FIRST_WHITE_BOX.setText(null);
            CrashReportUtils.askToSendEmail(playActivity, "Game notation:\n" + GameHistory.getGameNotation() + "\n" +
                    "-------------\nComputer level: " + Computer.getInstance().getLevel() + " color: " + Computer.getColor() + "\n" +
                    "-------------\n" + buggyString);
            ParentPlayActivity.updateProgressBarVisibility(false);
            if(ParentPlayActivity.isScreenRotation())
            {
                playActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            playActivity = null;
            return;
        }

        super.onPostExecute(computerCoup);

        ParentPlayActivity.updateProgressBarVisibility(false);
        ParentPlayActivity.redraw(computerCoup);

        if(ParentPlayActivity.isScreenRotation())
        {
            // We restore the ability to rotate screen if it had been disabled during computer thinking
            playActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        if(tip)
        {
            ParentPlayActivity.updateActionBarTitle(playActivity.getResources());
        }

        // The activity reference is dropped so that a finished task does not keep it alive.
        playActivity = null;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        ParentPlayActivity.updateProgressBarVisibility(true);

        // The screen is locked to its current side while thinking, and onPostExecute releases the
        // lock. In portrait, ROTATION_90 or ROTATION_180 maps to reverse portrait and anything
        // else to portrait. In landscape, ROTATION_180 or ROTATION_270 maps to reverse landscape.
        if(rotation != null && ParentPlayActivity.isScreenRotation())
        {
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                if (Surface.ROTATION_90 == rotation || Surface.ROTATION_180 == rotation)
                {
                    playActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                else
                {
                    playActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            else
            {
                if (Surface.ROTATION_180 == rotation || Surface.ROTATION_270 == rotation)
                {
                    playActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                else // ROTATION_0 or ROTATION_90
                {
                    playActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }
    }
}
