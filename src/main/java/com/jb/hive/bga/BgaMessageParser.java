/*
 * Turns one raw text frame from the server's push channel into a typed BgaMessage. Only table
 * channels and the global table manager channel are read, the first entry of the data array
 * selects the type, and the matching subclass parses it. Unknown types and any parsing problem,
 * such as a missing field or a wrong JSON type, yield null, so callers only need a null check.
 */
package com.jb.hive.bga;

import com.jb.hive.bga.chat.ChatMessage;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class BgaMessageParser {
    private static BgaMessageParser ourInstance;

    private BgaMessageParser() {

    }

    public static BgaMessageParser getInstance() {
        if (null == ourInstance) {
            ourInstance = new BgaMessageParser();
        }
        return ourInstance;
    }

    /**
     * @param text contains the whole message sent by Bga
     * @return null if nothing relevant found.
     */
    public BgaMessage parse(String text) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject root = (JSONObject) parser.parse(text);
            String channel = (String) root.get(JsonConstants.CHANNEL);
            // Filters by substring, so any channel containing "table/" passes. A missing channel
            // throws NullPointerException, which is caught below and gives null.
            if (!(channel.contains("table/") || channel.contains("/tablemanager/global"))) {
                return null;
            }

            JSONArray data = (JSONArray) root.get(JsonConstants.DATA);
            // A missing or empty data array throws, which is caught below and gives null.
            JSONObject first = (JSONObject) data.get(0);
            String typeCode = (String) first.get(JsonConstants.TYPE);
            BgaMessageType type = BgaMessageType.parse(typeCode);
            boolean handled = true;
            BgaMessage message;
            switch (type) {
                case tableInfosChanged:
                    message = TableInfoChangeMessage.parse(first);
                    break;
                case tablemanagerInfosChanged:
                    message = TableManagerInfoChangeMessage.parse(first);
                    break;
                case tokenPlayed:
                    // tokenPlayed is the only type that needs a second data entry and the root as
                    // well.
                    JSONObject second = (JSONObject) data.get(1);
                    message = TokenPlayedMessage.parse(root, first, second);
                    break;
                case updateSpectatorList:
                    message = UpdateSpectatorListMessage.parse(first);
                    break;
                case chatMessage:
                    message = ChatMessage.parseLegacyMessage(first);
                    break;
                case tableChat:
                    message = ChatMessage.parse(first);
                    break;
                // The three draw types share one parser. The type set afterwards tells them apart.
                case offerDraw:
                case acceptDraw:
                case denyDraw:
                    message = DrawMessage.parse(first);
                    break;
                case playerConcedeGame:
                    message = PlayerConcedeGameMessage.parse(first);
                    break;
                default:
                    handled = false;
                    message = null;
            }
            // A handled type whose parser returned null still yields null. The type is only set on
            // a message that was actually built.
            if (handled) {
                if (null != message) {
                    message.setBgaMessageType(type);
                }
                return message;
            } else {
                return null;
            }

        } catch (Exception e) {
            return null;
        }
    }
}
