package kr.co.dravibex;

import kr.co.dravibex.DravibexConstans.ContentsEvent;

/**
 * Receives the contents events of a DravibexViewLoader on the main thread.
 */
public interface DravibexViewListener {

	/**
	 * For CONTENTS_ACTION, read getValue() inside this call, because the next action overwrites
	 * it.
	 */
	void onTrigger(ContentsEvent e);
}
