package com.selvara.baekseok_board.base;

/**
 * Sliding-menu screen without the timeline parts (used by the settings screen).
 */
public abstract class SlidingMenuBaseActivityForShare extends SlidingMenuBaseActivity {

	/**
	 * Passes its arguments through unchanged and adds nothing to the base.
	 */
	public SlidingMenuBaseActivityForShare(int layoutId, int containerId, int touchMode) {
		super(layoutId, containerId, touchMode);
	}
}
