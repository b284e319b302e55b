/*
 * Builds DisplayImageOptions for Universal Image Loader, one preset for each kind of image view.
 * Three of the presets are built once, kept in static fields and returned on every later call. The
 * fade-in preset for artist images is built fresh on each call, because it takes per-call colour,
 * duration and listener values. All presets cache images in memory and on disc.
 */
package com.selvara.baekseok_board.sharedMethod;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

import com.selvara.baekseok_board.utils.DimUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.auil.displayer.CircleBitmapDisplayer;
import com.selvara.baekseok_board.auil.displayer.MyRoundedBitmapDisplayer;
import com.selvara.baekseok_board.auil.displayer.MyRoundedFadeInForArtistImgBitmapDisplayer;

public class AUIL_Options {

    /**
     * Built lazily by its getter and then shared by every caller.
     */
    private static DisplayImageOptions roundedImageOptions = null;
    private static DisplayImageOptions circleImageOptions = null;

    private static DisplayImageOptions listViewOptions = null;

    public static DisplayImageOptions getListViewOption() {
        if (listViewOptions == null) {
            // Waits 3000 ms before loading and shows gray for loading and empty URIs; resetting
            // the view keeps a reused view from showing its previous image.
            listViewOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.color.gray1)
                    .showImageForEmptyUri(R.color.gray1)
                    .delayBeforeLoading(3000)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .resetViewBeforeLoading(true)
                    .build();
        }
        return listViewOptions;
    }

    public static DisplayImageOptions getUserProfileCircleOptions() {
        if (circleImageOptions == null) {
            // One empty-profile drawable covers loading, an empty URI and failure, and the circle
            // displayer draws the loaded bitmap.
            circleImageOptions = new DisplayImageOptions.Builder()
                    .delayBeforeLoading(10)
                    .resetViewBeforeLoading(true)
                    .showImageOnLoading(R.drawable.icon_profile_img_empty)
                    .showImageForEmptyUri(R.drawable.icon_profile_img_empty)
                    .showImageOnFail(R.drawable.icon_profile_img_empty)
                    .displayer(new CircleBitmapDisplayer())
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
        }
        return circleImageOptions;
    }

    public static DisplayImageOptions getRoundedOptions(Context context, int roundedRadius) {
        // Only the first call's context and radius are used, and later calls return that same
        // object whatever roundedRadius they pass.
        if (roundedImageOptions == null) {
            // The int cast drops any fraction of the converted value, for example 10.5 becomes 10.
            int r = (int) DimUtil.getPxByDp(context, roundedRadius);
            roundedImageOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .showImageOnLoading(R.color.gray1)
                    .showImageForEmptyUri(R.color.dark_gray3)
                    .showImageOnFail(R.color.dark_gray3)
                    .displayer(new MyRoundedBitmapDisplayer(r))
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
        }
        return roundedImageOptions;
    }

    /**
     * roundValue의 값이 주어지면 그것에 따라 둥근 사각형 이미지가 결정.
     * duration 값이 주어지면 페이드 인.
     * */
    public static DisplayImageOptions getRoundedFadeInForArtistImgOptions(Context context, int roundValue, int bgColor, int duration,
                                                                   Animation.AnimationListener animationListener){
        // Converted on every call, because these options are not cached.
        int r = (int) DimUtil.getPxByDp(context, roundValue);

        // The loading placeholder is a plain drawable in the caller's bgColor.
        Drawable cd = new ColorDrawable(bgColor);

        // Built new each time, so the caller's duration and animationListener reach the displayer.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)

                .showImageOnLoading(cd)
                .displayer(new MyRoundedFadeInForArtistImgBitmapDisplayer(r, 0, duration, true, true, false, animationListener))

                .showImageForEmptyUri(R.color.dark_gray3)
                .showImageOnFail(R.color.dark_gray3)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        return options;
    }

}
