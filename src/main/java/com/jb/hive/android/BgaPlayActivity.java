/*
 * Runs an online game table against a remote opponent. initGame reads the table passed in the
 * intent, sets the computer to autoplay and shows any pending draw, overtime or exclusion dialog.
 * It then starts a once-per-second clock thread that ticks on the UI thread. Much of the state is
 * static (activity, colour, opponent, table id, server, clocks, the move awaiting confirmation),
 * so static helpers such as sendCoupToBga and computeGameName can reach it without an instance.
 * Menu actions either send asynchronous HTTP requests after a yes/no dialog, or finish this
 * activity and start another one, passing along the table and the list of tables where it is the
 * user's turn.
 */
package com.jb.hive.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jb.hive.ai.Computer;
import com.jb.hive.ai.Level;
import com.jb.hive.android.settings.ChosenSettings;
import com.jb.hive.bga.AsyncAbandonGameCollectively;
import com.jb.hive.bga.AsyncExcludeAndQuitTable;
import com.jb.hive.bga.AsyncHttpGet;
import com.jb.hive.bga.AsyncQuitTableAfterExcludingOpponent;
import com.jb.hive.bga.AsyncRematch;
import com.jb.hive.bga.AsyncSendCoupToBga;
import com.jb.hive.bga.AsyncWarningBeforeExclude;
import com.jb.hive.bga.BgaAndroidConverter;
import com.jb.hive.bga.BgaTable;
import com.jb.hive.bga.ConnectionUtils;
import com.jb.hive.bga.DrawMessage;
import com.jb.hive.bga.JsonConstants;
import com.jb.hive.bga.LoadBgaGameActivity;
import com.jb.hive.bga.LobbyActivity;
import com.jb.hive.bga.LoginActivity;
import com.jb.hive.bga.Player;
import com.jb.hive.bga.PrepareLobbyActivity;
import com.jb.hive.bga.TokenPlayedMessage;
import com.jb.hive.bga.chat.ChatActivity;
import com.jb.hive.bga.chat.ChatMessage;
import com.jb.hive.bga.friend.AsyncAddFriend;
import com.jb.hive.bga.friend.FriendsConstants;
import com.jb.hive.bga.time.ShowTimeSettings;
import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.utils.Color;

import java.util.ArrayList;

public class BgaPlayActivity extends ParentPlayActivity {
    /**
     * Set to the current instance in initGame; the static sendCoupToBga and the dialog callbacks
     * hand it to the asynchronous request tasks.
     */
    private static Activity activity;
    private static Color androidPlayerColor;
    private static String opponentName;
    private static String tableId;
    private static String gameServer;

    private BgaTable bgaTable;
    /**
     * Other tables where it is the user's turn, replaced from the intent in initGame. It is
     * forwarded to every activity this one opens, and next_table jumps to its first entry.
     */
    private ArrayList<BgaTable> ongoingOnTurnTables = new ArrayList<>();

    private TextView blackTimeView;
    private TextView whiteTimeView;
    /**
     * Remaining seconds per colour, filled by setTime from the table's players and decremented by
     * the clock thread. Null means unknown: the clock skips that colour and formatTime returns
     * null. They are static so computeGameName can read them.
     */
    private static Long whiteTime;
    private static Long blackTime;
    private Thread decreaseTimeThread;

    /**
     * Lets onResume tell a resume after a pause from the first resume after creation; only the
     * former reloads the game.
     */
    private boolean onPauseWasCalled = false;
    /**
     * On a real-time table the first confirmed exclusion only sends a warning and sets this flag;
     * a later confirmation on the same instance excludes and quits.
     */
    private boolean warningBeforeExcludeSent = false;

    /**
     * A locally made move not yet confirmed; an empty Coup without a destination box means nothing
     * is pending, which is what isWaitingForCoupConfirmation tests.
     */
    private static Coup toBeConfirmedCoup = new Coup();

    private static boolean bgaGameOnGoing = false;

    /**
     * Move id of the last applied token-played message; starting at -1 lets the first real message
     * through, while a repeated id is dropped.
     */
    private long lastMoveId = -1;


