// Stand-in for the 3D engine's contents view: renders and sounds nothing, plays the pak and tells the listener.
package com.mocoplex.adlib.adrra.trid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class TriDContentsView extends SurfaceView {

	private final OnNotifyListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int run = 0;
	private JSONArray elements;
	private boolean expand;

	public TriDContentsView(Context context, Object a, Object b, Object c, OnNotifyListener listener, String useropt,
			boolean d, boolean e) {
		super(context);
		this.listener = listener;
	}

	public boolean canProcessTouchEvent(MotionEvent e) {
		return true;
	}

	public void setMute(boolean mute) {}

	/** Fetches the pak (JSON: elements, play seconds, expand, close) and plays it. */
	public void goToApp(final String pakPath, String option) {
		final int current = ++run;
		handler.removeCallbacksAndMessages(null);
		new Thread() {
			public void run() {
				JSONObject pak = null;
				try {
					pak = new JSONObject(new String(new URL(pakPath).openStream().readAllBytes(), "UTF-8"));
				} catch (Exception e) {}
				final JSONObject script = pak;
				handler.post(new Runnable() {
					public void run() {
						if (current == TriDContentsView.this.run)
							play(script);
					}
				});
			}
		}.start();
	}

	private void play(final JSONObject pak) {
		if (pak == null) {
			listener.onNotify(OnNotifyListener.CONTENTS_ERROR);
			return;
		}
		elements = pak.optJSONArray("elements");
		expand = pak.optBoolean("expand");
		listener.onNotify(OnNotifyListener.LOADING_COMPLETE);
		listener.onNotify(OnNotifyListener.PLAY_REQUEST);
		handler.postDelayed(new Runnable() {
			public void run() {
				listener.onNotify(OnNotifyListener.PLAY_COMPLETE);
				if (pak.optBoolean("close"))
					listener.onNotify(OnNotifyListener.CONTENTS_CLOSE);
			}
		}, pak.optInt("play") * 1000L);
	}

	/** A tap first expands contents that expand, then acts on the element under it (elements side by side). */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (elements == null || elements.length() == 0 || !canProcessTouchEvent(e))
			return false;
		if (e.getAction() == MotionEvent.ACTION_UP) {
			if (expand) {
				expand = false;
				listener.onNotify(OnNotifyListener.EXPAND_START);
				listener.onNotify(OnNotifyListener.EXPAND_COMPLETE);
			} else
				listener.onAction(elements.optString(Math.min(elements.length() - 1, (int) (e.getX() * elements.length() / Math.max(1, getWidth())))));
		}
		return true;
	}

	public void release() {
		run++;
		handler.removeCallbacksAndMessages(null);
		elements = null;
	}
}
