/*
 * Stores the app's alarm and list-screen switches, plus a mute-until time, in shared preferences
 * through CommonUtil, under keys prefixed with "setting_". Each boolean switch has a setter and a
 * getter, and each getter returns true until its setter has stored a value. Muting works in three
 * steps. setMessageAlarmMuteTime turns a chosen radio button into a target time and stores it as
 * text. isMessageAlarmMuteTime compares that target with the current time to decide whether
 * incoming comments are silenced, and printMuteTimeDesc shows the same comparison to the user.
 */
package com.selvara.baekseok_board.gcm;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.utils.CommonUtil;
import com.selvara.baekseok_board.utils.DateUtil;

import java.util.Calendar;

public class AlarmPreferencesHelper {

	private final static String Key_messageArriveAlarmToast = "setting_" + "messageArriveAlarmToast";
	public static void setMessageArriveAlarmToastSetting(Context context, boolean set) {
		com.selvara.baekseok_board.utils.CommonUtil.setSharedPreferences(context, Key_messageArriveAlarmToast, set);
	}

	public static boolean getMessageArriveAlarmToastSetting(Context context) {
		// The stored object is cast to Boolean. Because the default is true, the toast is on until
		// the user turns it off, and the other switches below behave the same way.
		boolean isMessageArriveAlarmToast = (Boolean) com.selvara.baekseok_board.utils.CommonUtil.getSharedPreferences(context, Key_messageArriveAlarmToast, Boolean.valueOf( true ) );
		return isMessageArriveAlarmToast;
	}

	private final static String Key_messageArriveAlarm = "setting_" + "messageArriveAlarm";
	public static void setMessageArriveAlarmSetting(Context context, boolean set) {
		com.selvara.baekseok_board.utils.CommonUtil.setSharedPreferences(context, Key_messageArriveAlarm, set);
	}

	public static boolean getMessageArriveAlarmSetting(Context context) {
		boolean isMessageArriveAlarm = (Boolean) com.selvara.baekseok_board.utils.CommonUtil.getSharedPreferences(context, Key_messageArriveAlarm, Boolean.valueOf( true ) );
		return isMessageArriveAlarm;
	}

	private final static String Key_vibrateAlarm = "setting_" + "vibrateAlarm";
	public static void setVibrateSetting(Context context, boolean set) {
		com.selvara.baekseok_board.utils.CommonUtil.setSharedPreferences(context, Key_vibrateAlarm, set);
	}

	public static boolean getVibrateSetting(Context context) {
		boolean isVibrate = (Boolean) com.selvara.baekseok_board.utils.CommonUtil.getSharedPreferences(context, Key_vibrateAlarm, Boolean.valueOf( true ) );
		return isVibrate;
	}

	private final static String Key_soundAlarm = "setting_" + "soundAlarm";
	public static void setSoundAlarmSetting(Context context, boolean set) {
		com.selvara.baekseok_board.utils.CommonUtil.setSharedPreferences(context, Key_soundAlarm, set);
	}

	public static boolean getSoundAlarmSetting(Context context) {
		boolean isSound = (Boolean) com.selvara.baekseok_board.utils.CommonUtil.getSharedPreferences(context, Key_soundAlarm, Boolean.valueOf( true ) );
		return isSound;
	}

	private final static String Key_messageArriveAlarmPopupWhenSleepMode = "setting_" + "messageArriveAlarmPopupWhenSleepMode";
	public static void setMessageArriveAlarmPopupWhenSleepModeSetting(Context context, boolean set) {
		com.selvara.baekseok_board.utils.CommonUtil.setSharedPreferences(context, Key_messageArriveAlarmPopupWhenSleepMode, set);
	}

	public static boolean getMessageArriveAlarmPopupWhenSleepModeSetting(Context context) {
		boolean isPopupMessageArriveAlarmWhenSleepMode = (Boolean) com.selvara.baekseok_board.utils.CommonUtil.getSharedPreferences(context, Key_messageArriveAlarmPopupWhenSleepMode, Boolean.valueOf( true ) );
		return isPopupMessageArriveAlarmWhenSleepMode;
	}

	///////////////////////////////// 목록 화면 설정 /////////////////////////////////

	private final static String Key_Preview = "setting_" + "Preview";
	public static void setPreviewSetting(Context context, boolean set) {
		com.selvara.baekseok_board.utils.CommonUtil.setSharedPreferences(context, Key_Preview, set);
	}

