package com.selvara.baekseok_board.gcm;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;

import com.selvara.baekseok_board.activity.board.BoardActivity;
import com.selvara.baekseok_board.activity.board.Fm_MessageDetail;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.gcm.noti.BoardCommentNotiCtrl;
import com.selvara.baekseok_board.gcm.noti.PopupMessageActivity;
import com.selvara.baekseok_board.utils.DialogUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 현재로써는 게시판 댓글에 대한 메시지 수신만 가능함.
 */
public class ReceiverBoardComment extends ReceiverInterface{

	/**
	 * Subclasses are chosen per message type; each one parses the intent and decides how to alert
	 * the user.
	 */
	HashMap<String, String> mapReceiveData;
	MessageDTO parentMsg;
	MessageDTO receiveMsg;

	/**
	 * Turns one board-comment push into sound/vibration, a notification, a toast or a lock-screen
	 * popup, depending on settings and device state.
	 */
	@Override
	public void onReceive(final Context context, Handler handler, Intent intent ) {
		// 음소거 시간이면 그냥 지나
		boolean isMuteTime = AlarmPreferencesHelper.isMessageAlarmMuteTime(context);
		if(isMuteTime) {
			return;
		}

		// 화면잠금 상태를 조회하는 클래스.  
		KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);

		// 수신받은 메시지를 추출한다..
		Bundle bundle = intent.getExtras();
		Iterator<String> iterator = bundle.keySet().iterator();
		mapReceiveData = new HashMap<String, String>();
		while(iterator.hasNext()) { // 수신한 메시지를 map으로 담기
			String key = iterator.next();
			String value = bundle.getString(key);
			mapReceiveData.put( key, value);
		}

		// 메시지를 수신받은 대상 유저 인덱스
		int userIndex;
		try {
			// A missing or non-numeric target user index drops the whole message.
			userIndex = Integer.parseInt( mapReceiveData.get("userIndex") );
		} catch (Exception e) {
			return;
		}

		// 수신받은 메시지에서 부모 메시지 정보 셋팅
		parentMsg = new MessageDTO();	
		parentMsg.name = mapReceiveData.get("parent_name");
		int pUserIndex = 0;
		try {
			// An unparsable parent author index is tolerated and left as 0.
			pUserIndex = Integer.parseInt(mapReceiveData.get("parent_userIndex"));
		} catch (Exception e) {
		}
		parentMsg.userIndex = pUserIndex;
		parentMsg.upImgUrl = mapReceiveData.get("parent_upImgUrl");
		parentMsg.content = mapReceiveData.get("parent_content");
		parentMsg.imageLink = mapReceiveData.get("parent_imageLink");
		try {
			// A missing or non-numeric parent number or count drops the whole message, as the
			// target user index does.
			parentMsg.num = Integer.parseInt( mapReceiveData.get("parent_num") );
			parentMsg.parentNum = 0;
			parentMsg.registTime = mapReceiveData.get("parent_registTime");
			parentMsg.replyCount = Integer.parseInt( mapReceiveData.get("parent_replyCount"));
			parentMsg.likeCount = Integer.parseInt( mapReceiveData.get("parent_likeCount"));
		} catch (Exception e) {
			return;
		}

		// 수신받은 메시지에서 수신받은 메시지 정보 셋팅
		receiveMsg = new MessageDTO();	
		receiveMsg.userIndex = userIndex;
		receiveMsg.name = mapReceiveData.get("name");
		receiveMsg.content = mapReceiveData.get("content");
		receiveMsg.upImgUrl = mapReceiveData.get("upImgUrl");

		// event – 즉시 읽은 경우만
		boolean isReadNow = false;
		// The message counts as read immediately only when the board screen is alive and its
		// detail view shows this comment's parent.
		if(BoardActivity.isLive) { //현재 게시판이 활성화된 경우만
			// 메시지 수신했을 떄 수신한 메시지에 대한 부모 메시지 상세보기 화면에 있을 경우
			if(Fm_MessageDetail.mMsgNum == parentMsg.num ){
				isReadNow = true;
			}
		}

