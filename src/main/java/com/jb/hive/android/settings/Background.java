/*
 * Names the board backgrounds: two wood ones with no color and two gray ones carrying an Android
 * color, and maps a saved settings string back to one of them.
 */
package com.jb.hive.android.settings;

import android.graphics.Color;

import java.util.Locale;

public enum Background {

	LIGHT_WOOD(null), DARK_WOOD(null), GRAY(Color.GRAY), DARK_GRAY(Color.DKGRAY);
	private Integer color;
	private Background(Integer color) {
		this.color = color;
	}
	
	/**
	 * Matches the constant name ignoring case, so the getId text "dark_gray" finds DARK_GRAY; null
	 * or an unknown string falls back to LIGHT_WOOD.
	 */
	public static Background findBackgroundFromSettings(String backgroundFromSettings) {
		for (Background background : Background.values()) {
			if (background.toString().equalsIgnoreCase(backgroundFromSettings)) {
				return background;
			}
		}
		return Background.LIGHT_WOOD;
	}
	public Integer getColor() {
		return this.color;
	}
	public String getId() {
		return toString().toLowerCase(Locale.ROOT);
	}
	
}
