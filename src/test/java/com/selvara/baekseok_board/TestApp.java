package com.selvara.baekseok_board;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import com.selvara.baekseok_board.db.UserInfoDTO;
import com.selvara.baekseok_board.network.JSonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.BoardServer;

/** Test helper: the stand-in server on this machine, and the steps the Android host would take (start, wait, read). */
public class TestApp {

	/** This Robolectric sandbox's stand-in server (each sandbox loads its own app classes, ServerValues among them). */
	public static BoardServer server;

	/** Starts the stand-in server once per sandbox and points the app's server root (ServerValues) at it; its pushes reach this app. */
	public static void server() throws java.io.IOException {
		// The static field is per sandbox, so each sandbox starts its own server once. Port 0 lets
		// the system pick a free port.
		if (server == null) {
			server = BoardServer.start(0);
			System.setProperty("baekseok.server", server.url());
		}
		// Set on every call, so pushes reach the current test's application even when the server
		// is already running.
		BoardServer.pushSink = (id, data) -> GoogleCloudMessaging.send(RuntimeEnvironment.getApplication(), id, data);
	}

	/** A new account on the server, signed up through the app's own parser (a unique email, the given name). */
	public static UserInfoDTO signUp(String name) {
		UserInfoDTO u = new UserInfoDTO();
		// nanoTime keeps the email unique across calls and runs against the same server.
		u.email = name + System.nanoTime() + "@example.com";
		u.password = "pw" + name;
		u.name = name;
		// "success" is what the app's insertUser returns when the server accepts the account.
		assertEquals("success", new JSonParser(RuntimeEnvironment.getApplication()).insertUser(RuntimeEnvironment.getApplication(), u));
		return u;
	}

	/** Runs the main looper until the condition holds (work on background threads posts back), at most 15 s. */
	public static boolean waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Runs everything queued on the main looper, including results posted back from
			// background threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return true;
			// The 20 ms sleep lets background threads progress. An interrupt gives up with false.
			try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
		}
		return false;
	}

	/** Starts the activity that the app asked the host to start last, as the host would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next() {
		// Consumes the intent; with no activity started, it is null and this fails.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// Turned into AssertionError, so a missing class fails the test.
			throw new AssertionError(e);
		}
	}

	/** The window of the activity's dialog fragment with the tag, once the main looper has shown it. */
	public static View dialog(FragmentActivity a, String tag) {
		// Idling first lets the fragment transaction commit and the dialog exist.
		shadowOf(Looper.getMainLooper()).idle();
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
	}

	/** The texts shown on the screen, one a line. */
	public static String texts(View v) {
		// Views that are GONE or INVISIBLE hide their whole subtree.
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) {
			String s = ((TextView) v).getText().toString().trim();
			// A blank text adds no line. Texts come in child order, depth first.
			return s.isEmpty() ? "" : s + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
