/*
 * Base for the fragment that shows a post's image full screen. setDefaultValues stores the post
 * and marks a reset, and onActivityCreated then loads ROOT_IMAGE_URL plus the post's imageLink,
 * showing a spinner until the load succeeds or fails. The save and wallpaper actions use the same
 * URL, and the wallpaper flow's activity result comes back through this fragment.
 */
package com.selvara.baekseok_board.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.board.BoardActivity;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.sharedMethod.ImageButtons;
import com.selvara.baekseok_board.sharedMethod.ServerValues;

/**
 * Shows a post's image full screen; the host's buttons save it or set it as the wallpaper, which
 * needs the image in the disc cache.
 */
public abstract class Fm_MessageFullImgBase extends Fragment_ForReplace<TimeLineBaseActivity> {

	/**
	 * Shared by all instances; caching on disk as well as in memory keeps the file available to
	 * the save and wallpaper actions after display.
	 */
	private static final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

	protected BoardActivity.FullImageType type;
	protected MessageDTO mMessageDTO;
	private ImageView ivFullImage;
	private ProgressBar pbFullImage;

	public Fm_MessageFullImgBase() {
		super(R.layout.fm_message_full_img);
	}

	@Override
	protected void initViews(LayoutInflater inflater, View v) {
		ivFullImage = v.findViewById(R.id.ivFullImage);
		pbFullImage = v.findViewById(R.id.pbFullImage);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads only after setDefaultValues; showing the same fragment again keeps the image
		// already displayed.
		if (isReset) {
			isReset = false;
			pbFullImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(getImageUrl(), ivFullImage, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// Hidden on failure too, so a failed load leaves an empty image view with no
					// spinner.
					pbFullImage.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					pbFullImage.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * getImageUrl reads mMessageDTO, so this must be called before the fragment is shown or either
	 * button is used.
	 */
	public void setDefaultValues(BoardActivity.FullImageType type, MessageDTO dto) {
		this.type = type;
		mMessageDTO = dto;
		isReset = true;
	}

	private String getImageUrl() {
		return ServerValues.ROOT_IMAGE_URL + mMessageDTO.imageLink;
	}

	public void clickSaveImage() {
		ImageButtons.butSaveImage(getActivity(), getImageUrl());
	}

	public void clickSetBackgroud() {
		// Passes the fragment itself; the matching result is handled in onActivityResult below.
		ImageButtons.butSetBackground(getActivity(), this, getImageUrl());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ImageButtons.resultToAssignBackground(getActivity(), requestCode, resultCode);
	}
}
