/*
 * Checks how a comment push is shown to the post's author on this device. Setup signs up two
 * users, runs the launcher and board, logs A in through the login dialog, posts as A, and reads
 * the post back with the app's own list loader. Each test has B comment through the parser;
 * `deliver` then runs the push service to its end. `alerts` sums up and clears the notifications,
 * the last toast and the next started activity, so every check sees only the latest push. The
 * alarm settings are changed between comments to vary what is shown.
 */
package com.selvara.baekseok_board.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.TestApp;
import com.selvara.baekseok_board.activities.SplashBaseActivity;
import com.selvara.baekseok_board.activity.board.BoardActivity;
import com.selvara.baekseok_board.activity.board.DataCtrl_MessageList;
import com.selvara.baekseok_board.activity.board.MessageDetailAdapter;
import com.selvara.baekseok_board.activity.login.LoginActivity;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.db.PageDTO;
import com.selvara.baekseok_board.db.UserInfoDTO;
import com.selvara.baekseok_board.gcm.noti.PopupMessageActivity;
import com.selvara.baekseok_board.network.DownloadHtml;
import com.selvara.baekseok_board.network.JSonParser;
import com.selvara.baekseok_board.values.Values;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Comment pushes (jobs J24, J10): user B comments on the post of user A, who uses this device. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the class; the setup's sign-ups and posts need it.
		TestApp.server();
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final JSonParser parser = new JSonParser(app);
	private UserInfoDTO a, b;
	private MessageDTO post;
	private ActivityController<BoardActivity> board;

	/** B signs up elsewhere; A opens the app on this device (its board registers for pushes), logs in from the menu and posts. */
	@Before
	public void aPostsFromThisDevice() {
		b = TestApp.signUp("Bob");
		a = TestApp.signUp("Anna");
		Robolectric.buildActivity(SplashBaseActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Values.SPLASH_TIME));
		// The board is built from the intent the launcher started, as the device would open it.
		board = Robolectric.buildActivity(BoardActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		// Tapping the logged-out area opens the login screen.
		board.get().findViewById(R.id.rlLogouted).performClick();
		LoginActivity login = TestApp.next();
		View d = TestApp.dialog(login, "Login");
		((EditText) d.findViewById(R.id.etEmail)).setText(a.email);
		((EditText) d.findViewById(R.id.etPassword)).setText(a.password);
		d.findViewById(R.id.butLoginSubmit).performClick();
		// The login screen finishes once the login succeeds; the post below relies on A being
		// logged in.
		assertTrue(TestApp.waitFor(login::isFinishing));
		post = new MessageDTO();
		post.content = "Post " + System.nanoTime();
		assertEquals("success", parser.insertMessage(post));
		PageDTO page = new PageDTO();
		page.target = 1;
		page.targetUserIndex = a.userIndex;
		DataCtrl_MessageList ctrl = new DataCtrl_MessageList(app, new Handler(Looper.getMainLooper()));
		ArrayList<Object> items = new ArrayList<>();
		// A's post is read back through the app's loader and parser, so `post` holds the server's
		// number and fields. A is a fresh sign-up, so the first item is this post.
		ctrl.parseJson(items, DownloadHtml.get(app, ctrl.initUrl(page)));
		post = (MessageDTO) items.get(0);
		// Clears the toasts left by login, so the first `alerts` holds only push output.
		ShadowToast.reset();
	}

	/** B comments on A's post; the host runs the service that the push receiver started. */
	private void comment(String text) {
		MessageDTO c = new MessageDTO();
		c.userIndex = b.userIndex;
		c.parentNum = post.num;
		c.content = text;
		// The server sends the push when the comment is inserted; `deliver` handles it.
		assertEquals("success", parser.insertMessage(c));
		deliver();
	}

	private void deliver() {
		// Idling lets the push receiver run and start the service whose intent is taken next.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// Runs a single start command of the service built from that intent.
		GCMIntentService s = Robolectric.buildIntentService(GCMIntentService.class, started).create().startCommand(0, 1).get();
		// The service stops itself once it is done, so waiting for that ensures the push has been
		// handled.
		assertTrue(TestApp.waitFor(() -> shadowOf(s).isStoppedBySelf()));
		// A second idle flushes what the service posted to the main thread, such as toasts and
		// activity starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent that a tap on the notification starts. */
	private Intent tap() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The saved intent behind the first notification's content intent, which is what a tap
		// would start.
		return shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
	}

	/** What the push showed (notification, toast, started screen), then clears it. */
	private String alerts() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StringBuilder sb = new StringBuilder();
		for (Notification n : shadowOf(nm).getAllNotifications())
			sb.append("notification ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		if (ShadowToast.getLatestToast() != null)
			sb.append("toast ").append(TestApp.texts(ShadowToast.getLatestToast().getView()));
		// Peeked, not taken, so a test can still take the started activity afterwards.
		Intent next = shadowOf(app).peekNextStartedActivity();
		if (next != null)
			sb.append("start ").append(next.getComponent().getShortClassName()).append('\n');
		// Cleared so the next comment's summary starts empty.
		nm.cancelAll();
		ShadowToast.reset();
		return sb.toString();
	}

	/** J24: a notification (its tap opens the post) and a toast, as the alarm settings say. */
	@Test
	public void commentPushAlertsAsSettingsSay() {
		comment("hello :)");
		Intent tap = tap();
		assertEquals(BoardActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(post.num, ((MessageDTO) tap.getParcelableExtra("MessageDTO")).num);
		// The tap intent carries the post and asks for the header to be refreshed.
		assertTrue(tap.getBooleanExtra("refreshHeader", false));
		assertEquals("notification Bob : hello :)\ntoast Bob hello :)\n", alerts());
		AlarmPreferencesHelper.setMessageArriveAlarmToastSetting(app, false);
		AlarmPreferencesHelper.setPreviewSetting(app, false);
		comment("second");
		// With the toast and preview turned off, the notification shows only the generic "comment
		// arrived" text for Bob.
		assertEquals("notification " + app.getString(R.string.commentArrived, "Bob") + "\n", alerts());
		AlarmPreferencesHelper.setMessageArriveAlarmSetting(app, false);
		comment("third");
		// With message alarms turned off, the push shows nothing at all.
		assertEquals("", alerts());
	}

	/** J24: over the lock screen a popup shows the comment and opens the post; without the popup setting only the notification. */
	@Test
	public void lockedScreenShowsPopupThatOpensPost() {
		// Restricted input mode stands for a locked screen here.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		comment("are you up?");
		assertEquals("notification Bob : are you up?\nstart .gcm.noti.PopupMessageActivity\n", alerts());
		PopupMessageActivity popup = TestApp.next();
		assertEquals("Bob\nare you up?\nClose\nShow post\n", TestApp.texts(popup.getWindow().getDecorView()));
		for (int id : new int[] { R.id.butClose, R.id.butShowPost }) {
			TextView but = popup.findViewById(id);
			// Each button is on screen and at least as wide as its first line of text, so its
			// label is not cut off.
			assertTrue(but.getGlobalVisibleRect(new Rect()) && but.getWidth() >= but.getLayout().getLineWidth(0));
		}
		popup.findViewById(R.id.butShowPost).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(BoardActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(post.num, ((MessageDTO) open.getParcelableExtra("MessageDTO")).num);
		// Showing the post also finishes the popup.
		assertTrue(popup.isFinishing());
		AlarmPreferencesHelper.setMessageArriveAlarmPopupWhenSleepModeSetting(app, false);
		comment("asleep");
		// With the popup setting off, the locked screen gets only the notification, with no popup
		// and no toast.
		assertEquals("notification Bob : asleep\n", alerts());
	}

	/** J24: nothing while muted, alerts again once the mute is off; a push without the commenter or the post's counts is dropped. */
	@Test
	public void muteTimeAndBadPushShowNothing() {
		// The one-hour mute choice silences the next comment entirely.
		AlarmPreferencesHelper.setMessageAlarmMuteTime(app, R.id.rb_1Hour);
		comment("muted");
		assertEquals("", alerts());
		AlarmPreferencesHelper.setMessageAlarmMuteTime(app, R.id.rbNotUse);
		comment("loud");
		assertEquals("notification Bob : loud\ntoast Bob loud\n", alerts());
		// A push carrying only the parent number, with no commenter or counts, must show nothing.
		assertTrue(GoogleCloudMessaging.send(app, GCMRegisterHelper.getInstance().getRegistrationId(app),
				Collections.singletonMap("parent_num", String.valueOf(post.num))));
		deliver();
		assertEquals("", alerts());
		// A push with the commenter and content but without the post's counts must also show
		// nothing.
		Map<String, String> noCounts = new HashMap<>();
		noCounts.put("userIndex", String.valueOf(b.userIndex));
		noCounts.put("content", "no counts");
		noCounts.put("parent_num", String.valueOf(post.num));
		assertTrue(GoogleCloudMessaging.send(app, GCMRegisterHelper.getInstance().getRegistrationId(app), noCounts));
		deliver();
		assertEquals("", alerts());
	}

	/** J10: on the board the push comes as a notification; opened on the post, the next comes as an in-app message that opens it. */
	@Test
	public void pushWhileBoardOpenShowsCroutonThatOpensPost() {
		// The board's main area, whose texts reflect both the list and the detail.
		View main = board.get().findViewById(R.id.flBoardMain);
		comment("look");
		Intent tap = tap();
		assertEquals("notification Bob : look\ntoast Bob look\n", alerts());
		// The tap's intent reaches the running board as a new intent and must open the post with
		// the comment.
		board.newIntent(tap);
		assertTrue(TestApp.waitFor(() -> TestApp.texts(main).contains(post.content + "\n") && TestApp.texts(main).contains("look")));
		comment("again");
		// With the post already open, the next push starts the board instead of notifying or
		// toasting.
		assertEquals("start .activity.board.BoardActivity\n", alerts());
		board.newIntent(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		// The in-app message shows "Bob again" and a "+1" at the end of the board's texts.
		assertTrue(TestApp.texts(main).endsWith("look\nBob again\n+1\n"));
		((View) main.findViewById(R.id.tvMsg).getParent()).performClick();
		MessageDetailAdapter comments = board.get().fm_MessageDetail.commentListAdapter;
		// Both comments are listed and the "+1" is gone once they load.
		assertTrue(TestApp.waitFor(() -> comments.getCount() == 2 && !TestApp.texts(main).contains("+1")));
		// The newest comment comes first.
		assertEquals("again", ((MessageDTO) comments.getItem(0)).content);
		assertTrue(TestApp.texts(main).contains(post.content + "\n"));
		assertEquals(View.GONE, main.findViewById(R.id.ivImageOrYoutube).getVisibility());
		// Taken down to destroy so the board created in setup does not outlive this test.
		board.pause().stop().destroy();
	}
}
