package kr.co.dravibex;

import com.mocoplex.adlib.adrra.trid.OnNotifyListener;

import kr.co.dravibex.DravibexConstans.ContentsEvent;

/**
 * Passes the engine's notifications to the loader as contents events; an element action first becomes the
 * value of CONTENTS_ACTION.
 */
final class DravibexViewLoader$4 implements OnNotifyListener {

	final DravibexViewLoader loader;

	DravibexViewLoader$4(DravibexViewLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onNotify(int code) {
		if (loader.notifyListener != null)
			loader.notifyListener.onNotify(code);
		if (code == LOADING_COMPLETE)
			loader.loaded = true;
		// the contents events come first in ContentsEvent, so their numbers win over the repeats further on
		for (ContentsEvent e : ContentsEvent.values()) {
			if (e.getValue().equals(String.valueOf(code))) {
				loader.triggerEvent(e);
				return;
			}
		}
	}

	@Override
	public void onAction(String element) {
		if (loader.notifyListener != null)
			loader.notifyListener.onAction(element);
		ContentsEvent.CONTENTS_ACTION.setValue(element);
		loader.triggerEvent(ContentsEvent.CONTENTS_ACTION);
	}
}