		// event – 즉시 읽은 경우 
		if(isReadNow) {
			// 메시지 타입이 '즉시 읽은 이벤트'
			// 소리설정 됬으면 그거따라, 떨림설정 됬으면 그거따라 
			// 즉시 읽었으는 notification 을 보내지 않으며, 소리와 진동 설정 알람만 준다.
			boolean isSoundAlarm = AlarmPreferencesHelper.getSoundAlarmSetting(context);
			boolean isVibrate = AlarmPreferencesHelper.getVibrateSetting(context);
			// Sound takes priority; vibration is used only when sound is off.
			if(isSoundAlarm) {
				try {
					Uri notification = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
					Ringtone r = RingtoneManager.getRingtone(context, notification);
					// Android can have no notification sound configured; getRingtone then returns
					// null.
					if( r !=null ) { // 노티피 알람음없이 아예 소리설정이 없을 경우도 있음. 이때 r 은 null 이다
						r.play();
					}
				} catch (Exception e) {
				}
			}
			else {
				if(isVibrate) {
					try {
						Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE); // 300 동안 진동
						vibe.vibrate(300); 
					} catch (Exception ex) {
						// IGNORE
					}
				}
			}

			// 게시판으로 이동
			Intent intentEasy = new Intent(context, BoardActivity.class);

			// CLEAR_TOP with SINGLE_TOP reuses the running board activity and delivers the new
			// comment to it instead of stacking another copy.
			intentEasy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intentEasy.putExtra("MessageDTO", parentMsg);
			// BoardActivity 에서 수신 받은 '답글 정보'를 노출시키기 위해 아래 정보를 추가한다.
			intentEasy.putExtra("receiveMsg", receiveMsg);
			// Tells BoardActivity to show the received reply as well as the parent message.
			intentEasy.putExtra("seeReceiveMsg", true);
			context.startActivity(intentEasy);
		}
		else {
			// 메시지 타입이 '게시판 댓글'
			// 핸드폰의 상태, 팝업 메시지 수신 설정에 따라 분류된다.
			boolean isPopup = AlarmPreferencesHelper.getMessageArriveAlarmSetting(context);

			// event – '사용자 설정'
			if(isPopup) {
				// 노티 아이콘 활성화 시키기
				new BoardCommentNotiCtrl().notification(context, BoardActivity.class, receiveMsg, parentMsg, km.inKeyguardRestrictedInputMode()); //  화면잠금/화면잠금해제/로그인화면/패스워드 입력화면

				// event – 사용자 핸드폰의 상태
				if(!km.inKeyguardRestrictedInputMode()) {
					// 핸드폰 상태가... 백그라운드 상태의 화면잠금이 아닌 상태의 경우
					// 사용자 설정에 '토스트 메시지'로 설정된 경우
					handler.post( new Runnable() {
						@Override
						public void run() {

							boolean isMessageArriveAlarmToast = AlarmPreferencesHelper.getMessageArriveAlarmToastSetting(context);
							if(isMessageArriveAlarmToast) {
								DialogUtils.getInstance().showToastForAlarm(context, receiveMsg);
							}
						}
					});
				}
				else {
					// 핸드폰 상태가... 백그라운드 상태의 화면잠금 인 경우
					// 사용자 설정에 잠금화면에서 팝업메시지 설정시
					boolean isMessageArriveAlarmPopupWhenSleepMode = AlarmPreferencesHelper.getMessageArriveAlarmPopupWhenSleepModeSetting(context);
					if(isMessageArriveAlarmPopupWhenSleepMode) {
						//popup
						Intent intentPopup = new Intent(context, PopupMessageActivity.class);
						// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11; older devices use
						// NO_HISTORY and EXCLUDE_FROM_RECENTS so the popup does not linger.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // for api >= 3.0
							intentPopup.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK ); // 기존 태스크를 비우고 새 태스크에서 시작한다.
						}
						else {
							intentPopup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
							intentPopup.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						}
						intentPopup.putExtra("MessageDTO", receiveMsg);
						intentPopup.putExtra("parentMsg", parentMsg);
						context.startActivity(intentPopup); 
					}
				}
			}
		}
	}
}
