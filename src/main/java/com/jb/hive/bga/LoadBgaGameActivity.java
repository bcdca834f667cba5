/*
 * Loads one table received through the intent and then opens the play screen for it. setupViews
 * reads the table and the list of on-turn tables from the intent, stores the show-time preference
 * in a static field and starts LoadBgaGameTask. Its background step fills the table with notation,
 * chat, time per player and player colour, returning null on success or a result that wraps the
 * exception that stopped it. onPostExecute then either calls startBgaPlayActivity, which applies
 * the table options, restores the board from the notation and forwards the table plus the other
 * on-turn tables, or shows an error dialog that closes the activity.
 */
package com.jb.hive.bga;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.jb.hive.android.BgaPlayActivity;
import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.android.SecondaryActivity;
import com.jb.hive.android.settings.ExpansionsSettings;
import com.jb.hive.bga.chat.ChatConstants;
import com.jb.hive.bga.chat.ChatHistoryParser;
import com.jb.hive.bga.time.GameDataOnlyConstants;
import com.jb.hive.bga.time.GameDataOnlyParser;
import com.jb.hive.bga.time.ShowTimeSettings;
import com.jb.hive.notation.GameSaver;
import com.jb.hive.notation.NotationDeserialization;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;
import com.jb.hiveandroid.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

public class LoadBgaGameActivity extends SecondaryActivity {

    public static final String TABLE_OBJECT = "TABLE_OBJECT";
    /**
     * Replaced from the intent in setupViews; the loaded table is filtered out before the list is
     * forwarded.
     */
    private ArrayList<BgaTable> ongoingOnTurnTables = new ArrayList<>();
    /**
     * Static so other classes read it through getShowTimeSettings without an activity instance;
     * overwritten on every setupViews.
     */
    private static ShowTimeSettings showTimeSettings = ShowTimeSettings.SHOW_TIME_ALWAYS;

    private BgaTable bgaTable;

    /**
     * Returns a new list in the same order without entries whose id equals blackListedTableId,
     * e.g. tables [A, B, C] filtered by B give [A, C]; a null list gives an empty list.
     */
    private static ArrayList<BgaTable> blackListFilter(List<BgaTable> onGoingTables, String blackListedTableId) {
        ArrayList<BgaTable> res = new ArrayList<>();
        if (onGoingTables == null) {
            return res;
        }
        for (BgaTable table : onGoingTables) {
            if (blackListedTableId.equals(table.getId())) {
                continue;
            }
            res.add(table);
        }
        return res;
    }

    public static ShowTimeSettings getShowTimeSettings() {
        return showTimeSettings;
    }

    private void setShowTimeSettings(ShowTimeSettings showTimeSettings) {
        LoadBgaGameActivity.showTimeSettings = showTimeSettings;
    }

    /**
     * URL of the chat history of the table.
     */
    static String chatHistoryUrl(BgaTable table) {
        // The chat format takes only the table id.
        return String.format(ChatConstants.CHAT_HISTORY_URL, table.getId());
    }

    /**
     * URL of the game data of the table, used to read the time per player.
     */
    static String gameDataOnlyUrl(BgaTable table) {
        // The game server fills the first placeholder and the table id the second.
        return String.format(GameDataOnlyConstants.GAME_DATA_ONLY_URL, table.getGameServer(), table.getId());
    }

    /**
     * URL of the notification history of the table.
     * Retrieve previous game moves
     */
    static String notificationHistoryUrl(BgaTable table) {
        // The server is formatted in first; the id is appended because the URL ends in "table=".
        return String.format(JsonConstants.NOTIFICATION_HISTORY_URL, table.getGameServer()) + table.getId();
    }

