/*
 * A static flag is shared between onBackPressed and the timer class. The first press shows a toast
 * and starts a 1.5-second timer. A press while that timer runs stops image loading and returns
 * true so the caller can finish.
 */
package com.selvara.baekseok_board.slidingmenu;

import android.app.Activity;
import android.os.CountDownTimer;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.utils.DialogUtils;

/**
 * Requires a second back press within the timer window before finishing.
 */
public class FinishHelper {

	/**
	 * Static, so it is shared by every caller. It is true while a timer is pending.
	 */
	private static boolean bBack = false;

	public static boolean onBackPressed(Activity activitiy) {
		boolean isFinish = false;

		if (bBack == false) {

			DialogUtils.getInstance().showToast(activitiy, R.string.finishConfirm);

			new CntTimer(1500, 1500).start();

		} else {
			// If stopping the image loader throws, the exception is ignored and the press still
			// returns true.
			try {
				ImageLoader.getInstance().stop();
			} catch (Exception e) {

			}

			isFinish = true;
		}

		return isFinish;

	}

	static class CntTimer extends CountDownTimer {

		public CntTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// The flag is set in the constructor, before start, so a second press counts even
			// before the first tick.
			bBack = true;
		}

		public void onFinish() {
			bBack = false;
		}

		public void onTick(long millisUntilFinished) {

		}
	}

}
