/*
 * Checks the sliding menu and the settings screens through their views, as a user would. Helpers
 * start activities with Robolectric, open the menu, find its list by its two header views, click
 * rows and idle the main looper so posted work has run before each check. Tests cover menu
 * navigation and the item marked for the open screen, the two-step back press, profile display and
 * logout, alarm toggles and mute time kept by AlarmPreferencesHelper, and the cover image kept in
 * shared preferences. Started activities are read from the application's shadow, so each started()
 * call takes the next intent in order. Native graphics give bitmaps real pixels, so the compressed
 * image files have real sizes.
 */
package com.selvara.baekseok_board.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.TestApp;
import com.selvara.baekseok_board.activity.baekseokinfo.InfoListActivity;
import com.selvara.baekseok_board.activity.board.BoardActivity;
import com.selvara.baekseok_board.activity.login.LoginActivity;
import com.selvara.baekseok_board.activity.login.LoginState;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.activity.setting.SettingActivity;
import com.selvara.baekseok_board.activity.shopinfo.ShopActivity;
import com.selvara.baekseok_board.activity.userpage.UserPageActivity;
import com.selvara.baekseok_board.base.SlidingMenuBaseActivity;
import com.selvara.baekseok_board.db.UserInfoDTO;
import com.selvara.baekseok_board.gcm.AlarmPreferencesHelper;
import com.selvara.baekseok_board.network.JSonParser;
import com.selvara.baekseok_board.utils.CommonUtil;
import com.selvara.baekseok_board.utils.DateUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