    /**
     * When non-null, computeGameName returns this instead of the player names; initGame clears it
     * for each new game.
     */
    private static String resignDisplay = null;

    @Override
    void initGame() {
        blackTimeView = findViewById(R.id.black_time);
        whiteTimeView = findViewById(R.id.white_time);

        resignDisplay = null;
        // Nothing below can work without a login response, so the activity fails at once instead
        // of continuing half-initialised.
        if (LoginActivity.getLoginResponse()== null){
            throw new IllegalStateException("User should login again!");
        }
        activity = this;
        // AUTOPLAY level keeps the local computer player active while the opponent's moves arrive
        // from the server.
        Computer.getInstance().setLevel(Level.AUTOPLAY);
        setBgaGameOnGoing(true);
        if (getIntent().getExtras() != null) {
            // Everything later (clock, menu, chat, refresh) reads bgaTable, so it must be set here
            // before startDecreaseTimeThread and shouldShowChatButton run.
            bgaTable = (BgaTable) getIntent().getSerializableExtra(LoadBgaGameActivity.TABLE_OBJECT);
            if (!bgaTable.isStarted()) {
                ToastUtils.shortToast(activity, "You are " + getAndroidPlayerColor());
            }
            if (bgaTable.hasZombie()) {
                handleZombieOnTable();
            }

            opponentName = bgaTable.getOpponentName();
            tableId = bgaTable.getId();
            gameServer = bgaTable.getGameServer();
            // On the user's turn a pending draw offer takes priority over a notice that the last
            // draw was denied. On the opponent's turn, an expired clock offers to wait, cancel or
            // expel.
            if (bgaTable.isOnTurn()) {
                if (bgaTable.isDrawOfferOngoing()) {
                    handleDrawOffer();
                }else if (bgaTable.isDenyDrawInLastCoup()) {
                    handleDrawDeniedInLastCoup();
                }
            }else if (bgaTable.isOverTime()) {
                handleOpponentOnTurnAndOverTime();
            }
        }
        // Read outside the extras check, so the list is replaced even when the intent carries no
        // table.
        ongoingOnTurnTables = (ArrayList<BgaTable>) getIntent().getSerializableExtra(PrepareLobbyActivity.ON_TURN_INTENT_VALUE);
        startDecreaseTimeThread();
        // Computed after opponentName and the clocks are set, since the title uses both.
        subtitle = computeGameName();
        if (shouldShowChatButton()) {
            showLastOpponentChatMessage();
        }
    }


