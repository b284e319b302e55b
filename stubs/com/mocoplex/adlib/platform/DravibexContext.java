// Stand-in for the adlib platform context: holds the settings the ad session fetched for its key.
package com.mocoplex.adlib.platform;

import org.json.JSONObject;

public class DravibexContext {

	private static final DravibexContext instance = new DravibexContext();
	public final AdConfig adConfig = new AdConfig();

	public static DravibexContext getInstance() {
		return instance;
	}

	public static class AdConfig {
		public JSONObject json = new JSONObject();

		/** Minutes between virtual ads; 0 when unset. */
		public int virtualAdInterval() {
			return json.optInt("vr_interval");
		}
	}
}
