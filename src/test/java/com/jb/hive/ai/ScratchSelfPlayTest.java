package com.jb.hive.ai;

import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.android.settings.ExpansionsSettings;
import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.GameHistory;
import com.jb.hive.game.Pawn;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchSelfPlayTest {
    static boolean connected(Board b) {
        Set<Box> occ = new HashSet<>();
        for (Color c : Color.values()) for (Pawn p : b.getPlayerPawns(c).getPawns()) occ.add(p.getLocalisation());
        if (occ.isEmpty()) return true;
        Deque<Box> q = new ArrayDeque<>(); Set<Box> seen = new HashSet<>();
        Box s = occ.iterator().next(); q.add(s); seen.add(s);
        while (!q.isEmpty()) { Box x = q.poll(); for (Box n : x.getNotEmptyNeighbors(b)) if (seen.add(n)) q.add(n); }
        return seen.size() == occ.size();
    }

    @Test
    public void selfPlay() {
        for (Race r : ExpansionsSettings.getExpansionBugs()) ExpansionsSettings.setIsInGame(r, true);
        com.jb.hive.android.settings.ChosenSettings.setViewFromSetting(com.jb.hive.android.settings.ViewFromSetting.VIEWFROMWHITE);
        Random rnd = new Random(Long.getLong("seed", 1));
        int games = Integer.getInteger("games", 20);
        int wins = 0, draws = 0, moves = 0, passes = 0;
        for (int g = 0; g < games; g++) {
            ParentPlayActivity.clearBoard();
            Board b = ParentPlayActivity.getBoard();
            Level[] levels = {Level.values()[1 + rnd.nextInt(4)], Level.values()[1 + rnd.nextInt(Integer.getInteger("maxlvl", 5))]};
            int m = 0;
            for (; m < 160 && !b.isGameOver(); m++) {
                Color c = b.getColorInTurn();
                Computer.setColor(c);
                Computer.getInstance().setLevel(levels[c.ordinal()]);
                if (!Computer.getInstance().canPlay(b, c)) { b.changeTurn(); GameHistory.addToHistory(new Coup()); passes++; continue; }
                List legal = Computer.getInstance().collectAllCoups(b, c);
                checkMoves(b, c, g, m);
                Set<String> posBefore = pos(b);
                if (consistency(b) != null) throw new AssertionError("before AI inconsistent " + consistency(b));
                Coup coup;
                if (Computer.getInstance().getLevel().ordinal() >= Level.EXPERT.ordinal() && b.areBothQueensOnTheBoard())
                    coup = ExpertComputer.getInstance().findBestCoup(b, c, GameHistory.findLastCoup(c));
                else coup = Computer.getInstance().computeBestCoup(b);
                String cons = consistency(b);
                if (cons != null) throw new AssertionError("AI " + levels[c.ordinal()] + " inconsistent g" + g + " m" + m + " " + cons + "\n" + GameHistory.getGameNotation());
                if (!posBefore.equals(pos(b))) throw new AssertionError("AI " + levels[c.ordinal()] + " corrupted board g" + g + " m" + m + "\n" + GameHistory.getGameNotation() + "\n" + ScratchReproTest.show(b));
                if (!legal.contains(coup)) System.out.println("ILLEGAL? game " + g + " move " + m + " " + coup);
                if (coup.getStartBox() != null && coup.getStartBox() == coup.getDestinationBox()) System.out.println("SELFMOVE g" + g + " m" + m + " " + levels[c.ordinal()] + " " + coup + " legal=" + legal.contains(coup));
                String before = ScratchReproTest.show(b);
                coup.setComputerMade(true);
                Computer.setColor(null);
                String beforeExec = ScratchReproTest.show(b);
                coup.execute(b, false);
                if (consistency(b) != null) throw new AssertionError("execute inconsistent " + levels[c.ordinal()] + " " + coup + " " + consistency(b) + "\n" + beforeExec + "\n" + GameHistory.getGameNotation());
                if (!connected(b)) throw new AssertionError("hive split game " + g + " move " + m + " " + levels[c.ordinal()] + " " + coup + "\n" + before + "\n" + ScratchReproTest.show(b) + GameHistory.getGameNotation());
                if (GameHistory.countSamePositionOccurrences() == 2) { b.handleGameOver(true); }
            }
            moves += m;
            if (b.isGameOver()) { if (b.isQueenCheckMate(Color.WHITE) && b.isQueenCheckMate(Color.BLACK)) draws++; else if (b.isQueenCheckMate(Color.WHITE) || b.isQueenCheckMate(Color.BLACK)) wins++; else draws++; }
            // notation round trip
            String n = GameHistory.getGameNotation();
            Set<String> pos = pos(b);
            com.jb.hive.notation.NotationDeserialization.getInstance().restoreGame(n);
            if (!pos.equals(pos(ParentPlayActivity.getBoard()))) System.out.println("NOTATION MISMATCH game " + g + "\n" + n);
            System.out.println("game " + g + " " + Arrays.toString(levels) + " moves " + m + " over " + b.isGameOver());
        }
        System.out.println("wins " + wins + " draws " + draws + " moves " + moves + " passes " + passes);
    }
    static String consistency(Board b) {
        Set<Pawn> all = new HashSet<>();
        for (Color c : Color.values()) all.addAll(b.getPlayerPawns(c).getPawns());
        int seen = 0;
        for (Box[] col : b.getGrid()) for (Box x : col) if (x != null) for (Pawn p : x.getPawns()) {
            seen++;
            if (!all.contains(p)) return "stray " + p + " in " + x;
            if (p.getLocalisation() != x) return "bad loc " + p + " in " + x;
        }
        if (seen != all.size()) return "count " + seen + " vs " + all.size();
        return null;
    }
    static int mismatches = 0;
    static Set<Box> steps(Board b, Box x) {
        Set<Box> r = new HashSet<>();
        for (com.jb.hive.utils.Directions d : com.jb.hive.utils.Directions.values()) {
            Box t = x.lazyGet(b, d);
            if (!t.isEmpty()) continue;
            boolean l = !x.lazyGet(b, d.getPrevDestinations()).isEmpty(), rr = !x.lazyGet(b, d.getNextDestinations()).isEmpty();
            if (l != rr) r.add(t);
        }
        return r;
    }
    static Set<Box> ref(Board b, Pawn p) {
        Box o = p.getLocalisation();
        Race race = p.getRace();
        Set<Box> res = new HashSet<>();
        o.pollFirstPawn();
        try {
            if (race == Race.MOSQUITO) {
                if (!o.isEmpty()) race = Race.BEETLE;
                else {
                    for (Box n : o.getNotEmptyNeighbors(b)) {
                        Race nr = n.getFirstPawn().getRace();
                        if (nr == Race.MOSQUITO) continue;
                        o.addPawn(p);
                        res.addAll(ref(b, new Pawn(nr, p.getColor(), o) {{ }} , o));
                        o.pollFirstPawn();
                    }
                    return res;
                }
            }
            return refRace(b, race, o);
        } finally { o.addPawn(p); }
    }
    static Set<Box> ref(Board b, Pawn fake, Box o) {
        o.pollFirstPawn();
        try { return refRace(b, fake.getRace(), o); } finally { o.addPawn(fake); }
    }
    static Set<Box> refRace(Board b, Race race, Box o) {
        Set<Box> res = new HashSet<>();
        switch (race) {
            case QUEEN: case PILLBUG: return steps(b, o);
            case ANT: {
                Deque<Box> q = new ArrayDeque<>(); q.add(o); Set<Box> seen = new HashSet<>(); seen.add(o);
                while (!q.isEmpty()) { Box x = q.poll(); for (Box t : steps(b, x)) if (seen.add(t)) q.add(t); }
                seen.remove(o); return seen;
            }
            case SPIDER: {
                for (Box a : steps(b, o)) for (Box a2 : steps(b, a)) { if (a2 == o) continue; for (Box a3 : steps(b, a2)) { if (a3 == a || a3 == o) continue; res.add(a3);} }
                return res;
            }
            case GRASSHOPPER: {
                for (com.jb.hive.utils.Directions d : com.jb.hive.utils.Directions.values()) {
                    Box t = o.lazyGet(b, d); if (t.isEmpty()) continue;
                    while (!t.isEmpty()) t = t.lazyGet(b, d); res.add(t);
                }
                return res;
            }
            case BEETLE: case LADYBUG: default:
                return null;
        }
    }
    static void checkMoves(Board b, Color c, int g, int m) {
        com.jb.hive.game.PlayerPawns pp = b.getPlayerPawns(c);
        for (Pawn p : pp.getMovablePawns()) {
            if (pp.getPillbugMovableOwnNeighbors().contains(p) || pp.getMosquitoMovableOwnNeighbors().contains(p)) continue;
            Set<Box> r;
            try { r = ref(b, p); } catch (RuntimeException e) { continue; }
            if (r == null) continue;
            if (!r.equals(p.getPossibleDestinations()) && mismatches++ < 10) {
                Set<Box> extra = new HashSet<>(p.getPossibleDestinations()); extra.removeAll(r);
                Set<Box> missing = new HashSet<>(r); missing.removeAll(p.getPossibleDestinations());
                System.out.println("MISMATCH g" + g + " m" + m + " " + p + " extra " + extra + " missing " + missing + "\n" + GameHistory.getGameNotation());
            }
        }
    }
    static Set<String> pos(Board b) {
        Set<String> r = new TreeSet<>();
        for (Color c : Color.values()) for (Pawn p : b.getPlayerPawns(c).getPawns()) {
            r.add(c + "" + p.getRace() + p.getIndexForThisRaceAndColor() + "@" + p.getLocalisation().getX() + "," + p.getLocalisation().getY() + "h" + new ArrayList<>(p.getLocalisation().getPawns()).indexOf(p));
        }
        return r;
    }
}