    /**
     * Returns without starting anything when the time setting hides clocks for this kind of table;
     * the argument is true for real-time tables. Otherwise it fills both views and starts a thread
     * that sleeps one second, then posts a tick to the UI thread, until it is interrupted.
     */
    public void startDecreaseTimeThread(){
        if (!LoadBgaGameActivity.getShowTimeSettings().shouldShowTime(!bgaTable.isAsync())) {
            return;
        }

        addTimeToTextView();
        decreaseTimeThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The board's colour in turn is flipped while a local move awaits
                                // confirmation, because that move is already on the board while
                                // the server still runs the mover's clock. It is flipped again
                                // during a draw offer. Example: white to move on the board with a
                                // pending black move makes black's clock tick; if a draw offer is
                                // also open the two flips cancel and white ticks.
                                boolean clockTicksForBlack = Color.BLACK.equals(getBoard().getColorInTurn());
                                if (isWaitingForCoupConfirmation()) {
                                    clockTicksForBlack = !clockTicksForBlack;
                                }
                                if (bgaTable.isDrawOfferOngoing()) {
                                    clockTicksForBlack = !clockTicksForBlack;
                                }
                                if (clockTicksForBlack) {
                                    // An unknown time is left as is rather than decremented from
                                    // null.
                                    if (blackTime != null) {
                                        blackTime--;
                                        blackTimeView.setText(formatTime(blackTime));
                                    }
                                } else {
                                    if (whiteTime != null) {
                                        whiteTime--;
                                        whiteTimeView.setText(formatTime(whiteTime));
                                    }
                                }
                                // In landscape the title carries both clocks, so it is rebuilt on
                                // every tick.
                                if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                                    updateActionBarTitle(getResources());
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // interrupted in onPause: stop the clock
                }
            }
        };
        decreaseTimeThread.start();
    }

    @Override
    void loadGamePreferences(int screenWidth) {
    }

    /**
     * Runs once before the thread starts, so both clocks show right away instead of after the
     * first second.
     */
    private void addTimeToTextView(){
        setTime(bgaTable);
        blackTimeView.setText(formatTime(blackTime));
        whiteTimeView.setText(formatTime(whiteTime));
    }

    /**
     * The player whose name equals the white player's name gets the white clock, and every other
     * player's time lands in the black clock.
     */
    private void setTime(BgaTable bgaTable){
        String whitePlayer = bgaTable.getWhitePlayer();
        for (Player player: bgaTable.getPlayers()){
            if (whitePlayer.equals(player.getName())){
                whiteTime = player.getRemainingTime();
            }else {
                blackTime = player.getRemainingTime();
            }
        }
    }

    /**
     * Converts seconds to m:ss form, adding hours only from one hour up. Example: 3725 gives
     * 1:02:05, 125 gives 02:05, -65 gives -01:05 and null gives null.
     */
    private static String formatTime(Long totalSeconds) {
        if (null == totalSeconds) {
            return null;
        }
        String preFix = "";
        // A negative remaining time is formatted from its absolute value with a leading minus
        // sign, so the division below never sees a negative number.
        if (totalSeconds < 0) {
            totalSeconds = -totalSeconds;
            preFix = "-";
        }
        String separator = ":";
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (totalSeconds >= 3600) {
            return preFix + String.format("%d" + separator + "%02d" + separator + "%02d", hours, minutes, seconds);
        } else {
            return preFix + String.format("%02d" + separator + "%02d", minutes, seconds);
        }
    }

    /**
     * Builds "white/black" from the login name and opponent name, appending each clock in
     * landscape, for example W(01:05)/B(12:00). A non-null resignDisplay overrides it.
     */
    public static String computeGameName() {
        if (resignDisplay != null) {
            return resignDisplay;
        }
        String whiteName;
        String blackName;
        // Any colour other than WHITE, including null, puts the user on the black side.
        if (Color.WHITE.equals(androidPlayerColor)) {
            whiteName = LoginActivity.getLoginName();
            blackName = opponentName;
        }else {
            whiteName = opponentName;
            blackName = LoginActivity.getLoginName();
        }
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            whiteName = formatPlayerNameWithTime(whiteName, whiteTime);
            blackName = formatPlayerNameWithTime(blackName, blackTime);
        }
        return whiteName + '/' + blackName;
    }

    private static String formatPlayerNameWithTime(String name, Long time) {
        if (time == null) {
            return name;
        }
        return name + "(" + formatTime(time) + ")";
    }

    public static Color getAndroidPlayerColor() {
        return androidPlayerColor;
    }

    public static void setAndroidPlayerColor(Color androidPlayerColor) {
        BgaPlayActivity.androidPlayerColor = androidPlayerColor;
    }

    /**
     * The emptiness test comes first, so getLastChatMessage is never asked for index -1. The
     * result is true only when the newest chat line comes from the opponent.
     */
    private boolean shouldShowChatButton() {
        return !bgaTable.getChat().isEmpty() && getLastChatMessage().getPlayerName().equals(bgaTable.getOpponentName());
    }

    private ChatMessage getLastChatMessage() {
        return bgaTable.getChat().get(bgaTable.getChat().size() - 1);
    }

    private void showLastOpponentChatMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.longToast(getApplicationContext(), opponentName + ": " + getLastChatMessage().getMessage());
            }
        });
    }

    /**
     * Rematch appears only on an asynchronous table whose game is over, and then next_table drops
     * to "if room". Exclude appears only on real-time tables. A pending move swaps next_table for
     * undo. Single-player items are hidden, and the radio item matching the current time setting
     * is checked.
     */
    @Override
    void prepareBgaMenu(Menu menu) {
        boolean nextGameStarts = bgaTable.isAsync() && getBoard().isGameOver();
        menu.findItem(R.id.rematch).setVisible(nextGameStarts);
        MenuItem nextTableItem = menu.findItem(R.id.next_table);
        if (nextGameStarts) {
            nextTableItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }else{
            nextTableItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        menu.findItem(R.id.exclude_opponent).setVisible(!bgaTable.isAsync());
        if (isWaitingForCoupConfirmation()) {
            menu.findItem(R.id.undo).setVisible(true);
            nextTableItem.setVisible(false);
        }else {
            menu.findItem(R.id.undo).setVisible(false);
            // Without other on-turn tables the button stays hidden, so the get(0) in
            // handleBgaMenuItem is only reached with a non-empty list.
            nextTableItem.setVisible(ongoingOnTurnTables.size() > 0);
        }
        menu.findItem(R.id.reply_to_draw_offer).setVisible(bgaTable.isDrawOfferOngoing());
        menu.findItem(R.id.restart).setVisible(false);
        menu.findItem(R.id.computer_color).setVisible(false);
        menu.findItem(R.id.ai_level).setVisible(false);
        menu.findItem(R.id.hint_level).setVisible(false);
        menu.findItem(R.id.save_and_load).setVisible(true);
        menu.findItem(R.id.rules).setVisible(false);
        menu.findItem(R.id.statistics).setVisible(false);
        menu.findItem(R.id.expansions).setVisible(false);
        menu.findItem(R.id.redo).setVisible(false);

        if (shouldShowChatButton()) {
            menu.findItem(R.id.chat).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }else {
            menu.findItem(R.id.chat).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        menu.findItem(LoadBgaGameActivity.getShowTimeSettings().getMenuId()).setChecked(true);
    }

    /**
     * Only the three show_time items set showTimeSettings; every other item leaves it null, so
     * handleShowTimeSettingsChanged does nothing. The profile item returns early and skips that
     * call.
     */
    @Override
    protected void handleBgaMenuItem(int itemId) {
        ShowTimeSettings showTimeSettings = null;
        switch (itemId) {
            case R.id.add_opponent_as_friend:
                new AsyncAddFriend(this, bgaTable.getOpponentName(), true, "").execute();
                break;
            case R.id.lobby:
                // The lobby item reuses the back-button path to PrepareLobbyActivity.
                this.onBackPressed();
                break;
            case R.id.exclude_opponent:
                requestConfirmationBeforeExcludeAndQuit();
                break;
            case R.id.offer_draw:
                requestConfirmation(R.string.propose_draw_confirmation,
                        String.format(JsonConstants.PROPOSE_DRAW_URL, gameServer) + tableId);
                break;
            case R.id.reply_to_draw_offer:
                handleDrawOffer();
                break;
            case R.id.resign:
                requestConfirmation(R.string.resign_confirmation,
                        String.format(JsonConstants.RESIGN_URL, gameServer) + tableId);
                break;
            case R.id.rematch:
                requestConfirmation(R.string.rematch_confirmation,
                        String.format(JsonConstants.CREATE_NEW_TABLE_REMATCH, tableId),
                        new AsyncRematch(activity));
                break;
            case R.id.chat:
                // Chat and next_table hand the table and on-turn list to the next activity and
                // finish this one, so coming back means a fresh load.
                Intent chatIntent = new Intent(this, ChatActivity.class);
                chatIntent.putExtra(LoadBgaGameActivity.TABLE_OBJECT, bgaTable);
                chatIntent.putExtra(PrepareLobbyActivity.ON_TURN_INTENT_VALUE, ongoingOnTurnTables);
                startActivity(chatIntent);
                this.finish();
                break;
            case R.id.next_table:
                Intent goToTableIntent = new Intent(this, LobbyActivity.class);
                goToTableIntent.putExtra(LobbyActivity.NEXT_TABLE_INTENT_VALUE, ongoingOnTurnTables.get(0));
                goToTableIntent.putExtra(PrepareLobbyActivity.ON_TURN_INTENT_VALUE, ongoingOnTurnTables);
                startActivity(goToTableIntent);
                this.finish();
                break;
            case R.id.refresh_bga_game:
                refresh();
                break;
            case R.id.show_time_always:
                showTimeSettings = ShowTimeSettings.SHOW_TIME_ALWAYS;
                break;
            case R.id.show_time_never:
                showTimeSettings = ShowTimeSettings.SHOW_TIME_NEVER;
                break;
            case R.id.show_time_only_in_real_time:
                showTimeSettings = ShowTimeSettings.SHOW_TIME_ONLY_IN_REAL_TIME;
                break;
            case R.id.view_opponent_profile:
                String url = ConnectionUtils.addUsageTracker(FriendsConstants.VIEW_PLAYER_PROFILE
                        + bgaTable.findIdOfPlayerWithName(bgaTable.getOpponentName()));
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                return;
        }
        handleShowTimeSettingsChanged(showTimeSettings);
    }

    /**
     * Stores the chosen setting in the preferences file named after LoadBgaGameActivity, then
     * refreshes so the game reloads and the clock is set up again under the new setting.
     */
    private void handleShowTimeSettingsChanged(ShowTimeSettings showTimeSettings) {
        if (showTimeSettings == null) {
            return;
        }
        SharedPreferences showTimePrefs = getSharedPreferences(LoadBgaGameActivity.class.getCanonicalName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = showTimePrefs.edit();
        editor.putString(ShowTimeSettings.SHOW_TIME_SETTINGS, showTimeSettings.toString());
        editor.apply();
        refresh();
    }

    @Override
    protected void resetGameState() {

    }

    /**
     * Back always leads to PrepareLobbyActivity and finishes this activity rather than returning
     * to earlier screens.
     */
    @Override
    public void onBackPressed() {
        Intent prepareLobby = new Intent(this, PrepareLobbyActivity.class);
        startActivity(prepareLobby);
        this.finish();
    }

    /**
     * Moves the clock views to match the board orientation: black sits three quarters of a hex
     * above the bottom colour position and white one and a half hexes below the top. The positions
     * are swapped when the board is viewed from white.
     */
    @Override
    void animateBgaBoard(int animationTimeInMillis) {
        boolean viewFromWhite = ChosenSettings.getViewFromSetting().computeViewFromWhite();
        float blackTextPosition = DrawUtils.BOTTOM_COLOR_POSITION - DrawUtils.hexHeight *3/4;
        float whiteTextPosition = DrawUtils.TOP_COLOR_POSITION + DrawUtils.hexHeight *3/2;

        if (viewFromWhite) {
            float intermediatePosition = blackTextPosition;
            blackTextPosition = whiteTextPosition;
            whiteTextPosition = intermediatePosition;
        }
        blackTimeView.animate().y(blackTextPosition).setDuration(animationTimeInMillis).start();
        whiteTimeView.animate().y(whiteTextPosition).setDuration(animationTimeInMillis).start();
    }

    /**
     * Three requestConfirmation overloads chain: a URL becomes an AsyncHttpGet, a URL plus request
     * becomes a click listener that executes it, and the listener is shown in a yes/no dialog
     * where "no" simply closes it.
     */
    private void requestConfirmation(int promptTextId, String url) {
        requestConfirmation(promptTextId, url,new AsyncHttpGet(activity));
    }

    /**
     * On a real-time table the first yes sends a skip-turn warning request; a later yes, or any
     * yes on an asynchronous table, excludes the opponent and leaves the table. The flag lives on
     * the instance, so a new activity starts with the warning again.
     */
    private void requestConfirmationBeforeExcludeAndQuit() {
        requestConfirmation(R.string.exclude_confirmation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (warningBeforeExcludeSent || bgaTable.isAsync()) {
                    new AsyncExcludeAndQuitTable(BgaPlayActivity.activity, gameServer, tableId).execute();
                } else {
                    String url = String.format(JsonConstants.SKIP_PLAYER_TURN_URL_WITH_WARNING,
                            gameServer) + tableId;
                    new AsyncWarningBeforeExclude(BgaPlayActivity.activity).execute(url);
                    warningBeforeExcludeSent = true;
                }
            }
        });
    }

    private void requestConfirmation(int promptTextId,String url, AsyncHttpGet request) {
        requestConfirmation(promptTextId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.execute(url);
            }
        });
    }

    private void requestConfirmation(int promptTextId, DialogInterface.OnClickListener yesListener) {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(promptTextId))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, yesListener)
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Stops the clock and takes an unsent move back off the board, clearing the pending move, so
     * nothing unconfirmed survives the pause; onResume then reloads the game.
     */
    @Override
    public void onPause() {
        super.onPause();
        onPauseWasCalled = true;
        if (decreaseTimeThread != null) {
            decreaseTimeThread.interrupt();
        }
        if (isWaitingForCoupConfirmation()) {
            Coup.undoLastCoup(getBoard());
            resetToBeConfirmedCoup();
        }
    }

    @Override
    public void onResume () {
        super.onResume();
        if (onPauseWasCalled) {
            refresh();
        }
    }

    /**
     * Clears the table's stored notation and marks it started before passing it to the loader,
     * which also stops initGame from repeating the "You are <colour>" toast. This activity
     * finishes afterwards.
     */
    private void refresh() {
        Intent loadBgaGame = new Intent(this, LoadBgaGameActivity.class);
        bgaTable.setNotation(null);
        bgaTable.setStarted(true);
        loadBgaGame.putExtra(LoadBgaGameActivity.TABLE_OBJECT, bgaTable);
        loadBgaGame.putExtra(PrepareLobbyActivity.ON_TURN_INTENT_VALUE, ongoingOnTurnTables);
        startActivity(loadBgaGame);
        this.finish();
    }

    /**
     * Static so game code can send a move without an instance; it relies on gameServer, tableId
     * and activity already being set by initGame.
     */
    public static void sendCoupToBga(Coup coup, Board board) {
        String bgaServerRequestUrl = String.format(JsonConstants.PLAY_TOKEN_URL, gameServer)
                + BgaAndroidConverter.getInstance().computeGetParameter(coup, tableId);
        new AsyncSendCoupToBga(activity).execute(bgaServerRequestUrl);
    }

    public static boolean isBgaGameOnGoing() {
        return bgaGameOnGoing;
    }

    public static void setBgaGameOnGoing(boolean ongoing) {
        BgaPlayActivity.bgaGameOnGoing  = ongoing;
    }

    public static boolean isWaitingForCoupConfirmation() {
        return toBeConfirmedCoup != null && toBeConfirmedCoup.getDestinationBox() != null;
    }

    public static Coup getToBeConfirmedCoup() {
        return toBeConfirmedCoup;
    }

    public static void setToBeConfirmedCoup(Coup toBeConfirmedCoup) {
        BgaPlayActivity.toBeConfirmedCoup = toBeConfirmedCoup;
    }

    /**
     * Resets to an empty Coup rather than null, so isWaitingForCoupConfirmation reports false and
     * getToBeConfirmedCoup stays non-null.
     */
    public static void resetToBeConfirmedCoup() {
        BgaPlayActivity.toBeConfirmedCoup = new Coup();
    }

    /**
     * A dialog that cannot be dismissed by tapping outside. Accept and decline clear the
     * draw-offer flag, refresh the menu and send the matching request. Wait keeps the flag set, so
     * the reply item stays in the menu and the clock keeps ticking for the other colour.
     */
    private void handleDrawOffer() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.draw_proposal_short)
                .setMessage(getResources().getString(R.string.draw_proposal_long))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(R.string.accept,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        bgaTable.setDrawOfferOngoing(false);
                        invalidateOptionsMenu();
                        // Call the acceptDraw endpoint: https://boardgamearena.com/12/hive/hive/acceptDraw.html
                        String[] urls = new String[1];
                        urls[0] = String.format(JsonConstants.ACCEPT_DRAW_URL, gameServer) + tableId;
                        new AsyncHttpGet(activity).execute(urls);
                    }
                }).setNeutralButton(R.string.wait, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bgaTable.setDrawOfferOngoing(true);
                        invalidateOptionsMenu();
                    }
                }).setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bgaTable.setDrawOfferOngoing(false);
                        invalidateOptionsMenu();
                        // Call the denyDraw endpoint: https://boardgamearena.com/12/hive/hive/denyDraw.html
                        String[] urls = new String[1];
                        urls[0] = String.format(JsonConstants.DENY_DRAW_URL, gameServer) + tableId;
                        new AsyncHttpGet(activity).execute(urls);
                    }
                });
        // Without this, tapping outside would close the dialog with no answer and leave the flag
        // unchanged.
        builder.setCancelable(false);
        builder.show();
    }

    private void handleDrawDeniedInLastCoup() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.draw_proposal_short)
                .setMessage(getResources().getString(R.string.draw_proposal_declined))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(android.R.string.yes, null)
                .show();
    }

    /**
     * Wait just closes the dialog. Cancel on a tournament table asks for another confirmation and
     * sends a plain request; otherwise it abandons collectively at once. Expel goes through the
     * usual exclusion flow, including its warning step.
     */
    private void handleOpponentOnTurnAndOverTime() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.opponent_overtime_title)
                .setMessage(R.string.opponent_overtime_action)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(R.string.wait, null)
                .setNeutralButton(R.string.cancel_game,(arg0, arg1) -> {
                    String abandonUrlBase = JsonConstants.ABANDON_GAME_COLLECTIVELY_URL;
                    String url = String.format(abandonUrlBase, gameServer) + tableId;
                    if (bgaTable.isTournamentTable()) {
                        requestConfirmation(R.string.tournament_cancel_confirmation,url);
                    }else {
                        new AsyncAbandonGameCollectively(activity).execute(url);
                    }
                }).setNegativeButton(R.string.expel, (arg0, arg1) -> {
                    requestConfirmationBeforeExcludeAndQuit();
                })
                .show();
    }

    /**
     * Shown when the table holds an excluded player; Quit leaves the table using the table's own
     * server and id rather than the static copies.
     */
    private void handleZombieOnTable() {
        new AlertDialog.Builder(this)
                .setTitle("Opponent was excluded")
                .setMessage("Opponent was excluded you can quit without penalty.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Quit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new AsyncQuitTableAfterExcludingOpponent(activity, bgaTable.getGameServer(), bgaTable.getId()).execute();
                    }})
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Dialogs and toasts are posted with runOnUiThread, so they reach the UI thread whichever
     * thread delivers the message. Offers and denials count only when sent by the opponent, so the
     * user's own echoed messages are ignored. Acceptance toasts whoever sent it.
     */
    private void handleDrawMessage(DrawMessage drawMessage){
        switch (drawMessage.getBgaMessageType()) {
            case offerDraw:
                if (bgaTable.getOpponentName().equals(drawMessage.getPlayerName())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleDrawOffer();
                        }
                    });
                }
                break;
            case denyDraw:
                if (bgaTable.getOpponentName().equals(drawMessage.getPlayerName())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleDrawDeniedInLastCoup();
                        }
                    });
                }
                break;
            case acceptDraw:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.longToast(getApplicationContext(), getResources().getString(R.string.draw));
                    }
                });
        }
    }

    /**
     * Drops a message whose move id matches the last one applied. Otherwise it converts the
     * message to a move on the current board, records it as the last computer move only if the
     * opponent played it (clearing that with an empty Coup for the user's own move) and executes
     * it for the colour in turn. The redraw is then posted to the UI thread.
     */
    private void handleTokenPlayed(TokenPlayedMessage tokenPlayedMessage) {
        if (tokenPlayedMessage.getMoveId() == lastMoveId) {
            // ignored double message
            return;
        }
        lastMoveId = tokenPlayedMessage.getMoveId();
        Board board = getBoard();
        final Coup coup = BgaAndroidConverter.getInstance().convertToAndroidCoup(board, tokenPlayedMessage);
        if (tokenPlayedMessage.getPlayerName().equals(bgaTable.getOpponentName())) {
            Coup.setLastComputerCoup(coup);
        }else {
            Coup.setLastComputerCoup(new Coup());
        }
        // Runs before the redraw is posted, so the redraw sees the board with this move already
        // applied.
        coup.execute(board, false, board.getColorInTurn(),true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                redraw(coup);
            }
        });
    }
}
