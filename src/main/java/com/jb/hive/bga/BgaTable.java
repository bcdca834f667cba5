/*
 * Holds the state of one table, as BgaTableParser fills it in (players, chat, status flags,
 * options and timing code), and turns it into display text for the signed-in user. The display
 * methods build HTML strings from Android resources. buildGameDescription lists the players, then
 * the opening, rating and timing lines from buildOtherGameOptions and buildAsyncString, then the
 * presentation. getStatusText picks one status line. getApprovalType works out the user's approval
 * state from started, player count, async, admin and status, and as a side effect stores the
 * opponent name. Several methods compare player names with LoginActivity.getLoginName(), so a
 * login name must exist before they run.
 */
package com.jb.hive.bga;

import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.jb.hive.bga.chat.ChatMessage;
import com.jb.hive.utils.Color;
import com.jb.hiveandroid.R;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BgaTable implements Serializable {

    /**
     * Kept as the server's text; secondsToDays parses it only when the timing line of a tournament
     * table is built.
     */
    private String secondsPerPlayer;
    private boolean denyDrawInLastCoup;
    private boolean drawOfferOngoing;
    private String id;
    private List<Player> players = new ArrayList<>();
    private ArrayList<ChatMessage> chat = new ArrayList<>();
    private String status;
    private boolean overTime;
    private boolean rated;
    private boolean admin;
    private boolean started;
    private String gameServer;
    private boolean arenaMode;
    private boolean async;
    private boolean ladybug;
    private boolean mosquito;
    private boolean pillbug;
    private boolean cancelled;
    private String presentation;
    private String notation;
    /**
     * Name used by getColorOf; every other name counts as black.
     */
    private String whitePlayer;
    /**
     * The parser does not set this; determineOpponentName sets it, and getApprovalType calls that.
     */
    private String opponentName;
    /**
     * Code compared as a string in buildAsyncString, and with JsonConstants.FIXED_TIME_LIMIT in
     * isTournamentTable.
     */
    private String timingOption;
    private boolean onTurn;
    private boolean tournamentRule;

    @NonNull
    private String buildAsyncString(Resources resources) {
        String asyncString;
        Integer stringId = null;

        // getTimingOption must not be null here, because a switch on a null String throws
        // NullPointerException.
        switch (getTimingOption()) {
            case "0":
                stringId = R.string.fast_speed;
                break;
            case "1":
                stringId = R.string.normal_speed;
                break;
            case "2":
                stringId = R.string.slow_speed;
                break;
            case "9":
                stringId = R.string.no_time_limit;
                break;
            case "10":
                stringId = R.string.twentyfour_moves_per_day;
                break;
            case "11":
                stringId = R.string.twelve_moves_per_day;
                break;
            case "12":
                stringId = R.string.eight_moves_per_day;
                break;
            case "13":
                stringId = R.string.four_moves_per_day;
                break;
            case "14":
                stringId = R.string.three_moves_per_day;
                break;
            case "15":
                stringId = R.string.two_moves_per_day;
                break;
            case "17":
                stringId = R.string.one_move_per_day;
                break;
            case "19":
                stringId = R.string.one_move_per_2_days;
                break;
            case "20":
                stringId = R.string.no_time_limit;
                break;
            case "21":
                stringId = R.string.fixed_time_limit;
                break;
        }

        if (stringId == null) {
            asyncString = "UNKNOWN TIMING OPTION";
        } else {
            asyncString = resources.getString(stringId);
            // Only tournament tables get the day count. The resource text is used as a format
            // pattern with the days per player as its argument, then wrapped by HtmlUtils.toColor
            // with #EE0000.
            asyncString = isTournamentTable() ? formatWithNumberOfDaysPerPlayer(asyncString) : asyncString;
            asyncString = HtmlUtils.toColor(asyncString, "#EE0000");
        }

        return asyncString;
    }

    /**
     * Builds the lines that follow the player list. The first line is either a bold
     * tournament-game line or the opening rule. Unrated tables then get a rating line. The timing
     * text comes last, so the result has two or three lines.
     */
    private StringBuilder buildOtherGameOptions(Resources resources) {
        StringBuilder gameOptions = new StringBuilder();

        if (isTournamentTable()) {
            gameOptions.append(HtmlUtils.toBold(resources.getString(R.string.tournament_game)));
        } else {
            gameOptions.append(resources.getString(tournamentRule ? R.string.tournament_opening : R.string.standard_opening));
        }

        gameOptions.append(HtmlUtils.LINE_BREAK);

        if (!rated) {
            // Given the parser's Elo handling, arena tables are unrated, so arena mode is shown
            // only through this branch.
            if (arenaMode) {
                gameOptions.append(HtmlUtils.toBold(resources.getString(R.string.elo_rating_arena_mode)));
            } else {
                gameOptions.append(resources.getString(R.string.elo_rating_off));
            }

            gameOptions.append(HtmlUtils.LINE_BREAK);
        }

        gameOptions.append(buildAsyncString(resources));
        return gameOptions;
    }

    /**
     * For async tables, the table's admin waits on the opponent, and any other participant is the
     * one asked to approve.
     */
    private ApprovalType computeApprovalType_TurnBased() {
        if (isAdmin()) {
            return ApprovalType.PENDING_OPPONENT;
        } else {
            return ApprovalType.PENDING_MY_APPROVAL;
        }
    }

    /**
     * Converts a number of seconds into days, formatted with at most one decimal (rounded half up).
     *
     * @param secondsAsString The number of seconds as a string
     * @return The number of days as a string
     */
    static String secondsToDays(String secondsAsString) {
        // Long.parseLong throws NumberFormatException for null, empty or non-integer text;
        // formatWithNumberOfDaysPerPlayer catches it.
        double secondsAsDouble = Long.parseLong(secondsAsString);
        double daysAsDouble = secondsAsDouble / (60 * 60 * 24);
        // Example: 259200 s is exactly 3 days and prints as "3", because # drops a zero decimal.
        // 108000 s is 1.25 days and rounds half up to "1.3". 90000 s is about 1.04 days and prints
        // as "1".
        DecimalFormat df = new DecimalFormat("#.#");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(daysAsDouble);
    }

    /**
     * Returns the first name, in list order, that differs from the login name. It never returns
     * null: an empty list, or a list where every name equals the login name, throws
     * IllegalArgumentException.
     */
    private String findOpponentName(List<String> playersName, String loginName) {
        for (String currentPlayerName : playersName) {
            if (!currentPlayerName.equals(loginName)) {
                return currentPlayerName;
            }
        }

        throw new IllegalArgumentException("No opponent name found!");
    }

    /**
     * The catch covers a missing or malformed secondsPerPlayer; the fallback text is neither
     * localized nor formatted.
     */
    private String formatWithNumberOfDaysPerPlayer(String fixedTimeLimitFormattable) {
        try {
            final String seconds = getSecondsPerPlayer();
            final String days = secondsToDays(seconds);
            return String.format(fixedTimeLimitFormattable, days);
        } catch (NumberFormatException e) {
            return "FIXED TIME LIMIT";
        }
    }

    private String getApprovalString(Resources resources) {
        return getApprovalType().toString(resources);
    }

    /**
     * Names keep the order of the players list, so findOpponentName chooses by that order.
     */
    private List<String> getPlayersName() {
        List<String> playersName = new ArrayList<>();

        for (Player currentPlayer : getPlayers()) {
            playersName.add(currentPlayer.getName());
        }

        return playersName;
    }

    /**
     * Goes through getApprovalType, so it also updates opponentName and can throw as
     * determineOpponentName does.
     */
    private boolean isApprovalPending() {
        return ApprovalType.isApprovalPending(getApprovalType());
    }

    private void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    void setTimingOption(String timingOption) {
        this.timingOption = timingOption;
    }

    void setTournamentRule(boolean tournamentRule) {
        this.tournamentRule = tournamentRule;
    }

    /**
     * With WHITE, the given name is white. Otherwise white is whoever determineOpponentName finds,
     * so players must already hold another name; that call also stores the opponent name.
     */
    void setWhitePlayerByColor(Color color, String name) {
        if (color == Color.WHITE) {
            setWhitePlayer(name);
        } else {
            setWhitePlayer(determineOpponentName(name));
        }
    }

    void setWhitePlayer(String whitePlayer) {
        this.whitePlayer = whitePlayer;
    }

    /**
     * Returns an HTML description of this {@code BgaTable}: its players, game options and presentation.
     *
     * @return a string describing the content of this {@code BgaTable}.
     */
    String buildGameDescription(Resources resources) {
        // Each player gets its own line, with arena mode passed to Player.toString. The options
        // follow, and the presentation line is added only when presentation is non-empty.
        StringBuilder description = new StringBuilder();

        for (Player player :
                players) {
            description.append(player.toString(resources, isArenaMode()));
            description.append(HtmlUtils.LINE_BREAK);
        }

        description.append(buildOtherGameOptions(resources));

        if (presentation != null && presentation.length() > 0) {
            description.append(HtmlUtils.LINE_BREAK);
            description.append(resources.getString(R.string.game_presentation));
            description.append(" ");
            description.append(presentation);
        }

        return description.toString();
    }

    /**
     * Takes a raw list, so element types are unchecked here; the messages are appended after the
     * existing ones in list order.
     */
    void addChatMessages(ArrayList messages) {
        chat.addAll(messages);
    }

    public void addChatMessage(ChatMessage chatMessage) {
        chat.add(chatMessage);
    }

    boolean hasNotation() {
        return this.notation != null && !this.notation.isEmpty();
    }

    /**
     * Return the time limit per player, in seconds.
     *
     * @return The time limit per player, in seconds.
     */
    String getSecondsPerPlayer() {
        return this.secondsPerPlayer;
    }

    /**
     * Started tables, and tables with fewer than two players, need no approval. Otherwise async
     * tables defer to computeApprovalType_TurnBased. A real-time admin with status OPEN is asked
     * about a joining player, and a non-admin with status SETUP confirms readiness. Every other
     * case waits on the opponent. Example: not started, two players, real-time, admin, OPEN gives
     * JOINING_PLAYER.
     */
    ApprovalType getApprovalType() {
        if (isStarted()) {
            return ApprovalType.NONE;
        } else if (!hasEnoughPlayers()) {
            return ApprovalType.NONE;
        }

        String loginName = LoginActivity.getLoginName();

        // Called for its side effect of setting opponentName. It throws IllegalArgumentException
        // when no player name differs from the login name.
        determineOpponentName(loginName);

        if (isAsync()) {
            return computeApprovalType_TurnBased();
        } else if (isAdmin() && JsonConstants.OPEN.equals(getStatus())) {
            return ApprovalType.JOINING_PLAYER;
        } else if (!isAdmin() && JsonConstants.SETUP.equals(getStatus())) {
            return ApprovalType.READINESS_CONFIRMATION;
        }

        return ApprovalType.PENDING_OPPONENT;

    }

    /**
     * The name passed in need not be the login name; setWhitePlayerByColor passes any player's
     * name.
     */
    String determineOpponentName(String loginName) {
        String opponentName = findOpponentName(getPlayersName(), loginName);
        if (opponentName != null) {
            setOpponentName(opponentName);
        }

        return opponentName;
    }

    /**
     * Started tables show real-time, your-turn or opponent-turn text. Otherwise a pending approval
     * shows its message; failing that, a user who is seated sees a searching or waiting message. A
     * table matching none of these gets no appended text.
     */
    String getStatusText(Resources resources) {
        StringBuilder statusText = new StringBuilder();

        if (isStarted()) {
            if (!isAsync()) {
                statusText.append(HtmlUtils.wrapWithNbsp(resources.getString(R.string.real_time_table_ongoing)));
            } else if (isOnTurn()) {
                statusText.append(HtmlUtils.wrapWithNbsp(resources.getString(R.string.game_started_your_turn)));
            } else {
                statusText.append(HtmlUtils.wrapWithNbsp(resources.getString(R.string.game_started_opponent_turn)));
            }

        } else if (this.isApprovalPending()) {
            statusText.append(HtmlUtils.wrapWithNbsp(getApprovalString(resources)));
        } else if (this.isLoginPlayerInGame()) {
            if (this.isArenaMode()) {
                statusText.append(resources.getString(R.string.searching_for_opponent));
            } else {
                statusText.append(resources.getString(R.string.waiting_for_an_opponent_to_join));
            }
        }

        HtmlUtils.toBold(statusText);

        return statusText.toString();
    }

    /**
     * Matches names exactly and case-sensitively, and returns the id of the first match; a null
     * name or no match gives null.
     */
    public String findIdOfPlayerWithName(String name) {
        if (name == null) {
            return null;
        }

        for (Player player : players) {
            if (name.equals(player.getName())) {
                return player.getId();
            }
        }

        return null;
    }

    /**
     * Null when the login name is not among the players; a null login name throws
     * NullPointerException.
     */
    Long getLoginPlayerRank() {
        for (Player player : players) {
            if (LoginActivity.getLoginName().equals(player.getName())) {
                return player.getRank();
            }
        }

        return null;
    }

    public ArrayList<ChatMessage> getChat() {
        return chat;
    }

    public String getGameServer() {
        return gameServer;
    }

    public String getId() {
        return id;
    }

    public String getNotation() {
        return notation;
    }

    public String getOpponentName() {
        return opponentName;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public String getStatus() {
        return status;
    }

    public String getWhitePlayer() {
        return this.whitePlayer;
    }

    /**
     * Any name other than whitePlayer, including every name while whitePlayer is unset, is
     * reported as BLACK; a null argument throws NullPointerException.
     */
    Color getColorOf(String player) {
        if (player.equals(whitePlayer)) {
            return Color.WHITE;
        } else {
            return Color.BLACK;
        }
    }

    public boolean hasZombie() {
        for (Player player : getPlayers()) {
            if (player.isZombie())
                return true;
        }

        return false;
    }

    public boolean isArenaMode() {
        return arenaMode;
    }

    public boolean isAsync() {
        return async;
    }

    public boolean isDenyDrawInLastCoup() {
        return denyDrawInLastCoup;
    }

    public boolean isDrawOfferOngoing() {
        return this.drawOfferOngoing;
    }

    public boolean isLadybug() {
        return ladybug;
    }

    public boolean isMosquito() {
        return mosquito;
    }

    public boolean isOnTurn() {
        return onTurn;
    }

    public boolean isOverTime() {
        return overTime;
    }

    public boolean isPillbug() {
        return pillbug;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * The timing code alone decides this, and it switches both the timing line to the
     * days-per-player format and the options to the bold tournament line.
     */
    public boolean isTournamentTable() {
        return JsonConstants.FIXED_TIME_LIMIT.equals(getTimingOption());
    }

    /**
     * @return The timing option code, something like 0, 1, 2, 9 or 10
     */
    String getTimingOption() {
        return this.timingOption;
    }

    boolean hasBugExpansion() {
        return isLadybug() || isMosquito() || isPillbug();
    }

    boolean isAdmin() {
        return admin;
    }

    /**
     * A null list counts as not enough players.
     */
    boolean hasEnoughPlayers() {
        return (getPlayers() != null) && (getPlayers().size() >= 2);
    }

    /**
     * Exact, case-sensitive match of the login name against the player names.
     */
    boolean isLoginPlayerInGame() {
        for (Player player : players) {

            if (LoginActivity.getLoginName().equals(player.getName()))
                return true;
        }

        return false;
    }

    /**
     * BgaTableParser.parseTableList drops such tables unless the user is already in them.
     */
    boolean isArenaWaitingForOpponent() {
        return this.isArenaMode() && !this.hasEnoughPlayers();
    }

    /**
     * Calls getApprovalType, so it updates opponentName as well.
     */
    boolean isPendingMyApproval() {
        return ApprovalType.PENDING_MY_APPROVAL == getApprovalType();
    }

    boolean isTournamentRule() {
        return this.tournamentRule;
    }

    void setAdmin(boolean admin) {
        this.admin = admin;
    }

    void setArenaMode(boolean arenaMode) {
        this.arenaMode = arenaMode;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public void setChat(ArrayList<ChatMessage> chat) {
        this.chat = chat;
    }

    public void setDrawOfferOngoing(boolean drawOfferOngoing) {
        this.drawOfferOngoing = drawOfferOngoing;
    }

    public void setGameServer(String gameServer) {
        this.gameServer = gameServer;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLadybug(boolean ladybug) {
        this.ladybug = ladybug;
    }

    public void setMosquito(boolean mosquito) {
        this.mosquito = mosquito;
    }

    public void setNotation(String notation) {
        this.notation = notation;
    }

    public void setPillbug(boolean pillbug) {
        this.pillbug = pillbug;
    }

    /**
     * The list is stored as given, and getPlayers returns this same instance.
     */
    public void setPlayers(List<Player> players) {
        this.players = players;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Looks up each player's remaining time by player id; a player with no entry receives null.
     */
    public void setTimePerPlayer(Map<String, Long> timePerPlayer) {
        for (Player player : getPlayers())
            player.setRemainingTime(timePerPlayer.get(player.getId()));
    }

    void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    void setDenyDrawInLastCoup(boolean denyDrawInLastCoup) {
        this.denyDrawInLastCoup = denyDrawInLastCoup;
    }

    void setOnTurn(boolean onTurn) {
        this.onTurn = onTurn;
    }

    void setOverTime(boolean overTime) {
        this.overTime = overTime;
    }

    void setPresentation(String presentation) {
        this.presentation = presentation;
    }

    void setRated(boolean rated) {
        this.rated = rated;
    }

    void setSecondsPerPlayer(String secondsPerPlayer) {
        this.secondsPerPlayer = secondsPerPlayer;
    }

}
