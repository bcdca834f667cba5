/*
 * Constants only: JSON keys read from the site's responses, values compared against fields of
 * those responses, and request URLs. URLs containing %1$s take the game server name through
 * String.format, and many end in "table=" or "id=" so the table id is appended after formatting,
 * as LoadBgaGameActivity does with GAME_SERVER_TABLE_URL and NOTIFICATION_HISTORY_URL. Interface
 * fields are implicitly public, static and final, so every constant here is shared by any class
 * that references it.
 */
package com.jb.hive.bga;

public interface JsonConstants {

    /**
     * Searched as a plain substring of page lines by GlobalUserInfosParser, not looked up as a
     * JSON key.
     */
    public static final String GLOBAL_USERS_INFO = "globalUserInfos";
    /**
     * Top-level key whose value is either an object of table statuses or an empty array, both
     * handled in parseAsyncStatus.
     */
    public static final String ASYNC_STATUS = "async_status";
    public static final String ERROR = "error";
    public static final String CHANNEL = "channel";
    public static final String DATA = "data";
    public static final String PRESENTATION = "presentation";
    public static final String GAME_SERVER = "gameserver";
    public static final String PLAYERS = "players";
    /**
     * These ids are kept as strings rather than numbers because JSON object keys are always
     * strings, so lookups must use these exact string forms.
     */
    public static final String TIMING = "200";
    public static final String SECONDS_PER_PLAYER = "204";
    public static final String ELO_RATED = "201";
    public static final String TABLE_ID = "table_id";
    public static final String TABLE_STATUS = "table_status";
    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String PLAYER_JOIN_GAME = "playerJoinGame";
    public static final String MESSAGE = "message";
    /**
     * Key of an array whose first element is compared with the player id to decide who is on turn.
     */
    public static final String ACTIVES = "actives";
    public static final String ARGS = "args";
    /**
     * Option keys held as strings for the same reason as the timing keys above; each keeps the
     * name of the option it stands for.
     */
    public static final String LADYBUG = "100";
    public static final String MOSQUITO = "101";
    public static final String PILLBUG = "102";
    public static final String TOURNAMENT_RULE = "103";
    public static final String RELOAD_REASON = "reload_reason";
    public static final String CANCEL = "cancelled";
    /**
     * String value compared with the cancel field of a response, not a number.
     */
    public static final String CANCEL_STATUS = "1";
    public static final String MOVE_ID = "move_id";
    public static final String CODE = "code";
    public static final String STATUS = "status";
    public static final String OPTIONS = "options";
    public static final String ZOMBIE = "zombie";
    public static final String INFOS = "infos";
    public static final String LIST = "list";
    public static final String MOVE = "move";
    public static final String TYPE = "type";
    public static final String PLAY = "play";
    public static final String SUCCESS = "success";
    /**
     * Formatted with the game server name, then the table id is appended after "table=".
     */
    public static final String GAME_SERVER_TABLE_URL = "https://boardgamearena.com/%1$s/hive?table=";
    public static final String HIVE = "hive";
    public static final String TABLE_GET = "table=";
    public static final String NOTATION = "notation";
    public static final String FINISHED = "finished";
    public static final String LOG = "log";
    public static final String SETUP = "setup";
    public static final String LOGS = "logs";
    /**
     * The three server URLs share one positional placeholder, so a single String.format argument
     * fills it.
     */
    public static final String HIVE2_GAME_SERVER_URL = "https://boardgamearena.com/%1$s/hive/hive/";
    public static final String HIVE1_GAME_SERVER_URL = "https://boardgamearena.com/%1$s/hive";
    public static final String GAME_SERVER_URL = "https://boardgamearena.com/%1$s";
    public static final String DOMAIN_URL = "https://boardgamearena.com";
    /**
     * A Long because the JSON library parses integral numbers as Long, so equals against a parsed
     * status needs a Long; an Integer 1 would never match.
     */
    public static final Long SUCCESS_STATUS = 1L;
    /**
     * Key of an array whose first element is compared with OVER_TIME_INDICATOR.
     */
    public static final String OVER_TIME = "over_times";
    public static final String TABLE_READY = "tableReady";
    /**
     * Two sequential %s placeholders, filled by the first and second format arguments in order.
     */
    public static final String FINISHED_TABLES_URL = "https://boardgamearena.com/gamestats/gamestats/getGames.html?player=%s&opponent_id=%s&game_id=79&finished=0&updateStats=0";
    /**
     * The table-action URLs below take no server placeholder; the table id is appended directly.
     */
    public static final String START_GAME_URL = "https://boardgamearena.com/table/table/startgame.html?table=";
    public static final String QUIT_TABLE_URL = "https://boardgamearena.com/table/table/quitgame.html?table=";
    // quit game after skip turn.
    public static final String QUIT_GAME_AFTER_SKIP_TURN_URL = "https://boardgamearena.com/%1$s/table/table/quitgame.html?neutralized=true&table=";
    public static final String OPEN_TABLE_URL = "https://boardgamearena.com/table/table/openTableNow.html?table=";
    public static final String PLAYER_NAME = "player_name";
    public static final String UNREGISTER_TURN_BASED_EMAIL_URL = "https://boardgamearena.com/player/profile/changeAsyncPrefs.html?&myturn=never&report=-1&warning=1&endofgame=0";
    public static final String LOGIN_URL = "https://boardgamearena.com/account/account/login.html";
    public static final String REQUEST_TABLE_ARCHIVE_URL = "https://boardgamearena.com/gamereview/gamereview/requestTableArchive.html?table=";
    public static final String ARCHIVE_LOGS_URL = "https://boardgamearena.com/archive/archive/logs.html?table=";
    public static final String FULL_NAME = "fullname";
    public static final String TABLE_URL = "/table/table/";
    /**
     * %1$s appears twice, so one format argument fills both, e.g. formatting with "123" yields
     * rematch=123 and table=123.
     */
    public static final String CREATE_NEW_TABLE_REMATCH = "https://boardgamearena.com/table/table/createnew.html?game=79&rematch=%1$s&table=%1$s";
    public static final String JOIN_TABLE_URL = "https://boardgamearena.com/table/table/joingame.html?table=";
    public static final String TABLE_MANAGER = "/tablemanager/tablemanager/";
    /**
     * Ends in "gamemode=" so the mode is appended; the async and realtime variants further down
     * carry a fixed mode.
     */
    public static final String CREATE_NEW_TABLE = "https://boardgamearena.com/tablemanager/tablemanager/createnew_forcelobby.html?game=79&gamemode=";
    public static final String OPEN = "open";
    public static final String GAME_START = "gameStart";
    public static final String TABLE_INFOS_STATUS_OPEN_URL = "https://boardgamearena.com/tablemanager/tablemanager/tableinfos.html?status=open";
    public static final String TABLE_INFOS_STATUS_PLAY_URL = "https://boardgamearena.com/tablemanager/tablemanager/tableinfos.html?status=play";
    public static final String ASYNC = "async";
    public static final String ASYNC_OPEN = "asyncopen";
    public static final String TABLES = "tables";
    public static final String RANK = "rank";
    /**
     * Kept as a string like the other option ids and values.
     */
    public static final String FIXED_TIME_LIMIT = "21";
    /**
     * On and off values differ by option group: "2" means on for Hive-specific options but "0" for
     * general ones, while "1" means off in both, so using the wrong pair sends the wrong setting.
     */
    public static final String ON_FOR_HIVE_SPECIFIC_OPTIONS = "2";
    public static final String OFF_FOR_HIVE_SPECIFIC_OPTIONS = "1";
    public static final String ON_FOR_GENERAL_BGA_OPTIONS = "0";
    public static final String OFF_FOR_GENERAL_BGA_OPTIONS = "1";
    public static final String GET_REQUEST_TOKEN_URL = "https://boardgamearena.com/account/account/getRequestToken.html";
    public static final String CREATE_NEW_ASYNC_TABLE = "https://boardgamearena.com/tablemanager/tablemanager/createnew_forcelobby.html?game=79&gamemode=async";
    public static final String CREATE_NEW_REALTIME_TABLE = "https://boardgamearena.com/tablemanager/tablemanager/createnew_forcelobby.html?game=79&gamemode=realtime";
    public static final String GAME_PUBLISHERS = "https://boardgamearena.com/gamepublishers";
    /**
     * Ends in "id=" rather than "table=", so the table id is appended as the id parameter.
     */
    public static final String TABLE_INFOS_BY_TABLE_ID_URL = "https://boardgamearena.com/table/table/tableinfos.html?id=";
    public static final String TABLE = "table";
    public static final String CHANGE_OPTION_URL = "https://boardgamearena.com/table/table/changeoption.html?table=";

