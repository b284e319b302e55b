/*
 * Rounded-corner image displayer built from a corner radius in pixels alone.
 */
package com.selvara.baekseok_board.auil.displayer;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class MyRoundedBitmapDisplayer extends RoundedBitmapDisplayer {
	public MyRoundedBitmapDisplayer(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}
}
