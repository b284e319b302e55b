/*
 * Debug logging: prints any object under the app title tag, only while IS_DEBUG is set.
 */
package com.selvara.baekseok_board.utils;

import android.util.Log;

public class L {
	public static void p(Object o) {
		if (ShareValues.IS_DEBUG) Log.d(LocalValues.APP_TITLE, String.valueOf(o));
	}
}
