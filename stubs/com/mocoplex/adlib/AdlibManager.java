// Stand-in for the adlib banner manager used by the app's activities: it shows no ad.
package com.mocoplex.adlib;

import android.app.Activity;

public class AdlibManager {

	public void onCreate(Activity activity) {}

	public void setAdlibKey(String key) {}

	public void setAdsContainer(int id) {}

	public void onResume(Activity activity) {}

	public void onPause(Activity activity) {}

	public void onDestroy(Activity activity) {}
}
