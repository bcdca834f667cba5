/*
 * Names the push message types the app recognizes. parse matches the server's type code against
 * constant names ignoring case, so "tokenplayed" gives tokenPlayed. Any other text, including
 * null, gives NOT_SUPPORTED, so parse never returns null.
 */
package com.jb.hive.bga;

public enum BgaMessageType {

    tokenPlayed, tableInfosChanged, tablemanagerInfosChanged, updateSpectatorList,
    offerDraw, acceptDraw, denyDraw, chatMessage, tableChat, playerConcedeGame, NOT_SUPPORTED;

    public static BgaMessageType parse(String text) {
        for (BgaMessageType type : BgaMessageType.values()) {
            if (type.toString().equalsIgnoreCase(text)) {
                return type;
            }
        }
        return BgaMessageType.NOT_SUPPORTED;
    }

}
