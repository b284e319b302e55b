package kr.co.dravibex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.mocoplex.adlib.adrra.trid.OnNotifyListener;
import com.mocoplex.adlib.adrra.trid.TriDLoader;

import java.util.TimerTask;

import kr.co.dravibex.DravibexConstans.ContentsEvent;
import kr.co.dravibex.DravibexConstans.DravibexType;
import kr.co.dravibex.DravibexConstans.MenuState;

/**
 * The ad view put over the screen: holds the engine loader, the contents view and the menu (attached by
 * AttachContentsTask), places the contents by type and alignment, and passes contents events to its listener.
 */
class DravibexViewLoader extends RelativeLayout {

	Context context;
	DravibexContentsView contentsView;
	DravibexMenu menu;
	RelativeLayout contentsLayout;
	String enginePath;
	String pakPath;
	String pickyData;
	TriDLoader triDLoader;
	/**
	 * Built with this loader, so engine codes reach notifyListener and this loader's listener.
	 */
	OnNotifyListener triDListener = new EngineNotifyListener(this);
	OnNotifyListener notifyListener;
	boolean zOrderOnTop = false;
	String savedPakPath;
	String savedPickyData;

	MenuState menuState = MenuState.CLOSE_ONLY;
	boolean removeSound = false;
	/** Set by EngineNotifyListener on LOADING_COMPLETE, cleared when the contents are attached. */
	volatile boolean loaded = false;
	/**
	 * Volatile because LoadTimeoutTask reads it on the timer's thread.
	 */
	volatile boolean destroyed = false;
	private DravibexType type;
	private String align;
	private DravibexViewListener listener;

	DravibexViewLoader(Context context) {
		super(context);
		this.context = context;
	}

	void setDravibexLister(DravibexViewListener l) {
		listener = l;
	}

	void setNotifyListener(OnNotifyListener l) {
		notifyListener = l;
	}

	void setDravibexMenuState(MenuState m) {
		menuState = m;
	}

	void setContentsViewTop(boolean top) {
		zOrderOnTop = top;
	}

	void setContentsType(DravibexType type, String align) {
		this.type = type;
		this.align = align;
	}

	/**
	 * While true, contents stay muted whatever setMediaMute asks.
	 */
	void setRemoveSound(boolean remove) {
		removeSound = remove;
	}

	void setMediaMute(boolean mute) {
		if (contentsView != null)
			contentsView.setMute(mute || removeSound);
	}

	/**
	 * False until a TriDLoader is set and reports ready.
	 */
	boolean isReady() {
		return triDLoader != null && triDLoader.ready();
	}

	void onResume() {
		if (contentsView != null)
			contentsView.setVisibility(View.VISIBLE);
	}

	/**
	 * GONE, not INVISIBLE, so the hidden contents take no room in the layout.
	 */
	void onPause() {
		if (contentsView != null)
			contentsView.setVisibility(View.GONE);
	}

	/**
	 * With the listener cleared, triggerEvent drops later events, and the timeout task sees
	 * destroyed.
	 */
	void onDestroy() {
		destroyed = true;
		listener = null;
	}

	/** Plays the contents last attached (saved by AttachContentsTask) again from the start. */
	void restoreContents(String path, String option) {
		// A null path or a missing contents view does nothing.
		if (contentsView != null && path != null) {
			contentsView.setVisibility(View.VISIBLE);
			contentsView.goToApp(path, option);
		}
	}

