/*
 * Turns a chat history response into ChatMessage objects through one lazily created shared
 * instance. parse walks the history array under the data object and builds each message from its
 * player name and HTML-unescaped text, so an escaped ampersand becomes a plain one.
 */
package com.jb.hive.bga.chat;

import java.util.ArrayList;

import com.jb.hive.bga.JsonConstants;

import org.apache.commons.text.StringEscapeUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * This class exists to parse the chat history out of a JSON response
 */
public class ChatHistoryParser {

    private static ChatHistoryParser ourInstance;

    public static ChatHistoryParser getInstance() {
        if (ourInstance == null) {
            ourInstance = new ChatHistoryParser();
        }
        return ourInstance;
    }

    private ChatHistoryParser() {
    }

    private ChatMessage parseSingleChat(JSONObject jsonChat) {
        ChatMessage chatMessage = null;
        String playerName = (String) jsonChat.get(JsonConstants.PLAYER_NAME);
        String chatMessageEmojisUnparsed = (String) jsonChat.get(ChatConstants.TEXT);
        // Entries without text are dropped; a missing player name is kept as null, which the chat
        // adapter later replaces with the login name.
        if (chatMessageEmojisUnparsed == null) return null;

        // the text comes HTML-escaped
        chatMessage = new ChatMessage(playerName, StringEscapeUtils.unescapeHtml4(chatMessageEmojisUnparsed));
        return chatMessage;
    }

    public ArrayList<ChatMessage> parse(JSONObject chatHistoryJson) {
        ArrayList<ChatMessage> chatMessages = new ArrayList<>();
        // A null response, and a history that is missing or not an array, both give an empty list
        // rather than an error.
        if (chatHistoryJson == null) return chatMessages;
        JSONObject dataJson = (JSONObject) chatHistoryJson.get(JsonConstants.DATA);
        Object jsonChatHistoryObject = dataJson.get(ChatConstants.HISTORY);
        JSONArray jsonChatHistory = null;
        if (jsonChatHistoryObject instanceof JSONArray) {
            jsonChatHistory = (JSONArray) jsonChatHistoryObject;
        } else return chatMessages;
        for (int i = 0; i < jsonChatHistory.size(); i++) {
            JSONObject jsonChat = (JSONObject) jsonChatHistory.get(i);
            ChatMessage chatMessage = parseSingleChat(jsonChat);
            if (chatMessage != null) {
                chatMessages.add(chatMessage);
            }
        }
        return chatMessages;
    }


}
