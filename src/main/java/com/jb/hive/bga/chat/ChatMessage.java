/*
 * Holds one chat text on top of the sender name kept by the parent class. The two static parsers
 * read the same args object of a notification and differ only in the key holding the text: the
 * current one uses text, the legacy one uses message.
 */
package com.jb.hive.bga.chat;

import com.jb.hive.bga.BgaMessage;
import com.jb.hive.bga.JsonConstants;
import com.jb.hive.bga.PlayerSpecificMessage;

import org.json.simple.JSONObject;

/**
 * POJO representing a message.
 */
public class ChatMessage extends PlayerSpecificMessage {

    private String message;

    public ChatMessage() {
    }

    public static BgaMessage parse(JSONObject json) {
        ChatMessage chatMessage = new ChatMessage();
        JSONObject args = (JSONObject) json.get(JsonConstants.ARGS);
        String playerName = (String) args.get(JsonConstants.PLAYER_NAME);
        chatMessage.setPlayerName(playerName);
        String message = (String) args.get(ChatConstants.TEXT);
        chatMessage.setMessage(message);
        return chatMessage;
    }

    public static BgaMessage parseLegacyMessage(JSONObject json) {
        ChatMessage chatMessage = new ChatMessage();
        JSONObject args = (JSONObject) json.get(JsonConstants.ARGS);
        String playerName = (String) args.get(JsonConstants.PLAYER_NAME);
        chatMessage.setPlayerName(playerName);
        String message = (String) args.get(JsonConstants.MESSAGE);
        chatMessage.setMessage(message);
        return chatMessage;

    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Sets no sender name; such messages are typed locally, and the chat adapter fills in the
     * login name when they are added.
     */
    public ChatMessage(String message) {
        super();
        this.message = message;
    }

    public ChatMessage(String playerName, String message) {
        super(playerName);
        this.message = message;
    }
}
