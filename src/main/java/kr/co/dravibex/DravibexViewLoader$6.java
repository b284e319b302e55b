package kr.co.dravibex;

import android.widget.RelativeLayout;

import kr.co.dravibex.DravibexConstans.MenuState;

/**
 * Posted before goToApp: saves the contents for restoreContents, places the contents layout, puts the contents
 * view and, when the menu state has a close button, the menu into it, and adds it to the loader.
 */
final class DravibexViewLoader$6 implements Runnable {

	final DravibexViewLoader loader;

	DravibexViewLoader$6(DravibexViewLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		RelativeLayout layout = loader.contentsLayout;
		if (layout == null || layout.getParent() != null)
			return;
		loader.loaded = false;
		loader.savedState = loader.pakPath;
		loader.savedOption = loader.pickyData;
		loader.contentsView.setMute(loader.removeSound);
		layout.setLayoutParams(loader.placement());
		layout.addView(loader.contentsView);
		if (loader.menuState == MenuState.ALL || loader.menuState == MenuState.CLOSE_ONLY)
			layout.addView(loader.menu);
		loader.addView(layout);
	}
}
