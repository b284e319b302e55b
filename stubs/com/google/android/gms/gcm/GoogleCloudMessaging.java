// Stand-in for Google Cloud Messaging: registration ids for apps in this process and delivery of their data pushes.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static final Map<String, String> idByApp = new HashMap<String, String>();
	private static final Map<String, String[]> appById = new HashMap<String, String[]>();
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/** A new id the first time this app registers with these senders, then the same id. */
	public String register(String... senderIds) throws IOException {
		// Unlike the library, which gets ids from Google's servers over the network, ids here are
		// random UUIDs kept only in this process's memory.
		if (senderIds == null || senderIds.length == 0) throw new IOException("INVALID_SENDER");
		String sender = TextUtils.join(",", senderIds);
		String app = context.getPackageName() + "/" + sender;
		synchronized (idByApp) {
			String regId = idByApp.get(app);
			if (regId == null) {
				regId = UUID.randomUUID().toString();
				idByApp.put(app, regId);
				appById.put(regId, new String[] { context.getPackageName(), sender });
			}
			return regId;
		}
	}

	/**
	 * Delivers data (plus "from" = the sender ids) as the RECEIVE broadcast to the receivers of the app that got
	 * regId, sent from context of that same app; false when regId is not one of its ids or it has no receiver.
	 */
	public static boolean send(Context context, String regId, Map<String, String> data) {
		String[] app;
		synchronized (idByApp) {
			app = appById.get(regId);
		}
		if (app == null || !app[0].equals(context.getPackageName())) return false;
		Intent intent = new Intent(ACTION_RECEIVE).setPackage(app[0]).addCategory(app[0]).putExtra("from", app[1]);
		for (Map.Entry<String, String> e : data.entrySet()) intent.putExtra(e.getKey(), e.getValue());
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		for (ResolveInfo r : receivers) context.sendBroadcast(new Intent(intent).setClassName(app[0], r.activityInfo.name));
		return !receivers.isEmpty();
	}
}
