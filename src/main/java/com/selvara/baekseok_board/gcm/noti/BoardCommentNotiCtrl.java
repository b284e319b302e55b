/*
 * Builds and posts the comment notification. A pending intent carries the parent post to the
 * target activity, the text follows the preview setting, and sound and vibration are added
 * according to the alarm settings. Every call uses the same id, so a newer comment replaces a
 * notification still showing instead of adding another. On Android O and later a channel is
 * created first, because the builder there needs its id.
 */
package com.selvara.baekseok_board.gcm.noti;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.gcm.AlarmPreferencesHelper;
import com.selvara.baekseok_board.utils.LocalValues;
import com.selvara.baekseok_board.utils.ViewUtil;

/**
 * The notification for a comment on a post; a tap opens the post in the target activity.
 */
public class BoardCommentNotiCtrl {
	/**
	 * Assigned on each call. Because it is static, it holds the manager from the last notification
	 * posted.
	 */
	public static NotificationManager nm;
	private static final int NOTI_ID = 1100;
	private static final String CHANNEL_ID = "boardComment";

	/** Sound and vibration follow the alarm settings; on the lock screen it is posted with high priority. */
	@SuppressWarnings("deprecation")
	public void notification(Context context, Class<?> target, MessageDTO receiveMsg, MessageDTO parentMsg, boolean isLocked) {
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// CLEAR_TOP with SINGLE_TOP reuses a running target and clears what is above it, instead
		// of stacking a new copy. The opened post is always asked to refresh its header.
		Intent intent = new Intent(context, target).putExtra("MessageDTO", parentMsg).putExtra("refreshHeader", true)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// NOTI_ID doubles as the request code, and FLAG_UPDATE_CURRENT replaces the extras, so the
		// pending intent opens the newest parent post.
		PendingIntent pi = PendingIntent.getActivity(context, NOTI_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String text = AlarmPreferencesHelper.getPreviewSetting(context)
				? receiveMsg.name + " : " + ViewUtil.removeGarbegeBubbleWord(context, receiveMsg.content)
				: context.getString(R.string.commentArrived, receiveMsg.name);
		// With both settings on this is DEFAULT_SOUND | DEFAULT_VIBRATE. With both off it is 0, so
		// neither default is applied.
		int defaults = (AlarmPreferencesHelper.getSoundAlarmSetting(context) ? Notification.DEFAULT_SOUND : 0)
				| (AlarmPreferencesHelper.getVibrateSetting(context) ? Notification.DEFAULT_VIBRATE : 0);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel with an id that already exists keeps it as one channel, so
			// repeating this on every call adds none.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(LocalValues.getDrawID(LocalValues.DrawID.LOGO_72))
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setTicker(text)
				.setDefaults(defaults)
				.setPriority(isLocked ? Notification.PRIORITY_HIGH : Notification.PRIORITY_DEFAULT)
				.setContentIntent(pi)
				.setAutoCancel(true);
		nm.notify(NOTI_ID, builder.build());
	}
}
