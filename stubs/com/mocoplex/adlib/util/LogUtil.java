// Stand-in for the adlib logger: writes to android.util.Log.
package com.mocoplex.adlib.util;

import android.util.Log;

public class LogUtil {

	private static final LogUtil instance = new LogUtil();

	public static LogUtil getInstance() {
		return instance;
	}

	public void a(Class<?> c, Throwable t) {
		Log.w(c.getSimpleName(), t);
	}

	public void b(Class<?> c, Throwable t) {
		Log.e(c.getSimpleName(), "", t);
	}

	public void b(Class<?> c, String message) {
		Log.d(c.getSimpleName(), message);
	}

	public void e(Class<?> c, String message) {
		Log.e(c.getSimpleName(), message);
	}
}
