package com.selvara.baekseok_board.fileuploader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.selvara.baekseok_board.utils.LocalValues;
import com.selvara.baekseok_board.utils.ShareValues;

import java.io.File;

/** Starts a crop app on an image; the cropped image is written to one output file. */
public class FileCroper {
	/**
	 * Shared by every crop; onActivityResult returns the output set by the most recent successful
	 * startCrop.
	 */
	private static Uri outputUri;

	/** aspect: {aspectX, aspectY}. False when no app can crop. */
	public static boolean doCrop(Activity activity, Uri src, int requestCode, int[] aspect) {
		return startCrop(activity, null, src, requestCode, aspect, false);
	}

	/** size: {width, height} of the output, also its aspect; the result goes to the fragment. */
	public static boolean doCrop(Activity activity, Fragment fm, Uri src, int requestCode, int[] size) {
		return startCrop(activity, fm, src, requestCode, size, true);
	}

	private static boolean startCrop(Activity activity, Fragment fm, Uri src, int requestCode, int[] dims, boolean isSize) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		// Checked before outputUri is set, so a crop that cannot start leaves the previous output
		// Uri in place.
		if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) return false;
		outputUri = Uri.fromFile(new File(ShareValues.SD_CARD_PATH, LocalValues.APP_TITLE + "_crop.jpg"));
		intent.putExtra("crop", "true");
		if (dims != null) {
			intent.putExtra("aspectX", dims[0]);
			intent.putExtra("aspectY", dims[1]);
			// Only the size form fixes the output pixels; {400, 300} gives a 4:3 box scaled to
			// 400x300.
			if (isSize) {
				intent.putExtra("outputX", dims[0]);
				intent.putExtra("outputY", dims[1]);
			}
		}
		intent.putExtra("scale", true);
		// The crop is read back from the output file, not from the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		if (fm != null) fm.startActivityForResult(intent, requestCode);
		else activity.startActivityForResult(intent, requestCode);
		return true;
	}

	/** The cropped image's Uri when the crop succeeded, else null. */
	public static Uri onActivityResult(int resultCode) {
		return resultCode == Activity.RESULT_OK ? outputUri : null;
	}
}
