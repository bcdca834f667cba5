/*
 * Decides whether the board is drawn from white's side: always for VIEWFROMWHITE, never for
 * VIEWFROMBLACK, and from the human player's color for VIEWFROMHUMAN.
 */
package com.jb.hive.android.settings;

import com.jb.hive.ai.Computer;
import com.jb.hive.android.BgaPlayActivity;
import com.jb.hive.utils.Color;

public enum ViewFromSetting {
	
	VIEWFROMBLACK {
		@Override
		public boolean computeViewFromWhite() {
			return false;
		}
	},
	
	VIEWFROMWHITE {
		@Override
		public boolean computeViewFromWhite() {
			return true;
		}
	},
	
	VIEWFROMHUMAN {
		@Override
		public boolean computeViewFromWhite() {
			// In an online game the local player's own color decides; offline the human sits
			// opposite the computer, and with no computer color yet white's view is used.
			if (BgaPlayActivity.isBgaGameOnGoing()) {
				return Color.WHITE.equals(BgaPlayActivity.getAndroidPlayerColor());
			} else {
				Color computerColor = Computer.getColor();
				if (computerColor != null) {
					return Color.BLACK.equals(computerColor);
				} else {
					return true;
				}
			}
		}
	};
	
	public abstract boolean computeViewFromWhite();
}