    /**
     * Compared with the first element of the over_times array; only an exact string match marks a
     * table as over time.
     */
    public static final String OVER_TIME_INDICATOR = "1";
    public static final String GAME_NAME = "game_name";
    public static final String ADMIN_ID = "admin_id";
    /**
     * A text fragment matched against message text, not a JSON key.
     */
    public static final String MUST_PASS = "can't move and has to pass";
    public static final String ACCOUNT_MANAGEMENT = "https://boardgamearena.com/preferences?section=account#";
    public static final String EMAIL_GLOBAL_PREFERENCES_URL = "https://boardgamearena.com/#!preferences?section=email";
    public static final String ARENA_POINTS = "arena_points";
    /**
     * Fixed query with no placeholder, used as is.
     */
    public static final String WORLD_RANKING_URL = "https://boardgamearena.com/lobby/lobby/getGameRanking.html?game=79";
    public static final String WORLD_RANK = "rank_no";
    public static final String ARENA_MODE = "2";
    /**
     * Key of the credentials needed for the socket connection.
     */
    public static final String SOCKETIO_CRED = "socketio_cred";
    /**
     * Key names for the coordinates of a position.
     */
    public static final String X = "x";
    public static final String Y = "y";

    // Game actions

    // Player Out Of Time
    public static final String SKIP_PLAYER_TURN_URL = "https://boardgamearena.com/%1$s/hive/hive/skipPlayersOutOfTime.html?warn=false&table=";
    /**
     * Differs from the plain skip URL only in the warn parameter; both need the game server
     * formatted in and the table id appended.
     */
    public static final String SKIP_PLAYER_TURN_URL_WITH_WARNING = "https://boardgamearena.com/%1$s/hive/hive/skipPlayersOutOfTime.html?warn=true&table=";
    // Concede
    public static final String RESIGN_URL = "https://boardgamearena.com/%1$s/table/table/concede.html?table=";
    // Request Draw
    public static final String PROPOSE_DRAW_URL = "https://boardgamearena.com/%1$s/hive/hive/offerDraw.html?table=";
    // Accept Draw
    public static final String ACCEPT_DRAW_URL = "https://boardgamearena.com/%1$s/hive/hive/acceptDraw.html?table=";
    // Reject Draw
    public static final String DENY_DRAW_URL = "https://boardgamearena.com/%1$s/hive/hive/denyDraw.html?table=";
    // Accept game start (no game server in the URL)
    public static final String ACCEPT_GAME_START_URL = "https://boardgamearena.com/table/table//acceptGameStart.html?table=";

    // Abandon the game collectively
    public static final String ABANDON_GAME_COLLECTIVELY_URL = "https://boardgamearena.com/%1$s/table/table/decide.html?type=abandon&decision=1&table=";

    // Play a token
    public static final String PLAY_TOKEN_URL = "https://boardgamearena.com/%1$s/hive/hive/playToken.html?";

    // Retrieve the full table history
    public static final String NOTIFICATION_HISTORY_URL = "https://boardgamearena.com/%1$s/hive/hive/notificationHistory.html?from=0&privateinc=1&history=1&table=";
}
