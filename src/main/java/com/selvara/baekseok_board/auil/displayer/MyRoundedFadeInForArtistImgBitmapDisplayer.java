/*
 * Image displayer that draws the bitmap, rounded or plain, and then fades the view in when the
 * image came from a source the caller chose to animate.
 */
package com.selvara.baekseok_board.auil.displayer;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/** Rounded corners when cornerRadius != 0, fade in (reported to the listener) when durationMillis != 0. */
public class MyRoundedFadeInForArtistImgBitmapDisplayer implements BitmapDisplayer {
	private final BitmapDisplayer displayer;
	private final int durationMillis;
	private final boolean animateFromNetwork, animateFromDisk, animateFromMemory;
	private final Animation.AnimationListener listener;

	public MyRoundedFadeInForArtistImgBitmapDisplayer(int cornerRadius, int margin, int durationMillis, boolean animateFromNetwork,
			boolean animateFromDisk, boolean animateFromMemory, Animation.AnimationListener listener) {
		// A radius of 0 picks the plain displayer, and margin is then ignored.
		displayer = cornerRadius != 0 ? new RoundedBitmapDisplayer(cornerRadius, margin) : new SimpleBitmapDisplayer();
		this.durationMillis = durationMillis;
		this.animateFromNetwork = animateFromNetwork;
		this.animateFromDisk = animateFromDisk;
		this.animateFromMemory = animateFromMemory;
		this.listener = listener;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// The bitmap is set first, so the fade runs over the new image rather than the previous
		// one.
		displayer.display(bitmap, imageAware, loadedFrom);
		View v = imageAware.getWrappedView();
		// Three conditions must all hold: a wrapped view still exists, the duration is nonzero,
		// and the load source matches an enabled flag. For example, with only animateFromNetwork
		// set, an image served from the memory cache appears without fading.
		if (v != null && durationMillis != 0 && (animateFromNetwork && loadedFrom == LoadedFrom.NETWORK
				|| animateFromDisk && loadedFrom == LoadedFrom.DISC_CACHE || animateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
			AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(durationMillis);
			fadeIn.setInterpolator(new DecelerateInterpolator());
			// The listener hears the fade's start and end; when no fade runs, it gets no
			// callbacks.
			fadeIn.setAnimationListener(listener);
			v.startAnimation(fadeIn);
		}
	}
}
