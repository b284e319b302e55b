/*
 * Runnable that marks the ad as received, notifies any set listener, then tries an automatic
 * contents start.
 */
package kr.co.dravibex;

final class AdReceivedTask implements Runnable {

	final Dravibex dravibex;

	AdReceivedTask(Dravibex dravibex) {
		this.dravibex = dravibex;
	}

	@Override
	public void run() {
		dravibex.adReceived = true;
		if (dravibex.adListener != null) {
			dravibex.adListener.onReceiveAd();
		}

		dravibex.goToAppIfAuto();
	}
}
