/*
 * JSON keys and endpoints for table chat; the history address places one table id twice.
 */
package com.jb.hive.bga.chat;

public interface ChatConstants {
    String HISTORY = "history";
    String TEXT = "text";
    String CHAT_URL = "https://boardgamearena.com/table/table/say.html";
    String CHAT_HISTORY_URL = "https://boardgamearena.com/table/table/chatHistory.html?type=table&id=%1$s&table=%1$s";
}
