package kr.co.dravibex;

import java.util.TimerTask;

import kr.co.dravibex.DravibexConstans.ContentsEvent;

/**
 * Run 4 seconds after goToApp: contents that have not finished loading by then are closed with a contents error.
 */
final class DravibexViewLoader$5 extends TimerTask {

	final DravibexViewLoader loader;

	DravibexViewLoader$5(DravibexViewLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		if (!loader.destroyed && !loader.loaded)
			loader.triggerEvent(ContentsEvent.FORCE_CLOSE_CONTENTS_ERROR);
	}
}
