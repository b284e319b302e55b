/*
 * Application subclass that sets up the app-wide image loader when the process starts and caches
 * analytics trackers by name, creating each one on its first request.
 */
package com.selvara.baekseok_board.activity.home;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

/**
 * The application: initialises the image loader once for the whole app and hands out one
 * analytics tracker per name.
 */
public class AppController extends Application {

	/** Placeholder analytics property id. */
	private static final String PROPERTY_ID = "YOUR_TRACKING_ID";

	public enum TrackerName { APP_TRACKER }

	private static AppController mInstance;
	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept for the static getInstance, which returns null until this onCreate has run.
		mInstance = this;
		// Every displayImage call in the app needs this to have run first, which is why it sits in
		// the application's onCreate.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	/**
	 * Synchronized so two callers asking for the same name at once share one tracker instead of
	 * creating two.
	 */
	public synchronized Tracker getTracker(TrackerName name) {
		Tracker t = mTrackers.get(name);
		if (t == null) {
			t = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
			mTrackers.put(name, t);
		}
		return t;
	}
}
