/*
 * Holds two lists of strings, either as passed in (not copied) or, with the no-argument
 * constructor, as two new empty lists.
 */
package com.jb.hive.bga;

import java.util.ArrayList;
import java.util.List;

public class GlobalUserInfos {

    private final List<String> asyncOnturnTables;
    private final List<String> overTimeTables;

    public GlobalUserInfos() {
        this(new ArrayList(), new ArrayList());
    }

    /**
     * The getters return the stored lists themselves, so callers share and can change the same
     * instances.
     */
    List getAsyncOnturnTables() {
        return asyncOnturnTables;
    }

    List getOverTimeTables() {
        return overTimeTables;
    }

    public GlobalUserInfos(List<String> asyncOnturnTables, List<String> overTimeTables) {
        this.asyncOnturnTables = asyncOnturnTables;
        this.overTimeTables = overTimeTables;
    }

}
