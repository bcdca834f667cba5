package com.jb.hive.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.jb.hive.ai.ComputerThinkingAsyncTask;
import com.jb.hive.game.GameHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayProbeTest {
    @Test
    public void probe() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("LocalPlayActivity", Context.MODE_PRIVATE).edit()
                .putString("tutorial", "false").putBoolean("anncar", false)
                .putString("computerLevel", "BEGINNER").putString("computerColor", "BLACK").commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.vsAi(null);
        Intent intent = shadowOf(start).getNextStartedActivity();
        LocalPlayActivity a = Robolectric.buildActivity(LocalPlayActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("hex " + DrawUtils.hexWidth + "x" + DrawUtils.hexHeight + " first " + DrawUtils.firstBoxX + "," + DrawUtils.firstBoxY
                + " fight " + ParentPlayActivity.fightView.getWidth() + "x" + ParentPlayActivity.fightView.getHeight() + " at " + ParentPlayActivity.fightView.getX()
                + " white " + ParentPlayActivity.whiteView.getY() + " h " + ParentPlayActivity.whiteView.getHeight() + " orientation " + ParentPlayActivity.orientation);
        android.view.ViewGroup.MarginLayoutParams lp = (android.view.ViewGroup.MarginLayoutParams) ParentPlayActivity.fightView.getLayoutParams();
        System.out.println("lp " + lp.leftMargin + " " + lp.width + " left " + ParentPlayActivity.fightView.getLeft() + " right " + ParentPlayActivity.fightView.getRight() + " tx " + ParentPlayActivity.fightView.getTranslationX() + " parent " + ParentPlayActivity.parentLayout.getWidth());
        float x = 10 + DrawUtils.hexWidth / 2f;
        boolean r = ParentPlayActivity.whiteView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        System.out.println("add " + r + " notation " + GameHistory.getGameNotation().replace("\n", " | ") + " thinking " + ComputerThinkingAsyncTask.isComputerThinking());
        for (int i = 0; i < 100; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("state " + com.jb.hive.ai.Computer.getColor() + " " + com.jb.hive.ai.Computer.getInstance().getLevel() + " turn " + ParentPlayActivity.getBoard().getColorInTurn() + " over " + ParentPlayActivity.getBoard().isGameOver() + " tip " + com.jb.hive.game.TipUtils.isTipOngoing());
        System.out.println("mid notation " + GameHistory.getGameNotation().replace("\n", " | ") + " thinking " + ComputerThinkingAsyncTask.isComputerThinking());
        ParentPlayActivity.getBoard().makeComputerPlayIfHeIsOnTurnAndGameNotOver(a, 1, 0);
        System.out.println("direct thinking " + ComputerThinkingAsyncTask.isComputerThinking());
        ParentPlayActivity.fightView.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888)));
        for (int i = 0; i < 100; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("after notation " + GameHistory.getGameNotation().replace("\n", " | ") + " thinking " + ComputerThinkingAsyncTask.isComputerThinking() + " pawns " + GameHistory.getNumbersOfCoupPlayed() + " turn " + ParentPlayActivity.getBoard().getColorInTurn());
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { if (e.getKey().getName().contains("AsyncTask") || e.getKey().getName().contains("Async")) { System.out.println("T " + e.getKey().getName() + " " + e.getKey().getState()); for (StackTraceElement el : e.getValue()) System.out.println("   " + el); } }
    }
}
