// Stand-in for the adlib click handler: opens the click URL in a browser.
package com.mocoplex.adlib.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class c {

	private static final c instance = new c();

	public static c a() {
		return instance;
	}

	public void a(Context context, String url, String key, int kind, int type, int mode) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
