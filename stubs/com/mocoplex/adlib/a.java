// Stand-in for the adlib ad session: fetches the key's settings and, once, the 3D engine from the ad server.
package com.mocoplex.adlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mocoplex.adlib.platform.DravibexContext;
import com.mocoplex.adlib.util.LogUtil;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;

import kr.co.dravibex.DravibexConstans.DownloadStatus;
import kr.co.dravibex.DravibexDownloadListener;

public class a {

	private final String key;
	private final Handler handler;
	private final DravibexDownloadListener listener;
	private volatile boolean destroyed = false;

	public a(String key, Handler handler, DravibexDownloadListener listener) {
		this.key = key;
		this.handler = handler;
		this.listener = listener;
	}

	/** Test and secure modes change nothing here. */
	public void setAdlibTestMode(boolean test) {}

	public void a(boolean secure) {}

	/** Asks the server in the system property dravibex.adserver; sends what 2 to the handler when settings and engine
	 * are there, else what 1, and tells the listener the DownloadStatus. */
	public void onCreate(final Context context) {
		new Thread() {
			public void run() {
				DownloadStatus status = DownloadStatus.ERROR;
				try {
					String server = System.getProperty("dravibex.adserver");
					DravibexContext.getInstance().adConfig.json = new JSONObject(new String(
							new URL(server + "/config?key=" + Uri.encode(key)).openStream().readAllBytes(), "UTF-8"));
					File engine = AdlibConfig.getInstance().engineFile(context);
					if (engine.exists())
						status = DownloadStatus.EXIST_FILE;
					else {
						engine.getParentFile().mkdirs();
						Files.copy(new URL(server + "/engine").openStream(), engine.toPath());
						status = DownloadStatus.SUCCESS;
					}
				} catch (Exception e) {
					LogUtil.getInstance().a(a.class, e);
				}
				final DownloadStatus result = status;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (destroyed)
							return;
						if (handler != null)
							handler.sendEmptyMessage(result == DownloadStatus.ERROR ? 1 : 2);
						if (listener != null)
							listener.onDownload(result);
					}
				});
			}
		}.start();
	}

	public void onResume(Context context) {}

	public void onDestroy(Context context) {
		destroyed = true;
	}
}
