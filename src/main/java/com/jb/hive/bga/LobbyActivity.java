/*
 * Shows the online lobby as one list built from four table lists passed in the launching intent,
 * and offers menu settings for new games and notifications. setupViews either forwards straight to
 * a game named in the intent or builds the list and its adapter. Tapping a row resumes a started
 * game, answers an invitation, or reveals the join or cancel button for the tapped table. Actions
 * that send a request or open another screen usually start another activity and finish this one,
 * so the lobby is rebuilt through refresh rather than edited in place. Rating, time limits, arena
 * mode and tournament settings are read from SharedPreferences at setup and written back when
 * toggled in the options menu.
 */
package com.jb.hive.bga;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jb.hive.android.ExpansionsActivity;
import com.jb.hive.android.LocalPlayActivity;
import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.android.SecondaryActivity;
import com.jb.hive.android.StartActivity;
import com.jb.hive.android.ToastUtils;
import com.jb.hive.android.settings.ExpansionsSettings;
import com.jb.hive.android.settings.SettingsConstant;
import com.jb.hive.bga.arena.ArenaConstants;
import com.jb.hive.bga.finishedtables.PrepareFinishedTablesActivity;
import com.jb.hive.bga.friend.ChallengeFriendsActivity;
import com.jb.hive.bga.friend.FriendsConstants;
import com.jb.hive.bga.friend.PrepareChallengeFriendsActivity;
import com.jb.hive.bga.tournament.PrepareTournamentActivity;
import com.jb.hive.bga.tournament.TournamentConstants;
import com.jb.hive.fcm.FcmSharedPreferenceManager;
import com.jb.hiveandroid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;

public class LobbyActivity extends SecondaryActivity {
    /**
     * Intent extra key holding a BgaTable; when it is present, setupViews opens that game at once
     * and never builds the lobby views.
     */
    public static final String NEXT_TABLE_INTENT_VALUE = "nextTableFromIntent";
    /**
     * Extra set to true on the ExpansionsActivity intent started from this menu.
     */
    public static final String CALLED_BY_LOBBY_ACTIVITY = "calledByLobbyActivity";

    /**
     * Default turn-based limit code, which findMenuIdForTurnBasedTimeLimit maps to the
     * two_moves_per_day menu item.
     */
    public static final String DEFAULT_TURN_BASED_TIME_LIMIT = "15";
    /**
     * Topic name shared by subscribeToTournamentTopic and unsubscribeToTournamentTopic, so both
     * act on the same topic.
     */
    public static final String TOURNAMENT_TOPIC = "tournament";

    /**
     * Default real-time limit code, which findMenuIdForRealTimeTimeLimit maps to the normal_speed
     * menu item.
     */
    private static final String DEFAULT_REAL_TIME_TIME_LIMIT = "1";

    /**
     * Concatenation of the four incoming lists in display order. Adapter positions index straight
     * into it, so it must hold the same tables in the same order as the array given to the
     * adapter.
     */
    private final List<BgaTable> bgaTables = new ArrayList<>();
    private final boolean onPauseWasCalled;
    private ListView mListView;
    private View mProgressView;
    private Button cancelButton;
    private Button createAsyncTableButton;
    protected Button challengeAFriendButton;
    private Button joinButton;
    /**
     * These four lists are overwritten in setupViews by the lists read from the intent, so the
     * empty lists created here are not what the lobby shows.
     */
    private ArrayList<BgaTable> tablesForMatchMakingOngoing = new ArrayList<>();
    private ArrayList<BgaTable> ongoingOnTurnTables = new ArrayList<>();
    private ArrayList<BgaTable> ongoingNotOnTurnTables = new ArrayList<>();
    private ArrayList<BgaTable> openTables = new ArrayList<>();

    /**
     * Table picked by the last row tap, or null when nothing or the empty-lobby row was tapped;
     * joinSelectedTable(View) and quitTable read it.
     */
    private BgaTable selectedTable;
    /**
     * Row index that getView highlights; -1 means no row is highlighted.
     */
    private int selectedPosition = -1;
    private Activity activity;

    private boolean eloRating = true;
    private boolean arenaMode = false;
    /**
     * Both limits hold string codes, and each must be one that the matching findMenuId method
     * accepts, or onPrepareOptionsMenu throws when the menu is drawn.
     */
    private String turnBasedTimeLimit = DEFAULT_TURN_BASED_TIME_LIMIT;
    private String realTimeTimeLimit = "15";

    /**
     * Mirrors the tournament-topic flag persisted in the lobby's preference file; it is set only
     * inside the FCM completion callbacks and read when toggling and drawing the menu.
     */
    private boolean registeredToTournamentTopic;

    public LobbyActivity() {
        onPauseWasCalled = false;
    }

    /**
     * Sends a GET whose URL ends with the table id; AsyncHttpGet, which receives this activity,
     * handles the reply.
     */
    private void acceptGameStart(String tableId) {
        AsyncHttpGet task = new AsyncHttpGet(LobbyActivity.this);
        task.execute(JsonConstants.ACCEPT_GAME_START_URL + tableId);
    }

