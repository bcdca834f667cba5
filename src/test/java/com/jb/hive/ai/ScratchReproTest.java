package com.jb.hive.ai;

import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.android.settings.ExpansionsSettings;
import com.jb.hive.game.Board;
import com.jb.hive.game.Pawn;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchReproTest {
    static String show(Board b) {
        StringBuilder sb = new StringBuilder();
        for (int y = 36; y < 64; y++) {
            for (int x = 40; x < 60; x++) {
                Box box = b.getGrid()[x][y];
                if ((x + y) % 2 != 0) { sb.append("   "); continue; }
                if (box == null || box.isEmpty()) sb.append(" . ");
                else { Pawn p = box.getFirstPawn(); sb.append(p.getColor().getShortName()).append(p.getRace().getShortName()).append(box.getPawns().size() > 1 ? "+" : " "); }
            }
            sb.append("   y=" + y + "\n");
        }
        return sb.toString();
    }
    @Test
    public void repro() {
        for (Race r : ExpansionsSettings.getExpansionBugs()) ExpansionsSettings.setIsInGame(r, true);
        Computer.getInstance().setLevel(Level.AUTOPLAY);
        String n = System.getProperty("notation").replace("|", "\n");
        com.jb.hive.notation.NotationDeserialization.getInstance().restoreGame(n);
        Board b = ParentPlayActivity.getBoard();
        System.out.println(show(b));
        com.jb.hive.android.settings.ChosenSettings.setViewFromSetting(com.jb.hive.android.settings.ViewFromSetting.VIEWFROMWHITE);
        Set<String> before = ScratchSelfPlayTest.pos(b);
        Color c = b.getColorInTurn();
        Computer.setColor(c);
        Computer.getInstance().setLevel(Level.valueOf(System.getProperty("level", "MEDIUM")));
        List coups = Computer.getInstance().collectAllCoups(b, c);
        for (Object o : coups) {
            com.jb.hive.game.Coup coup = (com.jb.hive.game.Coup) o;
            coup.execute(b, true);
            PositionEvaluator.updateMovableAndBlockingPawns(b, b.getPlayerPawns(Color.BLACK).getMovablePawns(), b.getPlayerPawns(Color.WHITE).getMovablePawns(), coup);
            coup.undo(b, true);
            Set<String> after = ScratchSelfPlayTest.pos(b);
            if (!after.equals(before)) { System.out.println("CORRUPTED by " + coup + "\n" + show(b)); break; }
        }
        for (Color cc : Color.values()) for (Pawn p : b.getPlayerPawns(cc).getPawns()) {
            System.out.println(p + " movable=" + b.getPlayerPawns(cc).getMovablePawns().contains(p) + " dest=" + p.getPossibleDestinations().size() + " " + pr(p.getPossibleDestinations()));
        }
    }
    static String pr(Set<Box> s) { List<String> r = new ArrayList<>(); for (Box x : s) r.add(x.getX() + "," + x.getY()); Collections.sort(r); return r.toString(); }
}
