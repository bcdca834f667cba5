/*
 * Enumerates the choices for when game time is shown, each tied to a menu item id and deciding
 * through shouldShowTime whether a game displays time. Settings are stored by constant name and
 * read back with findShowTimeSettingsFromSettings.
 */
package com.jb.hive.bga.time;

import com.jb.hiveandroid.R;

public enum ShowTimeSettings {
    SHOW_TIME_ALWAYS(R.id.show_time_always) {
        @Override
        public boolean shouldShowTime(boolean realTime) {
            return true;
        }
    },
    SHOW_TIME_NEVER(R.id.show_time_never) {
        @Override
        public boolean shouldShowTime(boolean realTime) {
            return false;
        }
    },
    SHOW_TIME_ONLY_IN_REAL_TIME(R.id.show_time_only_in_real_time) {
        @Override
        public boolean shouldShowTime(boolean realTime) {
            return realTime;
        }
    };

    public static String SHOW_TIME_SETTINGS = "SHOW_TIME_SETTINGS";

    private int menuId;

    /**
     * Matches names case-insensitively, so "show_time_never" selects SHOW_TIME_NEVER, and a null
     * or unknown name falls back to SHOW_TIME_ALWAYS.
     */
    public static ShowTimeSettings findShowTimeSettingsFromSettings(String showTimeSettingsName) {
        for (ShowTimeSettings showTimeSettings : ShowTimeSettings.values()) {
            if (showTimeSettings.toString().equalsIgnoreCase(showTimeSettingsName)) {
                return showTimeSettings;
            }
        }

        return SHOW_TIME_ALWAYS;
    }

    public int getMenuId() {
        return menuId;
    }

    ShowTimeSettings(int menuId) {
        this.menuId = menuId;
    }

    public abstract boolean shouldShowTime(boolean realTime);
}
