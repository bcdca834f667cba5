/*
 * Turns the user's color choice into the computer's actual color, and flags whether that color can
 * change from one game to the next.
 */
package com.jb.hive.android.settings;

import com.jb.hive.ai.Computer;
import com.jb.hive.utils.Color;

public enum ColorSetting {
	BLACK(false) {
		@Override
		public Color computeRealColor() {
			return Color.BLACK;
		}
	},
	WHITE(false) {
		@Override
		public Color computeRealColor() {
			return Color.WHITE;
		}
		
	},
	RANDOM(true) {
		@Override
		public Color computeRealColor() {
			return Color.chooseRandomColor();
		}
	},
	ALTERNATE(true) {
		@Override
		public Color computeRealColor() {
			// With no earlier computer color this falls back to a random pick; otherwise it
			// returns the other color, so a black computer last game plays white now.
			if (Computer.getColor() == null) {
				return Color.chooseRandomColor();
			}
			return Computer.getColor().getOtherColor();
		}
	};
	
	private boolean colorChangingBetweenGames;
	
	public boolean isColorChangingBetweenGames() {
		return this.colorChangingBetweenGames;
	}

	private ColorSetting(boolean colorChangingBetweenGames) {
		this.colorChangingBetweenGames = colorChangingBetweenGames;
	}

	public abstract Color computeRealColor();
}