    private void startBgaPlayActivity(BgaTable table) {
        // Options are applied before the notation is restored below, so the replay uses this
        // table's expansions and rules.
        setGameOptions(table);
        Intent intent = new Intent(this, BgaPlayActivity.class);
        table.determineOpponentName(LoginActivity.getLoginNameOrDefault());
        // The background task sets the white player either from the history or from the table
        // page, so null here means neither source produced it.
        if (table.getWhitePlayer() == null) {
            throw new IllegalArgumentException("White Player should have been retrieved before!");
        }
        BgaPlayActivity.setAndroidPlayerColor(table.getColorOf(LoginActivity.getLoginNameOrDefault()));
        // Without notation the play screen is told to start a fresh board.
        if (!table.hasNotation()) {
            intent.putExtra(ParentPlayActivity.SHOULD_RESTART, true);
        }
        GameSaver.resetCurrentGameName();
        String gameNotation = table.getNotation();
        // Only non-empty notation is replayed: the ongoing flag is cleared first, then the moves
        // are restored and the site's tokens are mapped onto the resulting board.
        if ((gameNotation != null) && (gameNotation.length() > 0)) {
            BgaPlayActivity.setBgaGameOnGoing(false);
            NotationDeserialization.getInstance().restoreGame(gameNotation);
            BgaAndroidConverter.restoreBgaToken(ParentPlayActivity.getBoard());
        }
        intent.putExtra(TABLE_OBJECT, table);
        // The current table is removed so the forwarded on-turn list holds only the other tables.
        intent.putExtra(PrepareLobbyActivity.ON_TURN_INTENT_VALUE, blackListFilter(ongoingOnTurnTables, table.getId()));
        startActivity(intent);
        // Finishing keeps this loading screen off the back stack.
        finish();
    }

    @Override
    protected void configureLayout() {
        layoutId = R.layout.activity_load_bga_ongoing_games;
        parentId = R.id.prepare_lobby_parent;
    }

    @Override
    protected void setupViews() {
        // A game loaded from the site is kept out of the local statistics.
        ParentPlayActivity.getBoard().setCurrentGameShouldBeIncludedInStatistics(false);
        bgaTable = (BgaTable) getIntent().getSerializableExtra(TABLE_OBJECT);
        // May be null when the intent lacks the extra; blackListFilter turns null into an empty
        // list.
        ongoingOnTurnTables = (ArrayList<BgaTable>) getIntent().getSerializableExtra(PrepareLobbyActivity.ON_TURN_INTENT_VALUE);
        // Falls back to SHOW_TIME_ALWAYS, the same value the field starts with, when no preference
        // was saved.
        setShowTimeSettings(ShowTimeSettings.findShowTimeSettingsFromSettings(getPreferences(Context.MODE_PRIVATE).getString(ShowTimeSettings.SHOW_TIME_SETTINGS, ShowTimeSettings.SHOW_TIME_ALWAYS.toString())));
        LoadBgaGameTask loadBgaGameTask = new LoadBgaGameTask(this);
        loadBgaGameTask.execute();
    }

    /**
     * Applies the expansions and tournament rule of the table.
     */
    public void setGameOptions(BgaTable bgaTable) {
        ExpansionsSettings.setIsInGame(Race.LADYBUG, bgaTable.isLadybug());
        ExpansionsSettings.setIsInGame(Race.MOSQUITO, bgaTable.isMosquito());
        ExpansionsSettings.setIsInGame(Race.PILLBUG, bgaTable.isPillbug());
        ParentPlayActivity.setTournamentRules(bgaTable.isTournamentRule());
    }

    /**
     * Loads the notation, chat, time per player and player colour of the table.
     * Returns null on success, or a result holding the error.
     */
    public class LoadBgaGameTask extends AsyncTask<Void, Void, com.jb.hive.bga.AsyncTaskResult<JSONObject>> {
        /**
         * Held to build the error dialog and to finish the screen; both uses check isFinishing
         * first.
         */
        LoadBgaGameActivity activity;

        LoadBgaGameTask(LoadBgaGameActivity activity) {
            this.activity = activity;
        }