	public static boolean getPreviewSetting(Context context) {
		boolean isPreview = (Boolean) com.selvara.baekseok_board.utils.CommonUtil.getSharedPreferences(context, Key_Preview, Boolean.valueOf( true ) );
		return isPreview;
	}

	/**
	 * The pattern has no seconds field, so the stored mute target is kept only to the minute.
	 */
	private static final String muteTimeFormat = "yyyMMddHHmm"; //201504151640
	private static final String Key_messageMuteTime =  "setting_" + "messageMuteTime";
	private static void setMessageAlarmMuteTimePreferences(Context context, Calendar targetDate) {
		com.selvara.baekseok_board.utils.CommonUtil.setSharedPreferences(context, Key_messageMuteTime, DateUtil.calenderToStr(targetDate, muteTimeFormat));
	}

	/**
	 * Returns true only while now is strictly before the stored target. At the target time or
	 * after it, comments are no longer muted. For example, a target set 30 minutes ahead reads
	 * true for those 30 minutes and false afterwards.
	 */
	public static boolean isMessageAlarmMuteTime(Context context) {
		Calendar calMuteTime = getMessageAlarmMuteTime(context);
		Calendar cal = Calendar.getInstance();
		if(cal.compareTo( calMuteTime ) < 0) {
			return true; // cal이 calMuteTime에 비해 이른 시간임
		}
		return false;
	}

	public static Calendar getMessageAlarmMuteTime(Context context) {
		// When nothing has been stored yet, the text "empty" is handed to DateUtil.strToCalendar,
		// which decides what Calendar comes back.
		String strTime = (String) com.selvara.baekseok_board.utils.CommonUtil.getSharedPreferences(context, Key_messageMuteTime, "empty" );
		return DateUtil.strToCalendar( strTime );
	}

	/**
	 * radioCheckdId is a radio-button view id from R.id. Choosing rbNotUse stores the current
	 * time, which ends any mute because later checks see now at or after it. The timed buttons
	 * store now plus 30 minutes or plus 1, 3, 6 or 12 hours. An id that matches none of them
	 * leaves the stored target unchanged.
	 */
	public static void setMessageAlarmMuteTime(Context context, int radioCheckdId) {
		if(radioCheckdId == R.id.rbNotUse) {
			setMessageAlarmMuteTimePreferences( context, Calendar.getInstance() );
		}
		else {
			Calendar targetDate = null;
			if(radioCheckdId == R.id.rbHalfHour) {
				targetDate = DateUtil.add(Calendar.MINUTE, 30);
			} else if(radioCheckdId == R.id.rb_1Hour) {
				targetDate = DateUtil.addHour( 1 );
			} else if(radioCheckdId == R.id.rb_3Hour) {
				targetDate = DateUtil.addHour( 3 );
			} else if(radioCheckdId == R.id.rb_6Hour) {
				targetDate = DateUtil.addHour( 6 );
			} else if(radioCheckdId == R.id.rb_12Hour) {
				targetDate = DateUtil.addHour( 12 );
			}
			if(targetDate != null) {
				setMessageAlarmMuteTimePreferences( context, targetDate );
			}
		}
	}

	/**
	 * Fills the settings text view from the same stored target that isMessageAlarmMuteTime reads.
	 */
	public static void printMuteTimeDesc(Context context, TextView tvAlarmMuteDesc) {
		Calendar calMuteTime = getMessageAlarmMuteTime(context);
		Calendar calNow = Calendar.getInstance();
		// Calendar.compareTo returns 1 when now is past the target, which shows the plain
		// description. Equal times fall through to the else branch and show the target time.
		int diff = calNow.compareTo( calMuteTime );
		if(diff == 1) { // cal이 calMuteTime에 비해 늦은 시간임
			tvAlarmMuteDesc.setText(R.string.settingAlarmMuteDesc);
		}
		else {
			// 푸쉬가 삽입되는 경우는 다음과 같다.
			// now가 calMuteTime보다 작은 경우
			// 즉, 음소거 예약 시간 이후에만 푸쉬노티가 온다. 
			String strTargetDate = DateUtil.calenderToStr(calMuteTime, "a h:mm");
			tvAlarmMuteDesc.setText(Html.fromHtml( context.getString(R.string.settingAlarmMuteInWhileDesc_html, strTargetDate) ));
		}
	}

}
