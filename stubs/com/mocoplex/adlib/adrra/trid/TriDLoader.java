// Stand-in for the 3D engine loader: the engine is ready once the adlib session has fetched it.
package com.mocoplex.adlib.adrra.trid;

import android.content.Context;

import com.mocoplex.adlib.AdlibConfig;

public class TriDLoader {

	public TriDLoader(Context context, String version, OnNotifyListener listener) {}

	public String getEnginePath() {
		return AdlibConfig.getInstance().a();
	}

	public boolean ready() {
		return getEnginePath() != null;
	}
}
