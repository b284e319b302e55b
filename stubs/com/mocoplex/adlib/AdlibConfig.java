// Stand-in for the adlib configuration: platform bindings (names only, never loaded) and where the 3D engine lies.
package com.mocoplex.adlib;

import android.content.Context;

import java.io.File;

public class AdlibConfig {

	private static final AdlibConfig instance = new AdlibConfig();
	private File engine;

	public static AdlibConfig getInstance() {
		return instance;
	}

	public void bindPlatform(String platform, String className) {}

	File engineFile(Context context) {
		return engine = new File(context.getFilesDir(), "trid/engine");
	}

	/** The engine folder, or null while no engine has been fetched. */
	public String a() {
		return engine != null && engine.exists() ? engine.getParent() : null;
	}
}