    /**
     * Inverse of the real-time cases in onOptionsItemSelected: "0" gives fast_speed, "1"
     * normal_speed, "2" slow_speed. Any other string throws IllegalArgumentException, and the
     * throw happens inside onPrepareOptionsMenu.
     */
    private int findMenuIdForRealTimeTimeLimit(String realTimeTimeLimit) {
        switch (realTimeTimeLimit) {
            case "0":
                return R.id.fast_speed;
            case "1":
                return R.id.normal_speed;
            case "2":
                return R.id.slow_speed;
            default:
                throw new IllegalArgumentException("Invalid real-time time limit:" + realTimeTimeLimit);
        }
    }

    /**
     * Inverse of the turn-based cases in onOptionsItemSelected; for example "17" gives
     * one_move_per_day and "20" gives no_time_limit. Any code not listed throws
     * IllegalArgumentException while the menu is prepared.
     */
    private int findMenuIdForTurnBasedTimeLimit(String turnBasedTimeLimit) {
        switch (turnBasedTimeLimit) {
            case "13":
                return R.id.four_moves_per_day;
            case "14":
                return R.id.three_moves_per_day;
            case "15":
                return R.id.two_moves_per_day;
            case "17":
                return R.id.one_move_per_day;
            case "19":
                return R.id.one_move_per_2_days;
            case "20":
                return R.id.no_time_limit;
            default:
                throw new IllegalArgumentException("Invalid turn-based time limit:" + turnBasedTimeLimit);
        }
    }

