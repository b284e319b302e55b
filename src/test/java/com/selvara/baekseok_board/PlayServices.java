package com.selvara.baekseok_board;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test helper (robolectric.properties): the host has no Google Play services, so the app's availability check
 * answers as on a phone that has them, and the board's start registers for pushes.
 */
@Implements(GooglePlayServicesUtil.class)
public class PlayServices {

	/**
	 * Robolectric replaces the real static method only if name and parameters match it exactly.
	 */
	@Implementation
	protected static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
