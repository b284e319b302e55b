/*
 * Drives the account flows end to end against the local server that TestApp.server starts once for
 * the class. Each test makes a fresh account on the server through insertUser.php and reaches the
 * login screen from the settings screen's sliding menu. It then fills the login dialog, the
 * find-password dialog or the sign-up form, and checks toasts, MainUserCtrl's static state, the
 * user in DBHandler and the server's own user record. Auto-login cases first save credentials in
 * DBHandler and then launch SplashBaseActivity as a new start of the app. The login state lives in
 * static fields, so the start helper resets it before each launch.
 */
package com.selvara.baekseok_board.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.TestApp;
import com.selvara.baekseok_board.activities.SplashBaseActivity;
import com.selvara.baekseok_board.activity.board.BoardActivity;
import com.selvara.baekseok_board.activity.login.LoginActivity;
import com.selvara.baekseok_board.activity.login.LoginState;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.activity.setting.SettingActivity;
import com.selvara.baekseok_board.db.DBHandler;
import com.selvara.baekseok_board.db.UserInfoDTO;
import com.selvara.baekseok_board.gcm.GCMRegisterHelper;
import com.selvara.baekseok_board.utils.NetworkUtil;
import com.selvara.baekseok_board.values.Values;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** J11-J14: log in, sign up, find a password, log out and auto-login, from the sliding menu's header. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Set in device() before every test and used for system services, the local database and the
	 * push id.
	 */
	private Application app;
	/**
	 * The settings screen that openLogin opened the login screen from; logInFromMenuHeader resumes
	 * it afterwards to read its refreshed menu header.
	 */
	private ActivityController<SettingActivity> host;

	@BeforeClass
	public static void server() throws Exception {
		// The get helper builds its URLs from the baekseok.server system property, so requests
		// below reach this server.
		TestApp.server();
	}

	/** The device registers for pushes at the board's start; these tests open the menu without the board, so it is done here. */
	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		GCMRegisterHelper.getInstance().registe(app);
		// Registration finishes later, so the test waits for a non-empty stored id; several tests
		// then expect the server's gcmID for the user to equal this id.
		assertTrue(TestApp.waitFor(() -> !gcmId().isEmpty()));
	}

	@Test
	public void logInFromMenuHeader() throws Exception {
		String email = account("j11");
		LoginActivity login = openLogin();
		View d = TestApp.dialog(login, "Login");
		long t = System.currentTimeMillis();
		// Setting a 1501-character email must return within one second, so whatever runs on each
		// change of the field has to stay quick on very long input.
		type(d, R.id.etEmail, "j".repeat(1500) + "!");
		assertTrue(System.currentTimeMillis() - t < 1000);
		// With j11@example as the email, submit stays disabled even though secret1 is an
		// acceptable password.
		type(d, R.id.etEmail, "j11@example");
		type(d, R.id.etPassword, "secret1");
		assertFalse(d.findViewById(R.id.butLoginSubmit).isEnabled());
		type(d, R.id.etEmail, email);
		// A five-character password keeps submit disabled even with a registered email.
		type(d, R.id.etPassword, "secre");
		assertFalse(d.findViewById(R.id.butLoginSubmit).isEnabled());
		type(d, R.id.etPassword, "wrong1");
		d.findViewById(R.id.butLoginSubmit).performClick();
		// A wrong password is reported only by a toast; the login screen stays open and the user
		// stays logged out.
		assertTrue(TestApp.waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing() || MainUserCtrl.getInstance(app).isLogon());

		login.findViewById(R.id.butLogin).performClick();
		d = TestApp.dialog(login, "Login");
		type(d, R.id.etEmail, email);
		type(d, R.id.etPassword, "secret1");
		d.findViewById(R.id.butLoginSubmit).performClick();
		assertTrue(TestApp.waitFor(login::isFinishing));
		assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming the settings screen makes it redraw its menu header; account()
		// named the user after the email's local part, which is what the header should show.
		host.pause().resume();
		assertEquals(email.split("@")[0], header(host.get()));
		// A successful login must also send this device's push id to the server, stored for the
		// user index the login returned.
		assertEquals(gcmId(), user(MainUserCtrl.m_UserInfo.userIndex).getString("gcmID"));
	}

	@Test
	public void signUpWithNicknameChecksAndTerms() throws Exception {
		String name = unique("j12"), email = name + "@example.com";
		LoginActivity login = openLogin();
		// The terms panel's text is read only after 300 ms of main-looper time, so work it posts
		// with a delay up to that has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(TestApp.texts(login.findViewById(R.id.flTerms)).startsWith("Terms of service"));
		View form = login.findViewById(android.R.id.content), signUp = login.findViewById(R.id.butSignUp);
		type(form, R.id.etJoinEmail, email);
		// Five password characters keep the sign-up button disabled and six enable it, so six is
		// the shortest password accepted here.
		type(form, R.id.etJoinPassword, "12345");
		type(form, R.id.etJoinName, name);
		assertFalse(signUp.isEnabled());
		type(form, R.id.etJoinPassword, "123456");
		assertTrue(signUp.isEnabled());
		TextView info = (TextView) login.findViewById(R.id.tvInvalidInfo);
		// Each pair is a rejected nickname and its message; the last is 17 characters and also
		// holds a disallowed character, and its expected text shows the length message wins over
		// the character one.
		String[][] bad = { { "bad!name", "The nickname has characters that are not allowed" },
				{ "SpamKing", "The nickname has words that are not allowed" },
				{ "abcdefghijklmnop", "Use 15 characters or fewer" },
				{ "admin!abcdefghijk", "Use 15 characters or fewer" } };
		for (String[] b : bad) {
			type(form, R.id.etJoinName, b[0]);
			signUp.performClick();
			// The message is read straight after the click, with no wait, so these nickname checks
			// finish inside the click.
			assertEquals(b[0], b[1], info.getText().toString());
			assertEquals(View.VISIBLE, info.getVisibility());
		}
		type(form, R.id.etJoinName, name);
		// A valid sign-up also logs the user in: the name is checked in memory, in the local
		// database and on the server, together with the push id.
		signUp.performClick();
		assertTrue(TestApp.waitFor(login::isFinishing));
		assertEquals(name, MainUserCtrl.m_UserInfo.name);
		assertTrue(MainUserCtrl.getInstance(app).isLogon());
		assertEquals(name, DBHandler.getInstance(app).getUser(app).name);
		JSONObject server = user(MainUserCtrl.m_UserInfo.userIndex);
		assertEquals(name, server.getString("name"));
		assertEquals(gcmId(), server.getString("gcmID"));
	}

	@Test
	public void signUpOfUsedEmailShowsErrorAndStaysLoggedOut() throws Exception {
		// account() has already registered this email, so the sign-up must be refused; the form
		// shows only the generic error text.
		String email = account("j12b");
		LoginActivity login = openLogin();
		View form = login.findViewById(android.R.id.content);
		type(form, R.id.etJoinEmail, email);
		type(form, R.id.etJoinPassword, "123456");
		type(form, R.id.etJoinName, unique("n"));
		login.findViewById(R.id.butSignUp).performClick();
		TextView info = (TextView) login.findViewById(R.id.tvInvalidInfo);
		assertTrue(TestApp.waitFor(() -> "An unknown error occurred".equals(info.getText().toString())));
		assertFalse(login.isFinishing() || MainUserCtrl.getInstance(app).isLogon());
	}

	@Test
	public void findPasswordByEmail() throws Exception {
		String email = account("j13");
		LoginActivity login = openLogin();
		TestApp.dialog(login, "Login").findViewById(R.id.tvLostPassword).performClick();
		View d = TestApp.dialog(login, "FindPasswd");
		// Prefixing nobody gives an address that was never registered.
		type(d, R.id.etEmail, "nobody" + email);
		d.findViewById(R.id.butForgotPassSubmit).performClick();
		TextView info = (TextView) d.findViewById(R.id.tvInvalidInfo);
		assertTrue(TestApp.waitFor(() -> "This email is not registered".equals(info.getText().toString())));
		type(d, R.id.etEmail, email);
		d.findViewById(R.id.butForgotPassSubmit).performClick();
		// A registered email moves the dialog to its second step, which shows the password with
		// all but its first three characters masked: secret1, seven characters, becomes sec
		// followed by four asterisks.
		assertTrue(TestApp.waitFor(() -> d.findViewById(R.id.llFindPwStep2).getVisibility() == View.VISIBLE));
		assertEquals("sec****", ((TextView) d.findViewById(R.id.tvPasswordFound)).getText().toString());
		// Confirming the second step brings the login dialog back.
		d.findViewById(R.id.butEmailSendedSubmit).performClick();
		assertTrue(TestApp.dialog(login, "Login").isShown());
	}

	@Test
	public void autoLoginAtNextStartThenLogoutFromSettings() throws Exception {
		// Stores the account as a past login would, so the splash screen tries an auto-login with
		// it.
		String email = saved(account("j14"), "secret1");
		BoardActivity board = start(true);
		assertTrue(TestApp.waitFor(() -> NetworkUtil.isUpdatedToday(app, "versionCheck")));
		assertEquals(LoginState.LOGINED, MainUserCtrl.mLoginState);
		board.findViewById(R.id.butShowGnb).performClick();
		assertEquals(email.split("@")[0], header(board));
		assertEquals(gcmId(), user(MainUserCtrl.m_UserInfo.userIndex).getString("gcmID"));
		// The auto-login's session must be live on the server: upImgEmpty.php answers success for
		// it now and fail after logout, which shows the logout ended the session there.
		String sid = MainUserCtrl.m_UserInfo.sessionID;
		assertEquals("success", new JSONObject(get("upImgEmpty.php", sid)).getString("result"));

		SettingActivity settings = openSettings().get();
		settings.findViewById(R.id.butLogout).performClick();
		assertTrue(TestApp.waitFor(() -> MainUserCtrl.mLoginState == LoginState.LOGOUT));
		assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
		assertEquals("Log in", header(settings));
		// Logout also drops the saved email from the local database.
		assertNull(DBHandler.getInstance(app).getUser(app).email);
		assertEquals("fail", new JSONObject(get("upImgEmpty.php", sid)).getString("result"));
	}

	@Test
	public void failedAutoLoginOffersRetryInMenu() throws Exception {
		String email = saved(account("j14b"), "secret1");
		// With no active network the auto-login ends in FAILED instead of LOGINED.
		online(false);
		BoardActivity board = start(true);
		assertEquals(LoginState.FAILED, MainUserCtrl.mLoginState);
		board.findViewById(R.id.butShowGnb).performClick();
		assertEquals("Login failed. Tap to retry", header(board));
		// A tap on the failed row shows a spinner while it retries; with the network still off the
		// retry ends by hiding the spinner and showing the arrow again.
		board.findViewById(R.id.rlLoginFailed).performClick();
		assertEquals(View.VISIBLE, board.findViewById(R.id.pbRetryLogin).getVisibility());
		assertTrue(TestApp.waitFor(() -> board.findViewById(R.id.ivRetryLoginArrow).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, board.findViewById(R.id.pbRetryLogin).getVisibility());
		// Once the network is back, a second tap succeeds and the header shows the user's name.
		online(true);
		board.findViewById(R.id.rlLoginFailed).performClick();
		assertTrue(TestApp.waitFor(() -> MainUserCtrl.mLoginState == LoginState.LOGINED));
		assertEquals(email.split("@")[0], header(board));
	}

	/** A saved account the server no longer accepts is forgotten; a failed logout leaves the state as it was. */
	@Test
	public void rejectedAutoLoginAndFailedLogout() throws Exception {
		String email = saved(account("j14c"), "secret1");
		// A logout tried while offline fails and keeps both the LOGINED state and the saved email.
		start(false);
		online(false);
		logoutFromSettings();
		assertEquals(LoginState.LOGINED, MainUserCtrl.mLoginState);
		assertEquals(email, DBHandler.getInstance(app).getUser(app).email);
		online(true);
		// Overwriting the saved password makes the server refuse the next auto-login; that ends in
		// INVALID and removes the saved email, unlike the offline failure in the test above.
		saved(email, "changed");
		start(false);
		assertEquals(LoginState.INVALID, MainUserCtrl.mLoginState);
		assertNull(DBHandler.getInstance(app).getUser(app).email);
		// Logout from the INVALID state leaves the state INVALID.
		logoutFromSettings();
		assertEquals(LoginState.INVALID, MainUserCtrl.mLoginState);
	}

	// ---- steps

	/** The logged-out start: a new process with no saved account, the settings screen and its menu's header. */
	private LoginActivity openLogin() {
		// Starts without taking the board, so the settings screen's menu still offers the
		// logged-out row.
		start(false);
		host = openSettings();
		host.get().findViewById(R.id.rlLogouted).performClick();
		// The host is paused as an activity is when another screen comes to the front;
		// logInFromMenuHeader resumes it later.
		host.pause();
		return TestApp.next();
	}

	private ActivityController<SettingActivity> openSettings() {
		// setup brings the activity to resumed; the looper is idled after the menu button so the
		// menu's posted work has run before callers read it.
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		c.get().findViewById(R.id.butShowGnb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** A new process (its state starts FAILED) runs the launcher's auto-login, then, if asked, opens the board. */
	private static BoardActivity start(boolean toBoard) {
		// mLoginState is static, so it is set explicitly rather than relying on whatever value an
		// earlier test left.
		MainUserCtrl.mLoginState = LoginState.FAILED;
		Robolectric.buildActivity(SplashBaseActivity.class).setup();
		// The wait ends once the state leaves LOGING, whether the auto-login ended LOGINED, FAILED
		// or INVALID.
		assertTrue(TestApp.waitFor(() -> MainUserCtrl.mLoginState != LoginState.LOGING));
		if (!toBoard) return null;
		// Running SPLASH_TIME of looper time lets the splash screen move on to the board, which is
		// then returned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Values.SPLASH_TIME));
		return TestApp.next();
	}

	private void logoutFromSettings() {
		openSettings().get().findViewById(R.id.butLogout).performClick();
		// Waits only for LOGOUTING to end, so callers can check whether the logout took effect or
		// left the earlier state.
		assertTrue(TestApp.waitFor(() -> MainUserCtrl.mLoginState != LoginState.LOGOUTING));
	}

	/** The account the app keeps after a login (name = the email's local part); returns the email. */
	private String saved(String email, String password) {
		UserInfoDTO u = new UserInfoDTO();
		u.email = email;
		u.password = password;
		// Naming the user after the email's local part matches account(), so header checks can
		// expect that text.
		u.name = email.split("@")[0];
		DBHandler.getInstance(app).insertUser(app, u);
		return email;
	}

	/** The text of the sliding menu's user panel (logged in, login failed or logged out) of the activity. */
	private static String header(FragmentActivity a) {
		shadowOf(Looper.getMainLooper()).idle();
		// Reading from the parent of rlLogined gathers the text of the panel's rows together,
		// whichever state is showing.
		return TestApp.texts((View) a.findViewById(R.id.rlLogined).getParent()).trim();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how ConnectivityManager reports no connection; a connected
		// Wi-Fi NetworkInfo restores it.
		shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private String gcmId() {
		return GCMRegisterHelper.getInstance().getRegistrationId(app);
	}

	private static String unique(String prefix) {
		// The suffix is the last eight decimal digits of nanoTime in base 36, at most six
		// characters; a value ending 012345678 gives 12345678, written 7clzi.
		return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
	}

	/** A new account (password "secret1") made on the server; returns its email. */
	private static String account(String prefix) throws Exception {
		// The name is both the nickname and the email's local part; the @ is sent URL-encoded as
		// %40 in the query.
		String name = unique(prefix);
		get("insertUser.php?email=" + name + "%40example.com&password=secret1&name=" + name + "&loginType=App", null);
		return name + "@example.com";
	}

	/** The server's record of a user (getUserPageInfo's result). */
	private static JSONObject user(int index) throws Exception {
		// The reply's result field is itself a JSON string, so it is parsed a second time.
		return new JSONObject(new JSONObject(get("getUserPageInfo.php?userID=" + index, null)).getString("result"));
	}

	private static String get(String path, String sid) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("baekseok.server") + path).openConnection();
		// When a session id is given it travels in a sessionID request header.
		if (sid != null) c.setRequestProperty("sessionID", sid);
		// The whole body is read as UTF-8, and try-with-resources closes the stream even when
		// reading fails.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
