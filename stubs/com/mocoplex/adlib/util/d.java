// Stand-in for the adlib HTTP helper: sends the request on its own thread; a given Handler gets what 2 on a 2xx answer, else 1.
package com.mocoplex.adlib.util;

import android.os.Handler;

import java.net.HttpURLConnection;
import java.net.URL;

public class d {

	public enum a { GET }

	private final Handler handler;

	public d() {
		this(null);
	}

	public d(Handler handler) {
		this.handler = handler;
	}

	public void a(final String url, Object body, final a method) {
		new Thread() {
			public void run() {
				int what = 1;
				try {
					// placeholders left unfilled in a report URL are sent escaped
					HttpURLConnection c = (HttpURLConnection) new URL(url.replace("{", "%7B").replace("}", "%7D")).openConnection();
					c.setRequestMethod(method.name());
					if (c.getResponseCode() / 100 == 2)
						what = 2;
					c.disconnect();
				} catch (Exception e) {
					LogUtil.getInstance().a(d.class, e);
				}
				if (handler != null)
					handler.sendEmptyMessage(what);
			}
		}.start();
	}
}
