/*
 * Sets the device wallpaper from an image and saves images from URLs. butSetBackground sends a
 * locally cached image to a crop step sized to the wallpaper, or applies it directly when no crop
 * is started. The crop result returns through resultToAssignBackground. butSaveImage downloads on
 * a worker thread while a progress dialog is shown, then reports back on the UI thread.
 */
package com.selvara.baekseok_board.sharedMethod;

import android.app.Activity;
import android.app.WallpaperManager;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.fileuploader.FileCroper;
import com.selvara.baekseok_board.utils.DialogUtils;
import com.selvara.baekseok_board.utils.DimUtil;
import com.selvara.baekseok_board.utils.FileUtil;
import com.selvara.baekseok_board.utils.UriUtil;

import java.io.File;

public class ImageButtons {

	/**
	 * Passed to the crop request and checked when the result comes back.
	 */
	public static final int RC_CROP_BACKGROUND = 100;

	/**
	 * Meant for onActivityResult; the cropped image is applied only when the result is OK and the
	 * request code matches.
	 */
	public static void resultToAssignBackground(Activity activity, int requestCode, int resultCode) {
		Uri uri = FileCroper.onActivityResult(resultCode);
		if (uri != null && resultCode == Activity.RESULT_OK && requestCode == RC_CROP_BACKGROUND) {
			assignBackground(activity, uri);
		}

	}

	/**
	 * Any exception from opening the URI or setting the wallpaper is caught and shows the
	 * setBGFail toast.
	 */
	private static void assignBackground(Activity activity, Uri uri) {
		try {
			WallpaperManager wm = WallpaperManager.getInstance(activity);
			wm.setStream(UriUtil.toInputStream(activity, uri));
			DialogUtils.getInstance().showToast(activity, R.string.committed);
		} catch (Exception e) {
			DialogUtils.getInstance().showToast(activity, R.string.setBGFail);
		}
	}

	public static void butSetBackground(Activity activity, Fragment fm, String url) {
		// Reads the copy already in the image loader's disc cache; the file is checked in the
		// overload.
		File imgFile = ImageLoader.getInstance().getDiscCache().get(url);

		butSetBackground(activity, fm, imgFile);
	}

	public static void butSetBackground(Activity activity, Fragment fm, File imgFile) {
		if (!FileUtil.isExistImage(imgFile)) {
			DialogUtils.getInstance().showToast(activity, R.string.unKnownErr);
			return;
		}
		Uri imgUri = Uri.fromFile(imgFile);

		WallpaperManager wm = WallpaperManager.getInstance(activity);

		int h = wm.getDesiredMinimumHeight();
		int w = wm.getDesiredMinimumWidth();

		// If either dimension is -1, both fall back to the screen size.
		if (h == -1 || w == -1) {
			w = DimUtil.getScreenWidth(activity);
			h = DimUtil.getScreenHeight(activity);
		}

		// Without a crop app the whole image is used.
		if (!FileCroper.doCrop(activity, fm, imgUri, RC_CROP_BACKGROUND, new int[] { w, h }))
			assignBackground(activity, imgUri);
	}

	public static void butSaveImage(final Activity activity, final String url) {
		// With a null argument it returns before any dialog opens.
		if (activity == null || url == null)
			return;

		DialogUtils.getInstance().showProgressDialog(activity, R.string.committing);

		Thread thread = new Thread() {

			public void run() {
				try {
					// Runs off the UI thread; the result picks between the already-saved and saved
					// toasts.
					final boolean isExist = FileUtil.downloadImageFromUrl(activity, url);
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (isExist) {
								DialogUtils.getInstance().showToast(activity, R.string.alreadySaved);
							} else {
								DialogUtils.getInstance().showToast(activity, R.string.savedFavAndGallary);
							}

							// Dismissed in this branch and in the error branch, so the dialog
							// opened above always closes.
							DialogUtils.getInstance().dismissProgressDialog();
						}

					});

				} catch (Exception e) {
					// the download failed: tell the user and close the progress dialog
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DialogUtils.getInstance().showToast(activity, R.string.loadFail);
							DialogUtils.getInstance().dismissProgressDialog();
						}

					});
				}
			}
		};

		thread.start();
	}
}
