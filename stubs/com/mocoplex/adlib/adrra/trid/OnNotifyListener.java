// Stand-in for the 3D engine's notification callback; codes are the engine's contents event numbers.
package com.mocoplex.adlib.adrra.trid;

public interface OnNotifyListener {

	int LOADING_COMPLETE = 2, PLAY_REQUEST = 3, PLAY_COMPLETE = 4, CONTENTS_ERROR = 7, CONTENTS_CLOSE = 8,
			EXPAND_START = 10, EXPAND_COMPLETE = 11;

	void onNotify(int code);

	/** A touched contents element, by its number. */
	void onAction(String element);
}
