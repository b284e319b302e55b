/*
 * Drives picking an image from the camera or storage, optionally cropping it, and handing the
 * result to a FileUploader for upload. A showDialog overload must run first: it stores the crop
 * flag and aspect, builds a new camera file name and opens the FilePicker dialog with this class's
 * request codes. The host activity then forwards its onActivityResult here, which switches on
 * those codes. Camera and file picks go to FileCroper when cropping is on and it accepts;
 * otherwise they go straight to the upload thread, and crop results are uploaded when they come
 * back. Listener and image-type settings pass through to the wrapped FileUploader.
 */
package com.selvara.baekseok_board.fileuploader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.fileuploader.FileUploader.FileUploaderListener;
import com.selvara.baekseok_board.fileuploader.FileUploader.UploadImgType;
import com.selvara.baekseok_board.utils.BitmapUtil;
import com.selvara.baekseok_board.utils.DialogUtils;
import com.selvara.baekseok_board.utils.L;

public class FileUploadHelper {
	/**
	 * Crop aspect handed to FileCroper.doCrop; the short showDialog overloads leave it null.
	 */
	private int[] aspect;
	/**
	 * Set by every showDialog call; while false, picks are uploaded without trying to crop.
	 */
	private boolean isCrop = false;
	private FileUploader fileUploader;
	/**
	 * Rebuilt on every showDialog call, so each camera capture gets a new name.
	 */
	public String cameraFileSavename;
	
	/**
	 * Request codes passed to FilePicker and matched again in onActivityResult, so they must stay
	 * distinct.
	 */
	public final static int PICK_FROM_CAMERA = 1;
	public final static int CROP_FROM_CAMERA = 2;
	public final static int PICK_FROM_FILE = 3;
	public final static int PICK_EMPTY_PICTURE = 4;
	
	public FileUploadHelper(Context context, UploadImgType type)
	{
		fileUploader = new FileUploader(context, type);
	}
	
	public void setUploadImgType(UploadImgType type){
		fileUploader.setUploadImageType(type);
	}
	
	public void setListener(FileUploaderListener listener){
		fileUploader.setListener(listener);
	}
	
	/**
	 * Expects the requestCode values that showDialog handed to FilePicker, forwarded unchanged by
	 * the host activity.
	 */
	public void onActivityResult(FragmentActivity context, int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results stop here, so no crop or upload starts.
		if (resultCode != context.RESULT_OK) return;
		
		switch(requestCode)
		{
			case PICK_FROM_CAMERA:
			{
				Uri mImageCaptureUri = FilePicker.getInstance().onActivityResultFromCamera(resultCode);
				if(mImageCaptureUri == null ) {
					DialogUtils.getInstance().showToast(context, R.string.unKnownErr);
					return;
				}
				// cameraDegreeRevision may return a different Uri; when it does, that Uri replaces
				// the capture for cropping and upload.
				Uri rotateUri = BitmapUtil.cameraDegreeRevision(context, mImageCaptureUri);
				if (!mImageCaptureUri.equals(rotateUri)) mImageCaptureUri = rotateUri;
				// Short-circuit: doCrop is only called when cropping is on, and if it returns
				// false the image is uploaded uncropped.
				if(!isCrop || !FileCroper.doCrop(context, mImageCaptureUri, CROP_FROM_CAMERA, aspect))
				{
					// selfTake is true only on this uncropped camera path, which later adds
					// selfTake=true to the upload query.
					fileUploader.startFileUploadThread(context, mImageCaptureUri, true);
				}				
				break;
			}
			// Cropped images upload with selfTake false, even when they came from the camera.
			case CROP_FROM_CAMERA:
			{
				Uri mImageCaptureUri = FileCroper.onActivityResult(resultCode);
				fileUploader.startFileUploadThread(context, mImageCaptureUri, false);
	        	break;
			}
			case PICK_FROM_FILE:
			{
				Uri mImageCaptureUri = FilePicker.getInstance().onActivityResultFromFile(resultCode, data);
				// The crop is started with CROP_FROM_CAMERA, so a cropped file pick also returns
				// through that case above.
				if(!isCrop || !FileCroper.doCrop(context, mImageCaptureUri, CROP_FROM_CAMERA, aspect))
				{
			        fileUploader.startFileUploadThread(context, mImageCaptureUri, false);
				}
				break;
			}
			case PICK_EMPTY_PICTURE:
			{
				L.p("empty!");
				// FileUploadThread handles a null Uri by showing the upload-fail toast and closing
				// the progress dialog, without contacting the server.
				fileUploader.startFileUploadThread(context, null, false);
				break;
			}
		}
	}
	
	public void showDialog(final Activity context)
	{
		// Crop is off and no empty-picture choice is offered.
		showDialog(context, false, null);
	}
	
	public void showDialog(final Activity context, boolean CheckEmpty)
	{
		// Also turns crop off; CheckEmpty only decides whether the empty-picture choice and the
		// uploader reach FilePicker.
		showDialog(context, false, null, CheckEmpty);
	}
	
	public void showDialog(final Activity context, boolean usingCrop, int[] aspect, boolean CheckEmpty)
	{
		isCrop = usingCrop;
		this.aspect = aspect;
		// The millisecond timestamp keeps names apart; at 1234 ms the name is
		// /atTalk_selfTake_1234.jpg.
		cameraFileSavename = "/atTalk_selfTake_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		// Without CheckEmpty, 0 goes as the empty-picture request code and null as the uploader;
		// with it, PICK_EMPTY_PICTURE and this helper's FileUploader are passed.
		if (!CheckEmpty)
			FilePicker.getInstance().showPickerDialog(context, cameraFileSavename, PICK_FROM_CAMERA, PICK_FROM_FILE, 0, null);
		else
			FilePicker.getInstance().showPickerDialog(context, cameraFileSavename, PICK_FROM_CAMERA, PICK_FROM_FILE, PICK_EMPTY_PICTURE, fileUploader);
	}
	
	public void showDialog(final Activity context, boolean usingCrop, int[] aspect)
	{
		isCrop = usingCrop;
		this.aspect = aspect;
		cameraFileSavename = "/atTalk_selfTake_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		// Uses FilePicker's four-argument overload, which takes no empty-picture choice.
		FilePicker.getInstance().showPickerDialog(context, cameraFileSavename, PICK_FROM_CAMERA, PICK_FROM_FILE);
	}
}