    /**
     * Asks the player to accept or decline an invitation to this table. Accepting joins through
     * AsyncJoinTable. Declining sends the refusal with the table id and then reloads the lobby at
     * once, without waiting for the reply. The negative button shows the decline label instead of
     * the platform "no".
     */
    private void handleInvitationReceived(final BgaTable table) {
        DialogInterface.OnClickListener poc = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                joinSelectedTable(table);
            }

        };

        DialogInterface.OnClickListener noc = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                AsyncHttpGet task = new AsyncHttpGet(LobbyActivity.this);
                task.execute(FriendsConstants.REFUSE_INVITATION + table.getId());
                refresh();
            }

        };
        requestConfirmation(String.format(getResources().getString(R.string.invited), table.getOpponentName()), poc, noc, R.string.decline);
    }

    /**
     * Reads three preference stores: the activity's own getPreferences file for rating and limits,
     * a file named after this class for the tournament topic and arena mode, and
     * ParentPlayActivity's file for tournament rules. The rules flag is stored as a string, so
     * parseBoolean reads any value other than "true", ignoring case, as false.
     */
    private void initializeSavedConfiguration() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        eloRating = settings.getBoolean(SettingsConstant.ELO_RATING, true);
        turnBasedTimeLimit = settings.getString(SettingsConstant.TURN_BASED_TIME_LIMIT, DEFAULT_TURN_BASED_TIME_LIMIT);
        realTimeTimeLimit = settings.getString(SettingsConstant.REAL_TIME_TIME_LIMIT, DEFAULT_REAL_TIME_TIME_LIMIT);

        SharedPreferences lobbySettings = getSharedPreferences(LobbyActivity.class.getCanonicalName(), MODE_PRIVATE);
        // On the first run the key is absent, so the app subscribes without a toast.
        // registeredToTournamentTopic stays false until the completion callback sets it and writes
        // the key, after which this branch is no longer taken.
        if (!lobbySettings.contains(SettingsConstant.TOURNAMENT_TOPIC)) {
            subscribeToTournamentTopic(true);
        } else {
            registeredToTournamentTopic = lobbySettings.getBoolean(SettingsConstant.TOURNAMENT_TOPIC, false);
        }

        arenaMode = lobbySettings.getBoolean(SettingsConstant.ARENA_MODE, false);

        ParentPlayActivity.setTournamentRules(Boolean.parseBoolean(getSharedPreferences(ParentPlayActivity.class.getSimpleName(), MODE_PRIVATE).getString(SettingsConstant.TOURNAMENT_RULES, "false")));
    }

    /**
     * Prompts for a table number and loads the notation of that archived table. The field starts
     * filled and fully selected, so typing replaces its content. Pasted text such as a link is
     * reduced by extractTableId, and text with no run of 4 to 10 digits is ignored without any
     * message.
     */
    private void loadOneBgaGame() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Give the table number");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText("160054385", TextView.BufferType.EDITABLE);
        input.setSelectAllOnFocus(true);
        dialog.setView(input);
        dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String tableId = input.getText().toString();
                tableId = extractTableId(tableId);
                if (tableId != null) {
                    new AsyncGetNotationForArchivedTables(LobbyActivity.this, tableId).execute();
                }
            }
        });
        dialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        Dialog alertDialog = dialog.create();
        // The window exists only after create(), so the keyboard mode is set between create and
        // show to open the keyboard as soon as the dialog appears.
        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();
    }

    /**
     * Used when the tapped table is waiting on the opponent, so the lobby offers neither joining
     * nor cancelling for it.
     */
    private void makeCancelAndJoinButtonsInvisible() {
        cancelButton.setVisibility(View.GONE);
        joinButton.setVisibility(View.GONE);
    }

    /**
     * Two-listener form: noc is null, so the negative button only dismisses the dialog.
     */
    private void requestConfirmation(String message, DialogInterface.OnClickListener poc) {
        requestConfirmation(message, poc, null);
    }

    /**
     * Resuming leaves the lobby, because startLoadBgaGameActivity finishes this activity.
     */
    private void resumeOngoingGame(BgaTable table) {
        startLoadBgaGameActivity(table);
    }

    /**
     * The title shows the rank from the intent's WorldRankingResponse, converted by
     * Player.toEloRating, and the subtitle appears only when a world rank is present. If the extra
     * is missing or of another type, instanceof is false and the action bar keeps its defaults.
     */
    private void setActionbarTitleAndSubtitle() {
        Object eloRatingObject = getIntent().getSerializableExtra(PrepareLobbyActivity.WORLD_RANKING_RESPONSE_INTENT_VALUE);
        if (eloRatingObject instanceof WorldRankingResponse) {
            WorldRankingResponse eloRatingResponse = ((WorldRankingResponse) (eloRatingObject));
            getSupportActionBar().setTitle(String.format(getResources().getString(R.string.elo_display), Player.toEloRating(eloRatingResponse.getRank())));
            String worldRanking = eloRatingResponse.getWorldRank();
            if (worldRanking != null) {
                getSupportActionBar().setSubtitle(String.format(getResources().getString(R.string.world_ranking_display), worldRanking));
            }
        }
    }

    /**
     * Cases: with no selection both buttons are hidden; on the player's own table only cancel is
     * shown; on another table join is shown unless the pending flag is set, and cancel is hidden.
     */
    private void setCancelAndJoinButtonsVisibility(boolean isSelectedTableSelected, boolean isSelectedTableRepresentingLoginPlayerGame, boolean isSelectedTablePendingMyApproval) {
        if (!isSelectedTableSelected) {
            cancelButton.setVisibility(View.GONE);
            joinButton.setVisibility(View.GONE);
        } else {
            if (isSelectedTableRepresentingLoginPlayerGame) {
                cancelButton.setVisibility(View.VISIBLE);
                joinButton.setVisibility(View.GONE);
            } else {
                joinButton.setVisibility(isSelectedTablePendingMyApproval ? View.GONE : View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With true, the list and the create and challenge buttons are shown, and join and cancel stay
     * hidden until a row is tapped. With false, the progress view and the cancel button replace
     * the list.
     */
    private void setListTableVisible(boolean show) {
        if (show) {
            mProgressView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            joinButton.setVisibility(View.GONE);
            createAsyncTableButton.setVisibility(View.VISIBLE);
            challengeAFriendButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        } else {
            mProgressView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            createAsyncTableButton.setVisibility(View.GONE);
            challengeAFriendButton.setVisibility(View.GONE);
            joinButton.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the table together with the on-turn list to LoadBgaGameActivity. It then finishes the
     * lobby, so pressing back does not return to the old list.
     */
    private void startLoadBgaGameActivity(BgaTable table) {
        Intent loadTable = new Intent(LobbyActivity.this, LoadBgaGameActivity.class);
        loadTable.putExtra(LoadBgaGameActivity.TABLE_OBJECT, table);
        loadTable.putExtra(PrepareLobbyActivity.ON_TURN_INTENT_VALUE, ongoingOnTurnTables);
        startActivity(loadTable);
        finish();
    }

    /**
     * Returns the first run of 4 to 10 digits. For example, "…table=123456" gives "123456", "12"
     * gives null, and a 14-digit run yields only its first ten digits because the quantifier stops
     * at ten.
     */
    static String extractTableId(String tableId) {
        final Pattern tablePattern = Pattern.compile("\\d{4,10}");
        Matcher matcher = tablePattern.matcher(tableId);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return null;
    }

    /**
     * Opens the friend-challenge flow with rating forced off, the real-challenge flag true and the
     * turn-based limit, then finishes the lobby. The view_friends_games menu item differs: it
     * passes the current rating and a false flag, and it keeps the lobby open.
     */
    public void challengeAFriend(View view) {
        Intent challengeFriends = new Intent(LobbyActivity.this, PrepareChallengeFriendsActivity.class);
        challengeFriends.putExtra(CreateTableActivity.ELO_RATING_INTENT_VALUE, false);
        challengeFriends.putExtra(CreateTableActivity.TIME_LIMIT_INTENT_VALUE, turnBasedTimeLimit);
        challengeFriends.putExtra(ChallengeFriendsActivity.REAL_CHALLENGE_ACTIVITY_INTENT_VALUE, true);
        startActivity(challengeFriends);
        finish();
    }

    /**
     * Both create handlers take a View, matching the signature Android uses for onClick handlers.
     * Only the positive button of the confirmation goes on to create the table.
     */
    public void createNewAsyncTable(View view) {
        DialogInterface.OnClickListener poc = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startAsyncTableCreation();
            }
        };
        requestConfirmation(getResources().getString(R.string.start_confirmation), poc);
    }

    public void createNewRealtimeTable(View view) {
        DialogInterface.OnClickListener poc = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                createNewRealtimeTable();
            }
        };
        requestConfirmation(getResources().getString(R.string.start_confirmation), poc);
    }

    @Override
    protected void configureLayout() {
        layoutId = R.layout.activity_lobby;
        parentId = R.id.lobby_parent;
        menuId = R.menu.lobbymenu;
        toolbarId = R.id.lobby_toolbar;
    }

    @Override
    protected void setupViews() {
        // Settings load first, so the time-limit fields hold valid codes before the menu can be
        // prepared.
        initializeSavedConfiguration();
        @SuppressWarnings("unchecked")
        ArrayList<BgaTable> tempOnTurnTables = (ArrayList<BgaTable>) getIntent().getSerializableExtra(PrepareLobbyActivity.ON_TURN_INTENT_VALUE);
        ongoingOnTurnTables = tempOnTurnTables;

        BgaTable nextTable = (BgaTable) getIntent().getSerializableExtra(NEXT_TABLE_INTENT_VALUE);

        // When a next table is given, no views are looked up and the activity finishes inside
        // resumeOngoingGame.
        if (nextTable != null) {
            resumeOngoingGame(nextTable);
        } else {
            setActionbarTitleAndSubtitle();
            activity = this;

            // With no login response held, the activity finishes before any view or list is
            // touched.
            if (LoginActivity.getLoginResponse() == null) {
                finish();
                return;
            }

            joinButton = findViewById(R.id.join_button);
            createAsyncTableButton = findViewById(R.id.create_async_table_button);
            challengeAFriendButton = findViewById(R.id.challenge_a_friend);
            cancelButton = findViewById(R.id.quit_table_button);
            cancelButton.setVisibility(View.GONE);
            mListView = (ListView) findViewById(R.id.open_table_list_view);
            mProgressView = findViewById(R.id.confirm_progress);

            @SuppressWarnings("unchecked")
            ArrayList<BgaTable> tmpMatchMakingTables = (ArrayList<BgaTable>) getIntent().getSerializableExtra(PrepareLobbyActivity.MATCHMAKING_INTENT_VALUE);
            tablesForMatchMakingOngoing = tmpMatchMakingTables;

            @SuppressWarnings("unchecked")
            ArrayList<BgaTable> tmpOngoingNotOnTurnTables = (ArrayList<BgaTable>) getIntent().getSerializableExtra(PrepareLobbyActivity.NOT_ON_TURN_INTENT_VALUE);
            ongoingNotOnTurnTables = tmpOngoingNotOnTurnTables;

            @SuppressWarnings("unchecked")
            ArrayList<BgaTable> tmpOpenTables = (ArrayList<BgaTable>) getIntent().getSerializableExtra(PrepareLobbyActivity.OPEN_INTENT_VALUE);
            openTables = tmpOpenTables;
            // The lists are appended in this order: matchmaking, on-turn, not-on-turn, open. This
            // is both the row order and the indexing used by the click handler. All four extras
            // must be present, since addAll throws on null.
            bgaTables.addAll(tablesForMatchMakingOngoing);
            bgaTables.addAll(ongoingOnTurnTables);
            bgaTables.addAll(ongoingNotOnTurnTables);
            bgaTables.addAll(openTables);

            // Retrieve persisted state of Expansions.
            ExpansionsSettings.initializeSavedConfiguration(getSharedPreferences(LocalPlayActivity.class.getSimpleName(), MODE_PRIVATE));

            // bgaTables is final and never null. An empty lobby gets an array with one null slot,
            // so the list still shows a single row, which getView fills with the no-open-tables
            // message.
            Object gameObject[] = bgaTables != null && !bgaTables.isEmpty() ? bgaTables.toArray() : new Object[1];
            final ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, gameObject) {
                @NonNull
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = getLayoutInflater().inflate(R.layout.bga_table_for_lobby, null, true);
                    // The tapped row is drawn sky blue; notifyDataSetChanged in the click handler
                    // redraws every row so the highlight moves.
                    if (position == selectedPosition) {

                        view.setBackgroundColor(Color.rgb(0, 191, 255));
                    } else {
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                    TextView description = (TextView) view.findViewById(R.id.bga_table_description);
                    if (bgaTables.isEmpty()) {
                        // Hide the expansion views when there are no tables to display.
                        view.findViewById(R.id.expansions_lobby).setVisibility(View.GONE);
                        description.setText(getString(R.string.no_open_tables));
                        return view;
                    }
                    BgaTable table = bgaTables.get(position);

                    TextView header = (TextView) view.findViewById(R.id.bga_table_header);
                    // Header colours: red when over time, light green for a real-time game or when
                    // it is the player's turn, dark green for an async game waiting on the
                    // opponent, and pale green for an invitation awaiting the player. Other
                    // unstarted tables keep the layout's default.
                    if (table.isStarted()) {
                        if (table.isOverTime()) {
                            header.setBackgroundColor(Color.rgb(255, 0, 0));
                        } else {
                            if (!table.isAsync() || table.isOnTurn()) {
                                header.setBackgroundColor(Color.rgb(178, 255, 102));
                            } else {
                                header.setBackgroundColor(Color.rgb(76, 153, 0));
                            }
                        }
                    } else if (table.isPendingMyApproval()) {
                        header.setBackgroundColor(Color.rgb(229, 255, 204));
                    }
                    HtmlUtils.setHtmlToTextView(header, table.getStatusText(getResources()));

                    HtmlUtils.setHtmlToTextView(description, table.buildGameDescription(getResources()));
                    // Each bug-expansion icon is shown only for the expansions this table uses.
                    // Tables without the bug expansion hide the whole icon group instead.
                    if (table.hasBugExpansion()) {
                        view.findViewById(R.id.ladybug_lobby).setVisibility(booleanToVisibility(table.isLadybug()));
                        view.findViewById(R.id.mosquito_lobby).setVisibility(booleanToVisibility(table.isMosquito()));
                        view.findViewById(R.id.pillbug_lobby).setVisibility(booleanToVisibility(table.isPillbug()));
                    } else {
                        // Hide the expansion views if they aren't useful.
                        view.findViewById(R.id.expansions_lobby).setVisibility(View.GONE);
                    }
                    return view;
                }
            };
            mListView.setAdapter(adapter);
            // Routes a tap: started tables resume, tables awaiting the player's approval open the
            // invitation dialog, and tables awaiting the opponent hide both buttons. Every other
            // tap sets the join and cancel buttons and redraws the highlight.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedPosition = position;
                    boolean isSelectedTableSelected = false;
                    boolean isSelectedTableRepresentingLoginPlayerGame = false;
                    boolean isSelectedTablePendingMyApproval = false;

                    // Tapping the empty-lobby row gives position 0 with an empty list, so it falls
                    // to the else branch and clears the selection.
                    if (selectedPosition >= 0 && !bgaTables.isEmpty()) {
                        selectedTable = bgaTables.get(selectedPosition);
                        isSelectedTableSelected = true;

                        // Resuming finishes the lobby, so it returns without changing buttons or
                        // the highlight.
                        if (selectedTable.isStarted()) {
                            resumeOngoingGame(selectedTable);
                            return;
                        }
                        ApprovalType approvalType = selectedTable.getApprovalType();
                        if (ApprovalType.PENDING_MY_APPROVAL == approvalType) {
                            handleInvitationReceived(selectedTable);
                            return;
                        } else if (ApprovalType.PENDING_OPPONENT == approvalType) {
                            makeCancelAndJoinButtonsInvisible();
                            return;
                        }
                        isSelectedTableRepresentingLoginPlayerGame = selectedTable.isLoginPlayerInGame();
                        // isStarted() is already known false here, since started tables returned
                        // above. The flag therefore reduces to: the player's own table that is
                        // either real-time or an arena table waiting for an opponent.
                        isSelectedTablePendingMyApproval = isSelectedTableRepresentingLoginPlayerGame && !selectedTable.isStarted()
                                && (!selectedTable.isAsync() || selectedTable.isArenaWaitingForOpponent());
                    } else {
                        selectedTable = null;
                    }
                    setCancelAndJoinButtonsVisibility(isSelectedTableSelected, isSelectedTableRepresentingLoginPlayerGame, isSelectedTablePendingMyApproval);
                    adapter.notifyDataSetChanged();
                }
            });
            setListTableVisible(true);
        }
    }

    /**
     * Boolean.TRUE.equals treats a null result as failure. The requested notification state is
     * stored whether or not sending succeeded; only the toast text differs. invalidateOptionsMenu
     * then refreshes the check mark.
     */
    public void handleSubscriptionResult(Boolean tokenHasBeenSend, boolean activateNotifications) {
        String settingsChangeToast;
        if (Boolean.TRUE.equals(tokenHasBeenSend)) {
            settingsChangeToast = getString(R.string.settings_changed_successfuly);
        } else {
            settingsChangeToast = getString(R.string.settings_changed_error);
        }
        ToastUtils.longToast(getApplicationContext(), settingsChangeToast);
        FcmSharedPreferenceManager.setPushNotificationActivation(getApplicationContext(), activateNotifications);
        invalidateOptionsMenu();
    }

    /**
     * Uses whatever table the last row tap selected; the overload returns quietly when it is null.
     */
    public void joinSelectedTable(View view) {
        joinSelectedTable(selectedTable);
    }

    /**
     * Each item either acts at once or records a new time-limit code that is persisted after the
     * switch. Items that return early skip invalidateOptionsMenu. Items that break fall through to
     * it, which reruns onPrepareOptionsMenu to update the check marks.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String turnBasedTimeLimitPreference = null;
        String realTimeTimeLimitPreference = null;
        switch (item.getItemId()) {
            case R.id.refresh_lobby:
                // refresh finishes the activity, yet this case still breaks and reaches
                // invalidateOptionsMenu below.
                refresh();
                break;
            case R.id.view_one_bga_game:
                loadOneBgaGame();
                return true;
            case R.id.view_arena_ranking:
                String leaderboardUrl = ArenaConstants.ARENA_RANKING_URL;
                // addUsageTracker rewrites the URL before it opens in an external viewer; the FAQ
                // and email-settings items do the same.
                leaderboardUrl = ConnectionUtils.addUsageTracker(leaderboardUrl);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(leaderboardUrl)));
                return true;
            case R.id.view_arena_faq:
                String faqUrl = ArenaConstants.ARENA_FAQ_URL;
                faqUrl = ConnectionUtils.addUsageTracker(faqUrl);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(faqUrl)));
                return true;
            case R.id.finished_tournaments:
                Intent finishedTournaments = new Intent(LobbyActivity.this, PrepareTournamentActivity.class);
                finishedTournaments.putExtra(PrepareTournamentActivity.TOURNAMENT_URL_INTENT_VALUE, TournamentConstants.FINISHED_TOURNAMENT_URL);
                startActivity(finishedTournaments);
                finish();
                return true;
            case R.id.ongoing_tournaments:
                Intent ongoingTournaments = new Intent(LobbyActivity.this, PrepareTournamentActivity.class);
                ongoingTournaments.putExtra(PrepareTournamentActivity.TOURNAMENT_URL_INTENT_VALUE, TournamentConstants.ONGOING_TOURNAMENT_URL);
                startActivity(ongoingTournaments);
                finish();
                return true;
            case R.id.upcoming_tournaments:
                Intent upcomingTournaments = new Intent(LobbyActivity.this, PrepareTournamentActivity.class);
                upcomingTournaments.putExtra(PrepareTournamentActivity.TOURNAMENT_URL_INTENT_VALUE, TournamentConstants.UPCOMING_TOURNAMENT_URL);
                startActivity(upcomingTournaments);
                finish();
                return true;
            case R.id.unsubscribe_turn_based_email:
                // The unsubscribe request is fire-and-forget here; AsyncUnsubscribeTurnBasedEmails
                // receives this activity to handle the reply.
                AsyncHttpGet unsubscribeMailsTask = new AsyncUnsubscribeTurnBasedEmails(this);
                unsubscribeMailsTask.execute(JsonConstants.UNREGISTER_TURN_BASED_EMAIL_URL);
                break;
            case R.id.view_friends_games:
                Intent challengeFriends = new Intent(LobbyActivity.this, PrepareChallengeFriendsActivity.class);
                challengeFriends.putExtra(CreateTableActivity.ELO_RATING_INTENT_VALUE, eloRating);
                challengeFriends.putExtra(CreateTableActivity.TIME_LIMIT_INTENT_VALUE, turnBasedTimeLimit);
                challengeFriends.putExtra(ChallengeFriendsActivity.REAL_CHALLENGE_ACTIVITY_INTENT_VALUE, false);
                startActivity(challengeFriends);
                return true;
            case R.id.view_finished_games:
                startActivity(new Intent(this, PrepareFinishedTablesActivity.class));
                finish();
                return true;
            case R.id.main_menu_from_lobby:
                startActivity(new Intent(this, StartActivity.class));
                finish();
                return true;
            case R.id.login_from_lobby:
                Intent login = new Intent(this, LoginActivity.class);
                login.putExtra(LoginActivity.AUTO_LOGIN_INTENT_VALUE, false);
                startActivity(login);
                finish();
                return true;
            case R.id.elo_rating:
                // Toggled in memory and persisted at once. It is then passed to
                // CreateTableActivity and the friend-challenge flow for later tables.
                eloRating = !eloRating;
                // Store ELO rating in preferences.
                SharedPreferences preferences = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(SettingsConstant.ELO_RATING, eloRating);
                editor.apply();
                break;
            case R.id.push_notification_activated:
                // Login and password come from LoginActivity's preference file and are null if
                // never saved. The request asks for the opposite of the current notification
                // state, and the task receives this activity.
                SharedPreferences loginSettings = getSharedPreferences(LoginActivity.class.getCanonicalName(), MODE_PRIVATE);
                String savedLogin = loginSettings.getString(SettingsConstant.LOGIN, null);
                String password = loginSettings.getString(SettingsConstant.PASSWORD, null);
                boolean activateNotifications = !FcmSharedPreferenceManager.isPushNoficationActived(getApplicationContext());
                AsyncSubscribingTask subscription = new AsyncSubscribingTask(savedLogin, password, FcmSharedPreferenceManager.getDeviceToken(getApplicationContext()), activateNotifications, this);
                subscription.execute();
                break;
            case R.id.tournament_notification_activated:
                // The choice follows the local flag, not a query to FCM, so the flag and the topic
                // stay in step only through the completion callbacks.
                if (registeredToTournamentTopic) {
                    unsubscribeToTournamentTopic();
                } else {
                    subscribeToTournamentTopic();
                }
                break;
            case R.id.one_move_per_2_days:
                // Picking one_move_per_2_days stores "19", which findMenuIdForTurnBasedTimeLimit
                // maps back to the same item, so the check mark follows the choice.
                turnBasedTimeLimitPreference = "19";
                break;
            case R.id.two_moves_per_day:
                turnBasedTimeLimitPreference = "15";
                break;
            case R.id.three_moves_per_day:
                turnBasedTimeLimitPreference = "14";
                break;
            case R.id.one_move_per_day:
                turnBasedTimeLimitPreference = "17";
                break;
            case R.id.four_moves_per_day:
                turnBasedTimeLimitPreference = "13";
                break;
            case R.id.no_time_limit:
                turnBasedTimeLimitPreference = "20";
                break;
            case R.id.fast_speed:
                realTimeTimeLimitPreference = "0";
                break;
            case R.id.normal_speed:
                realTimeTimeLimitPreference = "1";
                break;
            case R.id.slow_speed:
                realTimeTimeLimitPreference = "2";
                break;
            case R.id.tournament_rules_for_new_game:
                // The static flag is flipped first, then persisted as a string in
                // ParentPlayActivity's file, the same store initializeSavedConfiguration reads.
                ParentPlayActivity.invertTournamentRules();
                SharedPreferences tournamentSettings = getSharedPreferences(ParentPlayActivity.class.getSimpleName(), MODE_PRIVATE);
                SharedPreferences.Editor tournamentSettingsEditor = tournamentSettings.edit();
                tournamentSettingsEditor.putString(SettingsConstant.TOURNAMENT_RULES, Boolean.toString(ParentPlayActivity.isTournamentRules()));
                tournamentSettingsEditor.apply();
                break;
            case R.id.arena_mode:
                // Persisted before refresh, because refresh finishes this activity and the rebuilt
                // lobby reads arena mode back from the same file.
                arenaMode = !arenaMode;
                SharedPreferences lobbySettings = getSharedPreferences(LobbyActivity.class.getCanonicalName(), MODE_PRIVATE);
                SharedPreferences.Editor lobbySettingsEditor = lobbySettings.edit();
                lobbySettingsEditor.putBoolean(SettingsConstant.ARENA_MODE, arenaMode);
                lobbySettingsEditor.apply();
                refresh();
                break;
            case R.id.expansions_for_new_game:
                final Intent expansions = new Intent(this, ExpansionsActivity.class);
                expansions.putExtra(CALLED_BY_LOBBY_ACTIVITY, true);
                startActivity(expansions);
                break;
            case R.id.email_bga_settings:
                String settingURL = JsonConstants.EMAIL_GLOBAL_PREFERENCES_URL;
                settingURL = ConnectionUtils.addUsageTracker(settingURL);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(settingURL)));
                break;
        }

        // The field and the preference change together. apply() writes asynchronously, but the
        // field already holds the new value for onPrepareOptionsMenu.
        if (turnBasedTimeLimitPreference != null) {
            // Store possible changes in time limit.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(SettingsConstant.TURN_BASED_TIME_LIMIT, turnBasedTimeLimitPreference);
            turnBasedTimeLimit = turnBasedTimeLimitPreference;
            editor.apply();
        }

        if (realTimeTimeLimitPreference != null) {
            // Store possible changes in time limit.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(SettingsConstant.REAL_TIME_TIME_LIMIT, realTimeTimeLimitPreference);
            realTimeTimeLimit = realTimeTimeLimitPreference;
            editor.apply();
        }
        invalidateOptionsMenu();
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Check marks reflect the current fields and flags. Both time-limit lookups throw for an
        // unknown code, and the real-time speed group is always hidden.
        menu.findItem(R.id.view_friends_games).setVisible(true);
        menu.findItem(R.id.tournament_rules_for_new_game).setChecked(ParentPlayActivity.isTournamentRules());
        menu.findItem(R.id.elo_rating).setChecked(eloRating);
        menu.findItem(R.id.arena_mode).setChecked(arenaMode);
        menu.findItem(R.id.push_notification_activated).setChecked(FcmSharedPreferenceManager.isPushNoficationActived(getApplicationContext()));
        menu.findItem(R.id.tournament_notification_activated).setChecked(registeredToTournamentTopic);
        menu.findItem(findMenuIdForTurnBasedTimeLimit(this.turnBasedTimeLimit)).setChecked(true);
        menu.findItem(findMenuIdForRealTimeTimeLimit(this.realTimeTimeLimit)).setChecked(true);
        menu.findItem(R.id.real_time_speed).setVisible(false);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * An arena table waiting for an opponent is cancelled through the matchmaking URL, which
     * carries no table id; any other table is quit by id. refresh runs right after execute,
     * without waiting for the reply.
     */
    public void quitTable(View view) {
        if (selectedTable == null) { // No table is selected at all.
            return;
        }
        if (selectedTable.isArenaWaitingForOpponent()) {
            AsyncHttpGet cancelTask = new AsyncHttpGet(LobbyActivity.this);
            cancelTask.execute(ArenaConstants.CANCEL_MATCHMAKING_TURNBASED_ARENA_MODE);
        } else {
            AsyncHttpGet quitTask = new AsyncHttpGet(LobbyActivity.this);
            quitTask.execute(JsonConstants.QUIT_TABLE_URL + selectedTable.getId());
        }
        refresh();
    }

    /**
     * Reloads the lobby by starting PrepareLobbyActivity and finishing this one. Lobby actions end
     * here instead of editing the list in place.
     */
    public void refresh() {
        startActivity(new Intent(this, PrepareLobbyActivity.class));
        finish();
    }

    /**
     * The menu path is not silent, so the player sees a success or error toast.
     */
    public void subscribeToTournamentTopic() {
        subscribeToTournamentTopic(false);
    }

    /**
     * Turn-based creation: REAL_TIME is false and the turn-based limit code is passed. The lobby
     * finishes once CreateTableActivity starts.
     */
    protected void startAsyncTableCreation() {
        final Intent startTable = new Intent(this, CreateTableActivity.class);
        startTable.putExtra(CreateTableActivity.ELO_RATING_INTENT_VALUE, eloRating);
        startTable.putExtra(CreateTableActivity.REAL_TIME_INTENT_VALUE, false);
        startTable.putExtra(CreateTableActivity.TIME_LIMIT_INTENT_VALUE, turnBasedTimeLimit);
        startActivity(startTable);
        finish();
    }

    /**
     * When the task completes, the flag and preference become false whether or not it succeeded;
     * only the toast differs. The callback runs after onOptionsItemSelected has already returned.
     */
    public void unsubscribeToTournamentTopic() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(TOURNAMENT_TOPIC)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String settingsChangeToast = getString(R.string.settings_changed_successfuly);
                        if (!task.isSuccessful()) {
                            settingsChangeToast = getString(R.string.settings_changed_error);
                        }
                        SharedPreferences settings = getSharedPreferences(LobbyActivity.class.getCanonicalName(), MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean(SettingsConstant.TOURNAMENT_TOPIC, false);
                        registeredToTournamentTopic = false;
                        editor.apply();
                        ToastUtils.longToast(getApplicationContext(), settingsChangeToast);
                    }
                });
    }

    /**
     * Returns quietly when nothing is selected. Otherwise AsyncJoinTable, given this activity,
     * sends the join URL ending with the table id.
     */
    private void joinSelectedTable(BgaTable selectedTable) {
        if (selectedTable == null) { // No table is selected at all.
            return;
        }
        String tableId = selectedTable.getId();
        AsyncTask<String, Void, AsyncTaskResult<JSONObject>> confirmTask = new AsyncJoinTable(this);
        confirmTask.execute(JsonConstants.JOIN_TABLE_URL + tableId);
    }

    /**
     * Three-listener form: the dialog is cancelable and the negative button uses the platform "no"
     * label.
     */
    private void requestConfirmation(String message, DialogInterface.OnClickListener poc, DialogInterface.OnClickListener noc) {
        requestConfirmation(message, poc, noc, true, null);
    }

    /**
     * silent suppresses only the toast. As with unsubscribing, the flag and preference become true
     * even when the task fails.
     */
    public void subscribeToTournamentTopic(final boolean silent) {
        FirebaseMessaging.getInstance().subscribeToTopic(TOURNAMENT_TOPIC)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String settingsChangeToast = getString(R.string.settings_changed_successfuly);
                        if (!task.isSuccessful()) {
                            settingsChangeToast = getString(R.string.settings_changed_error);
                        }
                        SharedPreferences settings = getSharedPreferences(LobbyActivity.class.getCanonicalName(), MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean(SettingsConstant.TOURNAMENT_TOPIC, true);
                        registeredToTournamentTopic = true;
                        editor.apply();
                        if (!silent) {
                            ToastUtils.longToast(getApplicationContext(), settingsChangeToast);
                        }
                    }
                });
    }

    /**
     * Real-time counterpart of startAsyncTableCreation: REAL_TIME is true and the real-time limit
     * code is passed instead of the turn-based one.
     */
    private void createNewRealtimeTable() {
        final Intent startTable = new Intent(this, CreateTableActivity.class);
        startTable.putExtra(CreateTableActivity.ELO_RATING_INTENT_VALUE, eloRating);
        startTable.putExtra(CreateTableActivity.REAL_TIME_INTENT_VALUE, true);
        startTable.putExtra(CreateTableActivity.TIME_LIMIT_INTENT_VALUE, realTimeTimeLimit);
        startActivity(startTable);
        finish();
    }

    /**
     * Four-argument form: cancelable, with a custom label resource for the negative button.
     */
    private void requestConfirmation(String message, DialogInterface.OnClickListener poc, DialogInterface.OnClickListener noc, Integer negativeNo) {
        requestConfirmation(message, poc, noc, true, negativeNo);
    }

    /**
     * A cancelable dialog closes on back or an outside tap without calling either listener. A
     * null resId falls back to the platform "no" label, and a null noc just dismisses.
     */
    private void requestConfirmation(String message, DialogInterface.OnClickListener poc, DialogInterface.OnClickListener noc, boolean cancelable, Integer resId) {
        resId = resId == null ? android.R.string.no : resId;
        AlertDialog.Builder alert = new AlertDialog.Builder(this)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.accept, poc)
                .setNegativeButton(resId, noc);
        alert.setCancelable(cancelable);
        alert.show();
    }

    /**
     * INVISIBLE keeps the icon's layout space, unlike GONE, so the icons still shown keep their
     * positions.
     */
    private static int booleanToVisibility(boolean display) {
        return display ? View.VISIBLE : View.INVISIBLE;
    }
}
