package com.selvara.baekseok_board.gcm;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selvara.baekseok_board.utils.CommonUtil;
import com.selvara.baekseok_board.utils.L;
import com.selvara.baekseok_board.utils.LocalValues;

/**
 * Registers with the push service and keeps the registration id per app version in preferences.
 */
public class GCMRegisterHelper {
	/**
	 * The sender id is the app id as text.
	 */
	private static final String SENDER_ID = String.valueOf(LocalValues.APP_ID);
	private static final String PREF = "GCM", KEY_REG_ID = "regId", KEY_APP_VERSION = "appVersion";
	private static final GCMRegisterHelper instance = new GCMRegisterHelper();

	public static GCMRegisterHelper getInstance() {
		return instance;
	}

	/** Registers on a worker thread when this app version has no id yet. */
	public void registe(final Context context) {
		// An id saved under another app version counts as none, so an update registers again.
		if (getRegistrationId(context).length() > 0) return;
		new Thread() {
			@Override
			public void run() {
				try {
					String regId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
					// The id and version are saved only after register succeeds; a failure saves
					// neither, and the next call retries.
					CommonUtil.setSharedPreferences(context, PREF, KEY_REG_ID, regId);
					CommonUtil.setSharedPreferences(context, PREF, KEY_APP_VERSION, appVersion(context));
				} catch (Exception e) {
					L.p("GCM register error : " + e);
				}
			}
		}.start();
	}

	/** The stored id, or "" when there is none for this app version. */
	public String getRegistrationId(Context context) {
		String regId = (String) CommonUtil.getSharedPreferences(context, PREF, KEY_REG_ID, "");
		// A version mismatch hides the stored id without deleting it.
		if (!appVersion(context).equals(CommonUtil.getSharedPreferences(context, PREF, KEY_APP_VERSION, ""))) return "";
		return regId;
	}

	private static String appVersion(Context context) {
		return String.valueOf(CommonUtil.getVersion(context));
	}
}