	/** Hands the event to the listener on the main thread (at once when called there). */
	void triggerEvent(final ContentsEvent e) {
		// Read once, so a post already queued still reaches this listener even if onDestroy clears
		// the field before it runs.
		final DravibexViewListener l = listener;
		if (l == null)
			return;
		if (Looper.myLooper() == Looper.getMainLooper())
			l.onTrigger(e);
		else
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					l.onTrigger(e);
				}
			});
	}

	/** ICON: 80 dp square at the bottom left or right; BANNER: 50 dp strip at the bottom; VIRTUAL: 160 dp square
	 * at its two-letter code (T/M/B, L/C/R); other types fill the screen. */
	RelativeLayout.LayoutParams placement() {
		float dp = getResources().getDisplayMetrics().density;
		if (type == DravibexType.BANNER) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * dp));
			lp.addRule(ALIGN_PARENT_BOTTOM);
			return lp;
		}
		if (type != DravibexType.ICON && type != DravibexType.VIRTUAL)
			return new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// An ICON's align maps to "BR" only when it is exactly "RIGHT", otherwise to "BL". For
		// VIRTUAL, align needs at least two characters.
		String code = type == DravibexType.ICON ? (align.equals("RIGHT") ? "BR" : "BL") : align;
		// At density 2, an ICON is 160 px square and a VIRTUAL is 320 px.
		int size = (int) ((type == DravibexType.ICON ? 80 : 160) * dp);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
		// Any first letter other than T or M goes to the bottom, and any second letter other than
		// L or C goes to the right. For example, "MC" centres it both ways.
		lp.addRule(code.charAt(0) == 'T' ? ALIGN_PARENT_TOP : code.charAt(0) == 'M' ? CENTER_VERTICAL : ALIGN_PARENT_BOTTOM);
		lp.addRule(code.charAt(1) == 'L' ? ALIGN_PARENT_LEFT : code.charAt(1) == 'C' ? CENTER_HORIZONTAL : ALIGN_PARENT_RIGHT);
		return lp;
	}

	/**
	 * Passes the engine's notifications to the loader as contents events; an element action first becomes the
	 * value of CONTENTS_ACTION.
	 */
	static final class EngineNotifyListener implements OnNotifyListener {

		final DravibexViewLoader loader;

		EngineNotifyListener(DravibexViewLoader loader) {
			this.loader = loader;
		}

		@Override
		public void onNotify(int code) {
			// notifyListener sees every code, including those that match no contents event.
			if (loader.notifyListener != null)
				loader.notifyListener.onNotify(code);
			// Set before the event fires, so the listener already finds the load marked done.
			if (code == LOADING_COMPLETE)
				loader.loaded = true;
			// the contents events come first in ContentsEvent, so their numbers win over the repeats further on
			for (ContentsEvent e : ContentsEvent.values()) {
				if (e.getValue().equals(String.valueOf(code))) {
					loader.triggerEvent(e);
					// Each code fires at most one event. A code with no match fires none.
					return;
				}
			}
		}

		@Override
		public void onAction(String element) {
			if (loader.notifyListener != null)
				loader.notifyListener.onAction(element);
			// The element is stored on the shared enum constant, so the listener must read it
			// before the next action.
			ContentsEvent.CONTENTS_ACTION.setValue(element);
			loader.triggerEvent(ContentsEvent.CONTENTS_ACTION);
		}
	}

	/**
	 * Run 4 seconds after goToApp: contents that have not finished loading by then are closed with a contents error.
	 */
	static final class LoadTimeoutTask extends TimerTask {

		final DravibexViewLoader loader;

		LoadTimeoutTask(DravibexViewLoader loader) {
			this.loader = loader;
		}

		@Override
		public void run() {
			// Runs on the timer's thread; triggerEvent moves the event to the main thread.
			if (!loader.destroyed && !loader.loaded)
				loader.triggerEvent(ContentsEvent.FORCE_CLOSE_CONTENTS_ERROR);
		}
	}

	/**
	 * Posted before goToApp: saves the contents for restoreContents, places the contents layout, puts the contents
	 * view and, when the menu state has a close button, the menu into it, and adds it to the loader.
	 */
	static final class AttachContentsTask implements Runnable {

		final DravibexViewLoader loader;

		AttachContentsTask(DravibexViewLoader loader) {
			this.loader = loader;
		}

		@Override
		public void run() {
			RelativeLayout layout = loader.contentsLayout;
			// A layout that already has a parent is attached; running again would add the same
			// views twice.
			if (layout == null || layout.getParent() != null)
				return;
			// Cleared before the new load, so the timeout judges this load and not an earlier one.
			loader.loaded = false;
			loader.savedPakPath = loader.pakPath;
			loader.savedPickyData = loader.pickyData;
			loader.contentsView.setMute(loader.removeSound);
			layout.setLayoutParams(loader.placement());
			layout.addView(loader.contentsView);
			// Added after the contents view, so the menu lies above it in the layout.
			if (loader.menuState == MenuState.ALL || loader.menuState == MenuState.CLOSE_ONLY)
				layout.addView(loader.menu);
			loader.addView(layout);
		}
	}
}