        /**
         * Does nothing for a null table; otherwise fetches the notification history, then the chat
         * history.
         */
        private void findNotationOfStartedGame(BgaTable bgaTable) throws IOException {
            if (bgaTable == null) {
                return;
            }
            {
                JSONObject jsonResp = ConnectionUtils.get(notificationHistoryUrl(bgaTable), ConnectionHandler.msCookieManager);
                if (jsonResp != null) {
                    // The site's token ids depend on the expansions in play, so this table's
                    // options apply before its history is replayed.
                    setGameOptions(bgaTable);
                    NotificationHistoryResponse notificationHistoryResponse = NotificationHistoryResponse.parse(jsonResp);
                    bgaTable.setNotation(notificationHistoryResponse.getSerializedGame());
                    bgaTable.setOnTurn(notificationHistoryResponse.isOnTurn());
                    bgaTable.setWhitePlayer(notificationHistoryResponse.getWhitePlayer());
                    bgaTable.setDenyDrawInLastCoup(notificationHistoryResponse.isDenyDrawInLastCoup());
                    bgaTable.setDrawOfferOngoing(notificationHistoryResponse.isDrawOfferOngoing());
                    bgaTable.setChat(notificationHistoryResponse.getChat());
                }
            }

            // Chat failures of any kind are swallowed, so a table can load without these messages;
            // they are added to the activity's table, which is the same object doInBackground
            // passes in.
            try {
                JSONObject jsonResp = ConnectionUtils.get(chatHistoryUrl(bgaTable), ConnectionHandler.msCookieManager);
                // parse json.
                LoadBgaGameActivity.this.bgaTable.addChatMessages(ChatHistoryParser.getInstance().parse(jsonResp));
            } catch (Exception e) {
                // do nothing.
            }
        }

        /**
         * Reads the time per player from the game data of the table.
         */
        private void retrieveTimePerPlayer(BgaTable table) throws IOException {
            // Writes into the activity's bgaTable, the same object doInBackground passes as table;
            // a null response leaves the time unset.
            JSONObject jsonResp = ConnectionUtils.get(gameDataOnlyUrl(table), ConnectionHandler.msCookieManager);
            if (jsonResp != null) {
                bgaTable.setTimePerPlayer(GameDataOnlyParser.getInstance().findTimePerPlayer(jsonResp));
            }
        }

        private void showError(String message) {
            // A finishing activity cannot host a dialog, so the error is dropped in that case.
            if ((activity == null) || (activity.isFinishing())) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle("BGA Error")
                    .setMessage(message)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if ((activity == null) || (activity.isFinishing())) {
                                return;
                            }
                            activity.finish();
                        }
                    })
                    .show();
        }

        @Override
        protected com.jb.hive.bga.AsyncTaskResult<JSONObject> doInBackground(Void... params) {
            // History is fetched only for started tables that carry no notation yet; tables not
            // started skip straight to the time lookup.
            if (bgaTable.isStarted()) {
                if (bgaTable.getNotation() == null) {
                    try {
                        findNotationOfStartedGame(bgaTable);
                    } catch (IOException | CsrfException e) {
                        return new com.jb.hive.bga.AsyncTaskResult<JSONObject>(e);
                    }
                }
            }
            try {
                // The argument is true for real-time tables, since it negates isAsync.
                if (showTimeSettings.shouldShowTime(!bgaTable.isAsync())) {
                    retrieveTimePerPlayer(bgaTable);
                }
            } catch (IOException | CsrfException e) {
                return new com.jb.hive.bga.AsyncTaskResult<JSONObject>(e);
            }

            // The colour lookup runs only when the history did not supply the white player; any
            // exception here, not only I/O, becomes the error result.
            if (bgaTable.getWhitePlayer() == null) {
                // find the player's colour in the table page
                String tableUrl = String.format(JsonConstants.GAME_SERVER_TABLE_URL, bgaTable.getGameServer()) + bgaTable.getId();
                try {
                    Color loginPlayerColor = ConnectionUtils.findPlayerColorInPage(tableUrl, ConnectionHandler.msCookieManager, LoginActivity.getLoginName(), LoginActivity.getLoginResponse().getUser());
                    bgaTable.setWhitePlayerByColor(loginPlayerColor, LoginActivity.getLoginName());
                } catch (Exception e) {
                    return new com.jb.hive.bga.AsyncTaskResult<JSONObject>(e);//immediately jump to the OnPostExecute.
                }
            }
            // Null signals success to onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(com.jb.hive.bga.AsyncTaskResult<JSONObject> result) {
            // Runs on the UI thread, so starting the next activity or showing the dialog is
            // allowed here.
            if (result == null) {
                startBgaPlayActivity(bgaTable);
            } else {
                // Only the message of the wrapped exception is shown; the OK button then closes
                // this screen.
                showError(result.getError().getMessage());
            }
        }
    }
}
