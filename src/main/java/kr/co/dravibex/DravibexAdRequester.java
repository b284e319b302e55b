package kr.co.dravibex;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mocoplex.adlib.AdError;
import com.mocoplex.adlib.util.LogUtil;

import java.net.URL;

import org.json.JSONObject;

import kr.co.dravibex.DravibexConstans.DravibexType;

/**
 * Asks the ad server (base URL in the system property "dravibex.adserver") for the ad of the key and type,
 * has the view built and the response parsed on the main thread, and reports the ad received or the failure.
 */
class DravibexAdRequester {

	boolean waitForDownload = false;
	boolean requesting = false;
	DravibexType dravibexType = null;

	private final Dravibex dravibex;
	private final DravibexCallback callback;

	DravibexAdRequester(Context context, Dravibex dravibex, DravibexCallback callback) {
		this.dravibex = dravibex;
		this.callback = callback;
	}

	void request(boolean preload) {
		// dravibexType must be set before this call; the key is URL-encoded.
		final String url = System.getProperty("dravibex.adserver") + "/ad?key=" + Uri.encode(dravibex.adlibKey)
				+ "&type=" + dravibexType.getValue();
		new Thread() {
			public void run() {
				JSONObject response = null;
				try {
					// Any network or JSON error leaves response null, which is reported as a
					// network error.
					response = new JSONObject(new String(new URL(url).openStream().readAllBytes(), "UTF-8"));
				} catch (Exception e) {
					LogUtil.getInstance().a(DravibexAdRequester.class, e);
				}
				final JSONObject json = response;
				// Delivery runs on the main thread, where requesting and the view are touched.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						deliver(json);
					}
				});
			}
		}.start();
	}

	private void deliver(JSONObject json) {
		// Cleared first, so every outcome ends the request.
		requesting = false;
		if (json == null)
			dravibex.notifyFailed(AdError.NETWORK_ERROR);
		else if (json.isNull("ad"))
			dravibex.notifyFailed(AdError.NO_AD);
		else if (json.isNull("pak_path"))
			dravibex.notifyFailed(AdError.DRAVIBEX_NO_PAK);
		else {
			callback.loadDravibexView();
			// Only the result "0" reports the ad; posting it runs it after the current main-thread
			// work.
			if (dravibex.parseAdResponse(json).equals("0"))
				new Handler(Looper.getMainLooper()).post(new AdReceivedTask(dravibex));
		}
	}
}
