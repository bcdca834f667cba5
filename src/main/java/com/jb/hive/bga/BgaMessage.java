/*
 * Common base for the server's push messages. It carries the type that BgaMessageParser sets after
 * a subclass has parsed a message.
 */
package com.jb.hive.bga;

import java.io.Serializable;

public abstract class BgaMessage implements Serializable {
    BgaMessageType bgaMessageType;


    public BgaMessageType getBgaMessageType() {
        return bgaMessageType;
    }

    public void setBgaMessageType(BgaMessageType bgaMessageType) {
        this.bgaMessageType = bgaMessageType;
    }
}
