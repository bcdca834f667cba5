package com.jb.hive.bga;

import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.bga.chat.ChatMessage;
import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.GameHistory;
import com.jb.hive.utils.Color;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * A table's past as the site sends it: a list of notification packets, each shaped like a pushed
 * message (channel, move_id and a data array of typed entries, see BgaMessageParser). The token
 * packets are replayed on the board to get the app's own notation; draw and chat packets give the
 * pending draw state and the chat.
 */
public class NotificationHistoryResponse {

    private String serializedGame = "";
    private boolean onTurn;
    private String whitePlayer;
    private String blackPlayer;
    private boolean denyDrawInLastCoup;
    private boolean drawOfferOngoing;
    private ArrayList<ChatMessage> chat = new ArrayList<>();

    /**
     * Name of the player whose draw offer has not been answered yet, null when none is pending.
     */
    private String drawOfferedBy;
    /**
     * Name of the player who declined a draw since the last token, null when none did.
     */
    private String drawDeniedBy;

    private NotificationHistoryResponse() {
    }

    /**
     * Reads the answer of notificationHistory: the packets are in data.data. Turn and draw state
     * are seen from the logged-in player.
     */
    public static NotificationHistoryResponse parse(JSONObject root) {
        return parse((JSONObject) root.get(JsonConstants.DATA), false);
    }

    /**
     * @param data    the "data" object of the answer: packets in "logs" for an archive, in "data"
     *                otherwise.
     * @param archive an archived table is only replayed: nobody is on turn and no draw is pending.
     */
    public static NotificationHistoryResponse parse(JSONObject data, boolean archive) {
        NotificationHistoryResponse response = new NotificationHistoryResponse();
        JSONArray packets = (JSONArray) data.get(archive ? JsonConstants.LOGS : JsonConstants.DATA);
        response.replay(packets);
        if (!archive) {
            response.findTurnAndDrawState(LoginActivity.getLoginNameOrDefault());
        }
        return response;
    }

    /**
     * Replays the packets in order on a cleared board. The board's history then holds the notation.
     */
    private void replay(JSONArray packets) {
        ParentPlayActivity.clearBoard();
        Board board = ParentPlayActivity.getBoard();
        // The replay must not count as a finished local game.
        board.setCurrentGameShouldBeIncludedInStatistics(false);
        BgaAndroidConverter.clearBgaTokenInUse();
        if (packets != null) {
            for (Object packet : packets) {
                replayPacket(board, (JSONObject) packet);
            }
        }
        serializedGame = GameHistory.getGameNotation();
    }

    private void replayPacket(Board board, JSONObject packet) {
        BgaMessage message = BgaMessageParser.getInstance().parse(packet.toJSONString());
        if (message instanceof TokenPlayedMessage) {
            TokenPlayedMessage tokenPlayedMessage = (TokenPlayedMessage) message;
            Coup coup = BgaAndroidConverter.getInstance().convertToAndroidCoup(board, tokenPlayedMessage);
            // The player in turn plays, whatever the colour of the token (a pillbug moves the
            // opponent's pawns).
            if (Color.WHITE == board.getColorInTurn()) {
                whitePlayer = tokenPlayedMessage.getPlayerName();
            } else {
                blackPlayer = tokenPlayedMessage.getPlayerName();
            }
            // Recorded in the history and the turn changes, without waiting for a confirmation.
            coup.execute(board, false, board.getColorInTurn(), true);
            drawOfferedBy = null;
            drawDeniedBy = null;
        } else if (message instanceof DrawMessage) {
            String playerName = ((DrawMessage) message).getPlayerName();
            switch (message.getBgaMessageType()) {
                case offerDraw:
                    drawOfferedBy = playerName;
                    break;
                case denyDraw:
                    drawOfferedBy = null;
                    drawDeniedBy = playerName;
                    break;
                default:
                    drawOfferedBy = null;
            }
        } else if (message instanceof ChatMessage) {
            chat.add((ChatMessage) message);
        } else if (message == null && isPass(packet)) {
            // A pass is written as in NotationDeserialization: an empty coup and the turn changes.
            GameHistory.addToHistory(new Coup());
            board.changeTurn();
        }
    }

    /**
     * The site writes a forced pass as a log line of a plain message packet.
     */
    private static boolean isPass(JSONObject packet) {
        JSONArray entries = (JSONArray) packet.get(JsonConstants.DATA);
        if (entries == null) {
            return false;
        }
        for (Object entry : entries) {
            Object log = ((JSONObject) entry).get(JsonConstants.LOG);
            if ((log instanceof String) && ((String) log).contains(JsonConstants.MUST_PASS)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An opponent's pending draw offer puts the player on turn to answer it; the player's own
     * pending offer puts the opponent on turn. Otherwise the colour in turn on the board decides.
     * Before the first move the colours are unknown and nobody counts as on turn.
     */
    private void findTurnAndDrawState(String loginName) {
        drawOfferOngoing = (drawOfferedBy != null) && !drawOfferedBy.equals(loginName);
        denyDrawInLastCoup = (drawDeniedBy != null) && !drawDeniedBy.equals(loginName);
        if (drawOfferedBy != null) {
            onTurn = drawOfferOngoing;
        } else if (whitePlayer == null) {
            onTurn = false;
        } else {
            boolean whiteInTurn = Color.WHITE == ParentPlayActivity.getBoard().getColorInTurn();
            onTurn = whiteInTurn == whitePlayer.equals(loginName);
        }
    }

    /**
     * The app's notation, one line per move, empty when no token was played.
     */
    public String getSerializedGame() {
        return serializedGame;
    }

    public boolean isOnTurn() {
        return onTurn;
    }

    /**
     * Null until white has played.
     */
    public String getWhitePlayer() {
        return whitePlayer;
    }

    /**
     * Null until black has played.
     */
    public String getBlackPlayer() {
        return blackPlayer;
    }

    public boolean isDenyDrawInLastCoup() {
        return denyDrawInLastCoup;
    }

    public boolean isDrawOfferOngoing() {
        return drawOfferOngoing;
    }

    public ArrayList<ChatMessage> getChat() {
        return chat;
    }
}
