/*
 * Settings screen where the user picks a message mute time from a radio group and confirms it. The
 * choice is saved through AlarmPreferencesHelper, and a back press then closes the screen,
 * returning to the alarm settings that opened it.
 */
package com.selvara.baekseok_board.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.base.Fragment_ForReplace;
import com.selvara.baekseok_board.base.SlidingMenuBaseActivity;
import com.selvara.baekseok_board.gcm.AlarmPreferencesHelper;

public class Fm_MessageMuteTime extends Fragment_ForReplace<SettingActivity> {

    public TextView tvEmpty;
    public ListView lvDenyUserList;
    private RadioGroup rgMuteTime;
    private View butMuteTimeConfirm;

    public Fm_MessageMuteTime() {
        super(R.layout.layout_push_alarm_setting_step2_mute_time);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
        // Shows a back bar titled with the mute setting and turns off sliding-menu touch on this
        // screen.
        getRealActivity().barChangeWithResume(SlidingMenuBaseActivity.Bartype.BACK, false, R.string.settingAlarmMute, SlidingMenu.TOUCHMODE_NONE);
    }

    @Override
    public void initViews(LayoutInflater inflater, View v) {
        rgMuteTime = v.findViewById(R.id.rgMuteTime);

        butMuteTimeConfirm = v.findViewById(R.id.butMuteTimeConfirm);
        butMuteTimeConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the checked radio button's view id as is; RadioGroup returns -1 when no
                // button is checked.
                AlarmPreferencesHelper.setMessageAlarmMuteTime(getActivity(), rgMuteTime.getCheckedRadioButtonId());
                getActivity().onBackPressed();
            }
        });

    }

    @Override
    public SettingActivity getRealActivity() {
        return (SettingActivity) getActivity();
    }
}
