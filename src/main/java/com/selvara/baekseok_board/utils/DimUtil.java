/*
 * Converts dp to pixels and reads screen size and density, all from the given context's display
 * metrics.
 */
package com.selvara.baekseok_board.utils;

import android.content.Context;
import android.util.TypedValue;

public class DimUtil {
	/**
	 * Pixels are dp times density; for example, 24 dp at density 2.0 gives 48.
	 */
	public static float getPxByDp(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
