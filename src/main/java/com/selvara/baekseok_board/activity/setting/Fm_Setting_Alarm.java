/*
 * Alarm settings screen whose rows act as toggles, each row's selected state mirroring one
 * preference stored through AlarmPreferencesHelper. initViews finds the rows and routes every
 * click to onClick, and onActivityCreated then loads the saved values into the rows and prints the
 * mute-time description. The message-arrival row is a master switch: when it is off, the preview,
 * toast, sleep-mode popup, sound and vibrate rows are disabled but keep their own stored values.
 * The mute-time row opens Fm_MessageMuteTime instead of toggling.
 */
package com.selvara.baekseok_board.activity.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.base.Fragment_ForReplace;
import com.selvara.baekseok_board.base.SlidingMenuBaseActivity;
import com.selvara.baekseok_board.gcm.AlarmPreferencesHelper;
import com.selvara.baekseok_board.utils.ViewUtil;

public class Fm_Setting_Alarm extends Fragment_ForReplace<SettingActivity> implements View.OnClickListener {

    private TextView tvMessageMuteTimeDesc;
    private RelativeLayout rlMessageMuteTime;
    private RelativeLayout rlMessageArriveAlarm;
    private RelativeLayout rlPreview;
    private RelativeLayout rlMessageArriveAlarmToast;

    private RelativeLayout rlMessageArriveAlarmPopupWhenSleepMode;
    private RelativeLayout rlSoundAlarm;
    private RelativeLayout rlVibrateAlarm;

    public Fm_Setting_Alarm() {
        super(R.layout.fm_setting_alarm);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the rows found in initViews, so it must run after the view has been created.
        initPreferences();
        AlarmPreferencesHelper.printMuteTimeDesc(getActivity(), tvMessageMuteTimeDesc);
    }

    private void initPreferences() {
        boolean isMessageArriveAlarm = AlarmPreferencesHelper.getMessageArriveAlarmSetting(getActivity());
        rlMessageArriveAlarm.setSelected(isMessageArriveAlarm);

        rlPreview.setSelected(AlarmPreferencesHelper.getPreviewSetting(getActivity()));

        rlMessageArriveAlarmToast.setSelected(AlarmPreferencesHelper.getMessageArriveAlarmToastSetting(getActivity()));
        rlMessageArriveAlarmPopupWhenSleepMode.setSelected(AlarmPreferencesHelper.getMessageArriveAlarmPopupWhenSleepModeSetting(getActivity()));
        rlSoundAlarm.setSelected(AlarmPreferencesHelper.getSoundAlarmSetting(getActivity()));
        rlVibrateAlarm.setSelected(AlarmPreferencesHelper.getVibrateSetting(getActivity()));

        // Applies the master switch after the values are loaded, so a stored off value disables
        // the child rows on first display.
        turnOnOffChildSetting(isMessageArriveAlarm);
    }

    @Override
    public void initViews(LayoutInflater inflater, View v) {
        tvMessageMuteTimeDesc = v.findViewById(R.id.tvMessageMuteTimeDesc);
        rlMessageMuteTime = v.findViewById(R.id.rlMessageMuteTime);
        rlMessageArriveAlarm = v.findViewById(R.id.rlMessageArriveAlarm);
        rlPreview = v.findViewById(R.id.rlPreview);
        rlMessageArriveAlarmToast = v.findViewById(R.id.rlMessageArriveAlarmToast);
        rlMessageArriveAlarmPopupWhenSleepMode = v.findViewById(R.id.rlMessageArriveAlarmPopupWhenSleepMode);
        rlSoundAlarm = v.findViewById(R.id.rlSoundAlarm);
        rlVibrateAlarm = v.findViewById(R.id.rlVibrateAlarm);

        rlMessageMuteTime.setOnClickListener(this);
        rlMessageArriveAlarm.setOnClickListener(this);
        rlPreview.setOnClickListener(this);
        rlMessageArriveAlarmToast.setOnClickListener(this);
        rlMessageArriveAlarmPopupWhenSleepMode.setOnClickListener(this);
        rlSoundAlarm.setOnClickListener(this);
        rlVibrateAlarm.setOnClickListener(this);
    }

    public void onResume() {
        super.onResume();
        // Back bar with the alarm-setting title; sliding-menu swipes are turned off on this
        // screen.
        getRealActivity().barChangeWithResume(SlidingMenuBaseActivity.Bartype.BACK, false, R.string.messageArriveAlarmSetting, SlidingMenu.TOUCHMODE_NONE);
    }


    @Override
    public void onClick(View v) {
        // Each toggle case flips the row's selected flag and then saves that same value, keeping
        // view and preference equal. For example, a selected sound row becomes unselected and
        // false is stored.
        switch (v.getId()) {
            case R.id.rlMessageMuteTime: {
                // Swapped in through the activity; Fm_MessageMuteTime comes back here with a back
                // press after saving.
                getRealActivity().replaceFragment(new Fm_MessageMuteTime(), true);
            }
            break;

            case R.id.rlMessageArriveAlarm: {
                boolean on = !rlMessageArriveAlarm.isSelected();
                rlMessageArriveAlarm.setSelected(on);
                AlarmPreferencesHelper.setMessageArriveAlarmSetting(getActivity(), on);
                // Only this row changes the enabled state of the others. The children's stored
                // values are left untouched, so turning the master back on shows them as they
                // were.
                turnOnOffChildSetting(on);
            }
            break;

            case R.id.rlPreview: {
                boolean on = !rlPreview.isSelected();
                rlPreview.setSelected(on);
                AlarmPreferencesHelper.setPreviewSetting(getActivity(), on);
            }
            break;

            case R.id.rlMessageArriveAlarmToast: {
                boolean on = !rlMessageArriveAlarmToast.isSelected();
                rlMessageArriveAlarmToast.setSelected(on);
                AlarmPreferencesHelper.setMessageArriveAlarmToastSetting(getActivity(), on);
            }
            break;
            case R.id.rlMessageArriveAlarmPopupWhenSleepMode: {
                boolean on = !rlMessageArriveAlarmPopupWhenSleepMode.isSelected();
                rlMessageArriveAlarmPopupWhenSleepMode.setSelected(on);
                AlarmPreferencesHelper.setMessageArriveAlarmPopupWhenSleepModeSetting(getActivity(), on);
            }
            break;

            case R.id.rlSoundAlarm: {
                boolean on = !rlSoundAlarm.isSelected();
                rlSoundAlarm.setSelected(on);
                AlarmPreferencesHelper.setSoundAlarmSetting(getActivity(), on);
            }
            break;
            case R.id.rlVibrateAlarm: {
                boolean on = !rlVibrateAlarm.isSelected();
                rlVibrateAlarm.setSelected(on);
                AlarmPreferencesHelper.setVibrateSetting(getActivity(), on);
            }
            break;
        }
    }

    private void turnOnOffChildSetting(boolean on) {
        // Covers every child row but not the mute-time row, which stays usable while message
        // alarms are off.
        ViewUtil.setEnableAll(rlPreview, on);
        ViewUtil.setEnableAll(rlMessageArriveAlarmToast, on);
        ViewUtil.setEnableAll(rlMessageArriveAlarmPopupWhenSleepMode, on);
        ViewUtil.setEnableAll(rlSoundAlarm, on);
        ViewUtil.setEnableAll(rlVibrateAlarm, on);
    }

    @Override
    public SettingActivity getRealActivity() {
        return (SettingActivity) getActivity();
    }
}
