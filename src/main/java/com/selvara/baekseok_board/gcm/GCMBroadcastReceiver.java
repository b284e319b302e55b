package com.selvara.baekseok_board.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push broadcast (com.google.android.c2dm.intent.RECEIVE) and hands its data to GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// All extras of the push are copied into the service intent; the receiver does no other
		// work.
		context.startService(new Intent(context, GCMIntentService.class).putExtras(intent));
	}
}
