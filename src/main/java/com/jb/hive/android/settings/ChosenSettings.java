/*
 * Holds the user's chosen color and view-from settings in static fields and, when a game begins,
 * picks the computer's color if the color setting changes between games, telling the user which
 * side they play.
 */
package com.jb.hive.android.settings;

import android.content.Context;

import com.jb.hive.ai.Computer;
import com.jb.hive.ai.Level;
import com.jb.hive.android.R;
import com.jb.hive.android.ToastUtils;
import com.jb.hive.utils.Color;

public class ChosenSettings {

	/**
	 * Stays null until setViewFromSetting is called.
	 */
	private static ViewFromSetting viewFromSetting;
	
	private static ColorSetting colorSetting = ColorSetting.ALTERNATE;
	
	public static void chooseComputerColorIfRandomOrAlternateAndNotAutoplay(Context context) {
		// Nothing changes for the fixed BLACK and WHITE settings, or when the computer is playing
		// itself at the AUTOPLAY level.
		if (colorSetting.isColorChangingBetweenGames() && !Level.AUTOPLAY.equals(Computer.getInstance().getLevel())) {
			Color color = colorSetting.computeRealColor();
			// A black computer means the human plays white, hence the toast wording.
			if (Color.BLACK.equals(color)) {
				ToastUtils.longToast(context, context.getString(R.string.you_are_white));
			} else {
				ToastUtils.longToast(context, context.getString(R.string.you_are_black));
			}
			Computer.setColor(color);
		}
	}
	
	public static ColorSetting getColorSetting() {
		return colorSetting;
	}
	public static ViewFromSetting getViewFromSetting() {
		return viewFromSetting;
	}
	
	public static void setColorSetting(ColorSetting colorSetting) {
		ChosenSettings.colorSetting = colorSetting;
	}
	public static void setViewFromSetting(ViewFromSetting viewFromSetting) {
		ChosenSettings.viewFromSetting = viewFromSetting;
	}
	
}
