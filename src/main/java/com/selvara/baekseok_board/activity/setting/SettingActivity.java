/*
 * Runs the settings screen: it shows Fm_Setting_Default in the flSettingMain frame of a
 * sliding-menu base activity and reports the screen to Google Analytics. A FileUploadHelper for
 * user-profile images is created in onCreate and recreated in onResume if it is missing. Every
 * activity result is passed to that helper, which calls this activity back as its listener. When
 * an upload completes, OnCompleted stores the new path as the user's "imgUrl" and then, on the UI
 * thread, reloads the profile picture in the fragment and in the sliding menu. An "isGoToAlarm"
 * extra makes the screen open the alarm settings once.
 */
package com.selvara.baekseok_board.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.home.AppController;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.base.SlidingMenuBaseActivityForShare;
import com.selvara.baekseok_board.fileuploader.FileUploadHelper;
import com.selvara.baekseok_board.fileuploader.FileUploader;
import com.selvara.baekseok_board.sharedMethod.AUIL_Options;
import com.selvara.baekseok_board.utils.LocalUtil;

public class SettingActivity extends SlidingMenuBaseActivityForShare implements FileUploader.FileUploaderListener {

    public Handler handler = new Handler();

    public Fm_Setting_Default fm_setting_default;

    public FileUploadHelper fileUploadHelper;

    public SettingActivity() {
        // Passes the layout, the frame that holds fragments, and full-screen touch mode for the
        // sliding menu up to the base activity.
        super(R.layout.activity_setting, R.id.flSettingMain, SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering this activity as the listener is what routes upload results into
        // OnCompleted, OnFailed and OnOverSize below.
        this.fileUploadHelper = new FileUploadHelper(this, FileUploader.UploadImgType.UserProfile);
        fileUploadHelper.setListener(this);

        initActionBarView();
        Tracker t = AppController.getInstance().getTracker(
                AppController.TrackerName.APP_TRACKER);
        t.setScreenName("SettingActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Kept in a field because goToAlarmSetting and OnCompleted reach into this fragment later.
        fm_setting_default = new Fm_Setting_Default();
        replaceFragment(fm_setting_default, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The alarm shortcut runs once: the extra is dropped, so a later resume stays where it is.
        if (getIntent().getExtras() != null) {
            boolean isGoToAlarm = getIntent().getExtras().getBoolean("isGoToAlarm");
            if (isGoToAlarm) {
                // Works because onCreate, which runs before onResume, has already set
                // fm_setting_default.
                goToAlarmSetting();
                getIntent().removeExtra("isGoToAlarm");
            }
        }
        if (fileUploadHelper == null) {
            this.fileUploadHelper = new FileUploadHelper(this, FileUploader.UploadImgType.UserProfile);
            fileUploadHelper.setListener(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private void goToAlarmSetting() {
        fm_setting_default.goToAlarmSetting();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for every request code go to the helper, which decides whether they belong to
        // its image picking or upload.
        fileUploadHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void OnCompleted(int imageIndex, final String savedPath, boolean hasFrame) {
        // The server-side user info is updated first and unconditionally, even when the view below
        // cannot be refreshed.
        MainUserCtrl.UserInfoUpdate(this, "imgUrl", savedPath);

        // The refresh is skipped when the fragment or its image view does not exist yet; view work
        // is then posted with runOnUiThread.
        if (fm_setting_default != null && fm_setting_default.ivUser != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The stored relative path is expanded to the Large-size URL before being
                    // loaded into the circular image.
                    String fullPath = LocalUtil.getFullProfileImgPath(savedPath, LocalUtil.Size.Large);
                    ImageLoader.getInstance().displayImage(fullPath, fm_setting_default.ivUser,
                            AUIL_Options.getUserProfileCircleOptions());
                    slidingMenuHelper.refreshUserProfileImage();
                }
            });
        }
    }

    @Override
    public void OnFailed() {

    }

    @Override
    public void OnOverSize() {

    }
}
