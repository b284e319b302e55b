/*
 * Wraps Universal Image Loader so a progress bar shows while an image loads into an ImageView. The
 * bar hides once loading completes, fails or is cancelled. Also turns local paths into file URIs
 * the loader accepts.
 */
package com.selvara.baekseok_board.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class AUIL_Util
{
	public static void displayImage(ImageLoader mImageLoader, String uri, final ImageView iv, final ProgressBar pb)
	{
		// A null uri or view starts no load and leaves the progress bar untouched; a null progress
		// bar is allowed in every callback.
		if(uri != null && iv != null)
		{
			mImageLoader.displayImage(uri, iv, new ImageLoadingListener()
			{
	
				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
					if(pb != null)
					{
						pb.setVisibility(View.GONE);
					}
				}
	
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					if(pb != null)
					{
						pb.setVisibility(View.GONE);
					}
				}
	
				@Override
				public void onLoadingFailed(String imageUri,
						View view, FailReason failReason) {
					if(pb != null)
					{
						pb.setVisibility(View.GONE);
					}
					
				}
	
				@Override
				public void onLoadingStarted(String imageUri, View view) 
				{
					if(pb != null)
					{
						pb.setVisibility(View.VISIBLE);
					}
				}
				
			});
		}
	}
	
	public static String addFileSchema(File file)
	{
		return addFileSchema(file.getAbsolutePath());
	}
	
	public static String addFileSchema(String absolutePath) 
	{
		return "file://" + absolutePath;
	}
}