/** Settings (J19-J21) and the sliding menu (J22, J23), run from the menu as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingMenuJobsTest {

	/**
	 * Menu positions include the headers, so the menu's item n is clicked at HEAD + n; Settings,
	 * item 3, is position 5.
	 */
	static final int HEAD = 2;
	/**
	 * The rows that depend on the master rlMessageArriveAlarm row; the tests expect them disabled
	 * while it is off.
	 */
	static final int[] CHILD_ROWS = { R.id.rlPreview, R.id.rlMessageArriveAlarmToast, R.id.rlMessageArriveAlarmPopupWhenSleepMode, R.id.rlSoundAlarm, R.id.rlVibrateAlarm };

	@BeforeClass
	public static void server() throws Exception {
		TestApp.server();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> c) {
		// setup takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(c, new Intent(app(), c)).setup().get();
	}

	/** Opens the menu with the title bar's button and returns its list (two headers: cover, profile). */
	static ListView menu(SlidingMenuBaseActivity a) {
		a.butShowGnb.performClick();
		// Idling runs the work the click posted before the list is searched.
		idle();
		return find(a.slidingMenu);
	}

	static ListView find(View v) {
		// A ListView matches only with exactly HEAD headers, which tells the menu list from other
		// lists; the search is depth-first and returns the first match, or null if none.
		if (v instanceof ListView && ((ListView) v).getHeaderViewsCount() == HEAD) return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = find(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	static Intent started() {
		// Each call removes the next started intent from the queue, so a second call returns the
		// one after it, or null when none is left.
		return shadowOf(app()).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static SettingActivity alarmSettings() {
		SettingActivity s = start(SettingActivity.class);
		click(s, R.id.butAlarmSetting);
		return s;
	}

	@Test
	public void menuOpensEachScreenAndMarksTheOpenOne() {
		// Each row is a menu item index and the screen it opens; item 2 is the open screen and
		// item 4 is contact, so both are tested separately below.
		Object[][] rows = { { 0, BoardActivity.class }, { 1, ShopActivity.class }, { 3, SettingActivity.class } };
		for (Object[] row : rows) {
			InfoListActivity info = start(InfoListActivity.class);
			ListView lv = menu(info);
			// School info, the open screen, is item 2, so position HEAD + 2 = 4 is the checked
			// one.
			assertEquals(HEAD + 2, lv.getCheckedItemPosition());
			lv.performItemClick(null, HEAD + (int) row[0], 0);
			Intent i = started();
			assertEquals(((Class<?>) row[1]).getName(), i.getComponent().getClassName());
			// Each move uses both the clear-top and single-top flags; the screen that held the
			// menu then finishes, with its menu closed.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, i.getFlags());
			assertTrue(info.isFinishing());
			assertFalse(info.slidingMenu.isMenuShowing());
		}
		InfoListActivity info = start(InfoListActivity.class);
		ListView lv = menu(info);
		assertTrue(TestApp.texts(lv).contains("Board\nRestaurants\nSchool info\nSettings\nContact us"));
		// Tapping the open screen's own item starts nothing and leaves the screen open.
		lv.performItemClick(null, HEAD + 2, 0);
		assertNull(started());
		lv.performItemClick(null, HEAD + 4, 0);
		// Contact us starts an intent that wraps, in EXTRA_INTENT, a send action with one
		// recipient address.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		assertFalse(info.isFinishing());
		// back: closes the menu, then asks, then exits within the window
		info.onBackPressed();
		assertFalse(info.slidingMenu.isMenuShowing());
		assertNull(ShadowToast.getLatestToast());
		info.onBackPressed();
		assertEquals(info.getString(R.string.finishConfirm), ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());
		info.onBackPressed();
		assertTrue(info.isFinishing());
		// 1600 ms of looper time ends the exit window, which backAfterTheWindowAsksAgain shows is
		// over by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
	}

	@Test
	public void backAfterTheWindowAsksAgain() {
		InfoListActivity info = start(InfoListActivity.class);
		// The first back shows the confirm toast; after 1600 ms the window has passed, so the
		// second back shows the toast again instead of finishing, two toasts in all.
		info.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		info.onBackPressed();
		assertFalse(info.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
	}

	@Test
	public void settingsShowProfileOpenAlarmsAndLogOut() {
		InfoListActivity info = start(InfoListActivity.class);
		UserInfoDTO u = new UserInfoDTO();
		u.email = "set" + System.nanoTime() + "@test.example";
		u.password = "secret12";
		// nanoTime modulo 100000 keeps the name to at most eight characters, within the
		// 15-character nickname limit.
		u.name = "set" + System.nanoTime() % 100000;
		assertEquals("success", new JSonParser(info).insertUser(info, u));
		// loginSuccess stores the user as logged in without going through the login screen.
		MainUserCtrl.getInstance(info).loginSuccess(info, u, false);
		// Position HEAD + 3 is the Settings item.
		menu(info).performItemClick(null, HEAD + 3, 0);
		SettingActivity s = TestApp.next();
		ListView lv = menu(s);
		assertEquals(HEAD + 3, lv.getCheckedItemPosition());
		assertTrue(TestApp.texts(lv).contains(u.name));
		// The logged-in row opens UserPageActivity; built from that intent, it treats the page as
		// the user's own and shows the name in its title.
		click(s, R.id.rlLogined);
		Intent page = started();
		assertEquals(UserPageActivity.class.getName(), page.getComponent().getClassName());
		UserPageActivity own = Robolectric.buildActivity(UserPageActivity.class, page).setup().get();
		assertTrue(own.isMyPage && TestApp.waitFor(() -> text(own, R.id.tvTitle).equals(u.name)));
		// showContent closes the menu so the title is read from the settings content.
		s.slidingMenu.showContent();
		assertEquals("Settings", text(s, R.id.tvTitle));
		click(s, R.id.butAlarmSetting);
		assertEquals(s.getString(R.string.messageArriveAlarmSetting), text(s, R.id.tvTitle));
		assertNotNull(s.findViewById(R.id.rlMessageArriveAlarm));
		// On the alarm page the title button goes back to the settings page.
		click(s, R.id.butShowGnb);
		assertEquals("Settings", text(s, R.id.tvTitle));
		click(s, R.id.butLogout);
		assertTrue(TestApp.waitFor(() -> MainUserCtrl.mLoginState == LoginState.LOGOUT));
		// After logout the menu's profile shows Log in and no longer the user's name.
		String after = TestApp.texts(menu(s));
		assertTrue(after.contains("Log in") && !after.contains(u.name));
		assertEquals(s.getString(R.string.logoutComplete), ShadowToast.getTextOfLatestToast());
		// The logged-out row starts LoginActivity.
		click(s, R.id.rlLogouted);
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void alarmTogglesAreSavedAndReadBack() {
		SettingActivity s = alarmSettings();
		// Every alarm row starts selected; each child is checked and then clicked off in turn.
		assertTrue(s.findViewById(R.id.rlMessageArriveAlarm).isSelected());
		for (int id : CHILD_ROWS) {
			assertTrue(s.findViewById(id).isSelected());
			click(s, id);
		}
		// Switching the master row off disables all the children, and both the master and the
		// vibration settings read false from preferences.
		click(s, R.id.rlMessageArriveAlarm);
		for (int id : CHILD_ROWS) assertFalse(s.findViewById(id).isEnabled());
		assertFalse(AlarmPreferencesHelper.getMessageArriveAlarmSetting(s));
		assertFalse(AlarmPreferencesHelper.getVibrateSetting(s));
		// A new settings screen reads the saved values back, so the states come from preferences
		// and not only from the views.
		s = alarmSettings();
		assertFalse(s.findViewById(R.id.rlMessageArriveAlarm).isSelected());
		for (int id : CHILD_ROWS) assertFalse(s.findViewById(id).isSelected() || s.findViewById(id).isEnabled());
		// the master row back on enables the rows again, each keeping its own value
		click(s, R.id.rlMessageArriveAlarm);
		for (int id : CHILD_ROWS) assertTrue(s.findViewById(id).isEnabled() && !s.findViewById(id).isSelected());
		assertTrue(AlarmPreferencesHelper.getMessageArriveAlarmSetting(s));
		assertFalse(AlarmPreferencesHelper.getPreviewSetting(s));
	}

	@Test
	public void muteTimeIsStoredAndDescribed() {
		SettingActivity s = alarmSettings();
		assertEquals(s.getString(R.string.settingAlarmMuteDesc), text(s, R.id.tvMessageMuteTimeDesc));
		assertFalse(AlarmPreferencesHelper.isMessageAlarmMuteTime(s));
		click(s, R.id.rlMessageMuteTime);
		assertEquals(s.getString(R.string.settingAlarmMute), text(s, R.id.tvTitle));
		// One hour is chosen, so the deadline must be about 3,600,000 ms after the time read
		// before confirming, within a minute's tolerance.
		click(s, R.id.rb_1Hour);
		long before = System.currentTimeMillis();
		click(s, R.id.butMuteTimeConfirm);
		Calendar until = AlarmPreferencesHelper.getMessageAlarmMuteTime(s);
		assertEquals(3600_000, until.getTimeInMillis() - before, 60_000);
		assertTrue(AlarmPreferencesHelper.isMessageAlarmMuteTime(s));
		assertEquals("No notifications until " + DateUtil.calenderToStr(until, "a h:mm"), text(s, R.id.tvMessageMuteTimeDesc));
		// confirming with no choice keeps the deadline; "do not pause" ends it
		click(s, R.id.rlMessageMuteTime);
		click(s, R.id.butMuteTimeConfirm);
		assertEquals(until, AlarmPreferencesHelper.getMessageAlarmMuteTime(s));
		click(s, R.id.rlMessageMuteTime);
		click(s, R.id.rbNotUse);
		click(s, R.id.butMuteTimeConfirm);
		assertFalse(AlarmPreferencesHelper.isMessageAlarmMuteTime(s));
		assertEquals(s.getString(R.string.settingAlarmMuteDesc), text(s, R.id.tvMessageMuteTimeDesc));
	}

	static ListView coverDialog(InfoListActivity a) {
		click(a, R.id.ivCoverArt);
		// The choices live in a support DialogFragment tagged listView, whose lvBody list holds
		// the two rows.
		return (ListView) ((android.support.v4.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("listView")).getView().findViewById(R.id.lvBody);
	}

	static Object cover(Activity a) {
		// Idling first lets any posted image change reach the view.
		idle();
		return ((ImageView) a.findViewById(R.id.ivCoverArt)).getDrawable();
	}

	static boolean showsFile(Activity a) {
		// A picked file shows as a BitmapDrawable, while the default cover is a GradientDrawable.
		return TestApp.waitFor(() -> ((ImageView) a.findViewById(R.id.ivCoverArt)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void coverImageFromGalleryOrDefaultIsKept() throws Exception {
		InfoListActivity info = start(InfoListActivity.class);
		menu(info);
		assertTrue(cover(info) instanceof GradientDrawable);
		ListView dlg = coverDialog(info);
		assertEquals("Change main image\nChoose from gallery\nDefault image\n", TestApp.texts(dlg.getRootView()));
		// The third argument of performItemClick is the item id, here the string resource of the
		// chosen row.
		dlg.performItemClick(null, 0, R.string.selectFromGallery);
		Intent pick = shadowOf(info).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Bitmap bm = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		// The varied pixels keep the JPEG well over 500 bytes, the size at or below which a picked
		// file is not shown.
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++) bm.setPixel(x, y, Color.rgb(x * 4, y * 4, (x * y) % 256));
		File f = new File(app().getCacheDir(), "cover.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// A cancelled pick leaves the preference at its default, empty.
		shadowOf(info).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("empty", CommonUtil.getSharedPreferences(info, "Pref_StarImg", "StarImg_Main", "empty"));
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		String kept = (String) CommonUtil.getSharedPreferences(info, "Pref_StarImg", "StarImg_Main", "empty");
		// The preference holds a path whose file has the same length as the picked one.
		assertEquals(f.length(), new File(kept).length());
		assertTrue(showsFile(info));
		// A new screen shows the kept image too, so the choice outlives the screen that made it.
		InfoListActivity again = start(InfoListActivity.class);
		assertTrue(showsFile(again));
		// Choosing the default image brings back the gradient, for this screen and for ones
		// started later.
		coverDialog(again).performItemClick(null, 1, R.string.originalImg);
		assertTrue(cover(again) instanceof GradientDrawable);
		InfoListActivity third = start(InfoListActivity.class);
		assertTrue(cover(third) instanceof GradientDrawable);
		// a picked file of 500 bytes or less is kept as the choice but the default is shown
		coverDialog(third).performItemClick(null, 0, R.string.selectFromGallery);
		// The same file is overwritten with a 1 by 1 PNG, well under 500 bytes.
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
		}
		shadowOf(third).receiveResult(shadowOf(third).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		assertEquals(kept, CommonUtil.getSharedPreferences(third, "Pref_StarImg", "StarImg_Main", "empty"));
		assertTrue(f.length() < 500 && cover(third) instanceof GradientDrawable);
	}
}
