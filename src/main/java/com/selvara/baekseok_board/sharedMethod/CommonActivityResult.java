/*
 * Handles an activity result shared across screens. When the image-select dialog yields a URI, the
 * image is copied into the persistent file cache. Its path is then stored in preferences and the
 * sliding menu's cover art is refreshed.
 */
package com.selvara.baekseok_board.sharedMethod;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.selvara.baekseok_board.dialog.Fm_Dlg_SelectImage;
import com.selvara.baekseok_board.externalsource.FileCache;
import com.selvara.baekseok_board.slidingmenu.SlidingMenuHelper;
import com.selvara.baekseok_board.utils.CommonUtil;
import com.selvara.baekseok_board.utils.FileUtil;

import java.io.File;

public class CommonActivityResult {

    public static void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        Uri uri = Fm_Dlg_SelectImage.onActivityResult(activity, requestCode, resultCode, data, new int[]{1, 1});
        if (uri != null) {
            FileCache fileCache = FileCache.getInstance(activity);
            // The URI's string form is passed to FileCache to pick the file.
            File newFile = fileCache.getFile(FileCache.CacheFolder.Presist, uri.toString());
            String filePath = newFile.getPath();
            FileUtil.savefile(uri, filePath);
            CommonUtil.setSharedPreferences(activity, "Pref_StarImg", "StarImg_Main", filePath);
            SlidingMenuHelper.getInstance().refreshCoverArtImage(activity);
        }

        // Runs for every result, whether or not an image was picked, so the uploader helper also
        // sees every request code.
        SlidingMenuHelper.getInstance().getFileUploaderHelper().onActivityResult(activity, requestCode, resultCode, data);

    }
}
