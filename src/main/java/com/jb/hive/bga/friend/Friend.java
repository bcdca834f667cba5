package com.jb.hive.bga.friend;

import com.jb.hive.bga.HtmlUtils;

import java.io.Serializable;

/**
 * A player in the friends list.
 */
public class Friend implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    void setName(String name) {
        this.name = name;
    }

    /**
     * The row of the friends list: the name in bold.
     */
    @Override
    public String toString() {
        return HtmlUtils.toBold(name);
    }
}
