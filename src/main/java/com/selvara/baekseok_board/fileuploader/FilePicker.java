/*
 * Offers a dialog with a camera shot, a gallery pick and, optionally, removal of the profile
 * picture, then starts the matching activity for a result under the caller's request codes. The
 * host passes the result back to onActivityResultFromCamera or onActivityResultFromFile to get the
 * image Uri. The camera target Uri is held in the single shared instance between the dialog and
 * the result. A second camera pick made before the first result arrives therefore replaces it.
 */
package com.selvara.baekseok_board.fileuploader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.utils.ShareValues;

import java.io.File;

/** Picks an image from the camera or the gallery; the camera's picture goes to a file named by the caller. */
public class FilePicker {
	private static final FilePicker instance = new FilePicker();
	/**
	 * Set only when the camera item is chosen, and read back by onActivityResultFromCamera.
	 */
	private Uri cameraUri;

	public static FilePicker getInstance() {
		return instance;
	}

	public void pickFromGallery(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
	}

	public Uri onActivityResultFromFile(int resultCode, Intent data) {
		// A cancelled pick, or a result without an Intent, gives null.
		return resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
	}

	public Uri onActivityResultFromCamera(int resultCode) {
		return resultCode == Activity.RESULT_OK ? cameraUri : null;
	}

	public void showPickerDialog(Activity activity, String cameraFileName, int reqCamera, int reqFile) {
		showPickerDialog(activity, cameraFileName, reqCamera, reqFile, 0, null);
	}

	/** With reqEmpty != 0 a third item removes the profile picture through the uploader. */
	public void showPickerDialog(final Activity activity, final String cameraFileName, final int reqCamera, final int reqFile,
			int reqEmpty, final FileUploader uploader) {
		// The third item needs both a nonzero request code and an uploader. Otherwise only two
		// items show, so which can only be 0 or 1 and the else branch is never reached.
		boolean withEmpty = reqEmpty != 0 && uploader != null;
		String[] items = withEmpty
				? new String[] { activity.getString(R.string.takePhoto), activity.getString(R.string.selectFromGallery), activity.getString(R.string.originalImg) }
				: new String[] { activity.getString(R.string.takePhoto), activity.getString(R.string.selectFromGallery) };
		new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// The caller's file name is appended to SD_CARD_PATH with no separator added
					// between them.
					cameraUri = Uri.fromFile(new File(ShareValues.SD_CARD_PATH + cameraFileName));
					activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri), reqCamera);
				} else if (which == 1) {
					pickFromGallery(activity, reqFile);
				} else {
					// reqEmpty only switches this item on. The uploader is handed the fixed Uri
					// "profile" instead of an image.
					uploader.startFileUploadThread(activity, Uri.parse("profile"), false);
				}
			}
		}).show();
	}
}
