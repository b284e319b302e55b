/*
 * Top settings menu fragment in which only the alarm-setting and logout buttons are wired, both
 * handled in onClick. The alarm button swaps in Fm_Setting_Alarm. Logout goes through the
 * MainUserCtrl singleton and refreshes the sliding menu once the server confirms it.
 */
package com.selvara.baekseok_board.activity.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.base.Fragment_ForReplace;
import com.selvara.baekseok_board.base.SlidingMenuBaseActivity;
import com.selvara.baekseok_board.dialog.Fm_Dlg_Default;
import com.selvara.baekseok_board.slidingmenu.SlidingMenuHelper;

/**
 * 셋팅 액티비티 메뉴 입니다..
 */
public class Fm_Setting_Default extends Fragment_ForReplace<SettingActivity> implements View.OnClickListener {

    private View butAlarmSetting;
    private View butControllDenyUser;
    private View butUpdate;
    private View butLogout;
    private View butChangePW;
    private Button butChangeNicknameNow;
    private Fm_Dlg_Default dlg;
    private View butLogin;

    private boolean isRun = false;
    private int cnc = 0;
    public ImageView ivUser;
    private TextView tvChangePasswordMsg;
    private TextView tvInvalidInfo;
    private TextView tvChangNicknamePreview;
    private TextView tvShowNoticeInfo;
    private TextView tvUpdateInfo;
    private TextView tvUserEmail;
    private EditText etUserName;
    private View butUserNameChangeConfirm;
    private View butShowNotice;
    private View rlUserInfo;
    private View butHelp;
    private View butFaq;
    private View llChangeNicknameNow;
    private View butGiveMeFiveStar;
    public String mNewNickname = null;

    public Fm_Setting_Default() {
        super(R.layout.fm_setting_default);
    }

    public static Fm_Setting_Default newInstance(int pos) {
        return new Fm_Setting_Default();
    }

    public void onResume() {
        super.onResume();
        // Unlike the sub-screens, this one shows the main bar and lets the sliding menu open with
        // full-screen swipes.
        getRealActivity().barChangeWithResume(SlidingMenuBaseActivity.Bartype.GNB, true, R.string.setting, SlidingMenu.TOUCHMODE_FULLSCREEN);

    }

    @Override
    public void initViews(LayoutInflater inflater, View v) {
        butAlarmSetting = v.findViewById(R.id.butAlarmSetting);
        butAlarmSetting.setOnClickListener(this);

        butLogout = v.findViewById(R.id.butLogout);
        butLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butAlarmSetting: {
                getRealActivity().replaceFragment(new Fm_Setting_Alarm(), true);
            }
            break;
            case R.id.butLogout: {
                // logout shows a progress dialog and works on a background thread. This runnable
                // is posted on MainUserCtrl's handler only after a successful logout; on failure
                // the earlier login state returns with a toast and this runnable never runs.
                MainUserCtrl.getInstance(getActivity()).logout(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // 로그아웃 완료된 뒤 화면을 새로고침한다.
                        getRealActivity().slidingMenuHelper.refreshView(getRealActivity(), true, SlidingMenuHelper.NewsType.Whisper);
                        // Redraws the menu's profile area as well as the list refreshed above.
                        getRealActivity().slidingMenuHelper.refreshUserProfile();
                    }
                });

            }
            break;
        }
    }

    /**
     * Same navigation as the alarm button, usable by callers outside this fragment's click
     * handling.
     */
    public void goToAlarmSetting() {
        getRealActivity().replaceFragment(new Fm_Setting_Alarm(), true);
    }

}
