/*
 * Checks that starting from the launcher with an account already in the local database logs in
 * without any input and opens the board showing the server's newest post. The server starts once
 * for the class. The test saves a user, resets the login state, builds the splash activity, and
 * waits for the login. It then plays the splash delay on the main looper, starts the screen that
 * was asked for, and compares its text with the first post the server lists.
 */
package com.selvara.baekseok_board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.selvara.baekseok_board.activities.SplashBaseActivity;
import com.selvara.baekseok_board.activity.board.BoardActivity;
import com.selvara.baekseok_board.activity.login.LoginState;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.db.DBHandler;
import com.selvara.baekseok_board.db.UserInfoDTO;
import com.selvara.baekseok_board.sharedMethod.ServerValues;
import com.selvara.baekseok_board.values.Values;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/** J1: the launcher logs a saved account in by itself and opens the board with the server's posts. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	@BeforeClass
	public static void server() throws Exception {
		TestApp.server();
	}

	@Test
	public void savedAccountLogsInAndBoardListsPosts() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		UserInfoDTO saved = new UserInfoDTO();
		saved.userIndex = 2;
		saved.name = "Minji";
		saved.email = "minji@example.com";
		saved.password = "minji1234";
		DBHandler.getInstance(app).insertUser(app, saved);
		// The field is static and can keep another test's state. Setting it to FAILED means the
		// wait below passes only once this launch sets LOGINED.
		MainUserCtrl.mLoginState = LoginState.FAILED;

		Robolectric.buildActivity(SplashBaseActivity.class).setup();
		// The login finishes on background threads. waitFor keeps idling the main looper until the
		// state changes, for at most 15 s.
		assertTrue(TestApp.waitFor(() -> MainUserCtrl.mLoginState == LoginState.LOGINED));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Values.SPLASH_TIME));
		// next() builds whatever activity was last started. If it is not a BoardActivity, this
		// assignment fails with a cast error.
		BoardActivity board = TestApp.next();
		String newest;
		// Asks the server for the first 20 top-level posts (parentNum=0) and keeps the first one's
		// content, which the board has to show.
		try (InputStream in = new URL(ServerValues.ROOT_WEB_URL
				+ "getMessageList.php?startPoint=0&displayCount=20&target=0&targetUserIndex=0&parentNum=0").openStream()) {
			newest = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("AT_MessageList")
					.getJSONObject(0).getString("content");
		}
		assertTrue(TestApp.waitFor(() -> TestApp.texts(board.getWindow().getDecorView()).contains(newest)));
		assertEquals(2, MainUserCtrl.m_UserInfo.userIndex);
		// No dialog may have been shown during the automatic login.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
