/*
 * Runs the example activity against a local AdServer started before each test and stopped after
 * it. The server records each report it receives, and the tests compare these reports and the
 * activity's log text with what each ad flow must produce. The flows are a banner closed by its
 * button; pause, resume, reload and forced close; the engine file downloaded once and then found;
 * icon ads with expand, counted interactions and a click; a virtual ad that clears itself; and
 * loads that fail. Setup fakes free disk space and an OpenGL ES 2.0 device, and the helpers poll
 * while advancing both the main looper and real time, since work also runs off the main thread.
 */
package kr.co.dravibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import adserver.AdServer;
import kr.co.dravibex.DravibexConstans.IconAlign;
import kr.co.dravibex.DravibexConstans.VRAlign;
import kr.co.dravibex.example.DravibexExampleActivity;

/** The example caller against the stand-in ad server, engine and adlib SDK. */
@RunWith(RobolectricTestRunner.class)
public class DravibexTest {

	/**
	 * New for each test; its reports list is what the assertions read.
	 */
	private AdServer server;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Reports plenty of free space for the files directory; the failure test later shrinks it
		// to get the disk-space error.
		ShadowStatFs.registerStats(context.getFilesDir(), 100000, 100000, 100000);
		ConfigurationInfo gl = new ConfigurationInfo();
		// 0x20000 encodes OpenGL ES version 2.0 (major in the upper 16 bits, minor in the lower).
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		server = AdServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Up to 200 rounds, each advancing the looper 25 ms and sleeping 25 ms for real, about five
	 * seconds in all. On failure the message lists the server's reports.
	 */
	private void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Thread.sleep(25);
		}
		assertTrue("reports " + server.reports(), done.getAsBoolean());
	}

	private void awaitLog(DravibexExampleActivity a, String text) throws InterruptedException {
		await(() -> a.log.getText().toString().contains(text));
	}

	/**
	 * Counts reports by prefix, so "imp" counts impressions for every key.
	 */
	private long reports(String start) {
		return server.reports().stream().filter(r -> r.startsWith(start)).count();
	}

	/** Starts the example and waits until its banner ad plays. */
	private DravibexExampleActivity start(ActivityController<DravibexExampleActivity> c) throws InterruptedException {
		awaitLog(c.get(), "STARTED");
		return c.get();
	}

	/**
	 * Null once the ad view has been removed from the content view.
	 */
	private View adView(DravibexExampleActivity a) {
		return a.findViewById(android.R.id.content).findViewWithTag("DravibexView");
	}

	/** Taps the ad's contents layout (contents view under the menu) at x, y. */
	private void tap(DravibexExampleActivity a, float x, float y) {
		ViewGroup contents = (ViewGroup) ((ViewGroup) adView(a)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		contents.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * contents.getWidth(), y * contents.getHeight(), 0));
		contents.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x * contents.getWidth(), y * contents.getHeight(), 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void exampleShowsBannerAdAndClosesItWithItsCloseButton() throws Exception {
		DravibexExampleActivity a = start(Robolectric.buildActivity(DravibexExampleActivity.class).setup());
		awaitLog(a, "FINISHED");
		// The top-right tap is the close button, which must log CLOSED and then TERMINATED.
		tap(a, 0.99f, 0.01f);
		assertEquals("download SUCCESS\nreceived\nSTARTED\nFINISHED\nCLOSED\nTERMINATED\n", a.log.getText().toString());
		assertNull(adView(a));
		assertEquals(1, reports("imp?key=EXAMPLE_KEY"));
		// One impression and one view report with start=2.
		assertEquals(1, reports("view?key=EXAMPLE_KEY&start=2"));
		// The second report received ends with these query parameters.
		assertTrue(server.reports().get(1).endsWith("&ircnt={IRCNT}&duration=2"));
	}

	@Test
	public void examplePausesResumesReloadsAndClosesAd() throws Exception {
		ActivityController<DravibexExampleActivity> c = Robolectric.buildActivity(DravibexExampleActivity.class).setup();
		DravibexExampleActivity a = start(c);
		await(() -> reports("imp") == 1);
		c.pause();
		// Three seconds of looper and real time, enough that a playing ad would have sent a view
		// report.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertNull(adView(a));
		assertEquals("a paused ad sends no view report", 0, reports("view"));
		c.resume();
		// Resuming loads the ad again, giving a second impression and a new ad view.
		await(() -> reports("imp") == 2 && adView(a) != null);
		a.loader.reloadAd();
		await(() -> reports("imp") == 3);
		((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(adView(a));
		assertEquals("download SUCCESS\nreceived\nSTARTED\nreceived\nSTARTED\nSTARTED\nFORCED_CLOSE\nTERMINATED\n", a.log.getText().toString());
	}

	@Test
	public void exampleFetchesEngineOnceThenFindsIt() throws Exception {
		start(Robolectric.buildActivity(DravibexExampleActivity.class).setup());
		DravibexExampleActivity second = start(Robolectric.buildActivity(DravibexExampleActivity.class).setup());
		// The second activity finds the engine already stored and reports EXIST_FILE, not a new
		// download.
		assertTrue(second.log.getText().toString().startsWith("download EXIST_FILE\nreceived\n"));
	}

	@Test
	public void iconAdReportsExpandCountedInteractionsClickAndValue() throws Exception {
		DravibexExampleActivity a = start(Robolectric.buildActivity(DravibexExampleActivity.class).setup());
		// The banner is destroyed and the log cleared, so the log checked below holds only the
		// icon ad's events.
		a.loader.destroyAd();
		a.log.setText("");
		a.loader.loadIconAd("ICON", IconAlign.RIGHT);
		awaitLog(a, "STARTED");
		await(() -> reports("imp?key=ICON") == 1);
		// Five taps along the bottom edge: left, middle twice, right, left again.
		tap(a, 0.1f, 0.9f);
		tap(a, 0.5f, 0.9f);
		tap(a, 0.5f, 0.9f);
		tap(a, 0.9f, 0.9f);
		tap(a, 0.1f, 0.9f);
		// The click opens the server's click URL for this key in a new activity.
		assertEquals(System.getProperty(AdServer.PROPERTY) + "/click?key=ICON",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		a.loader.destroyAd();
		// The interaction report is sent when the ad is destroyed; the test waits for it.
		await(() -> reports("interaction") == 1);
		assertEquals("received\nSTARTED\ninteraction coupon-ICON\nCLICKED\nFORCED_CLOSE\nTERMINATED\n", a.log.getText().toString());
		assertEquals(1, reports("expand?key=ICON"));
		assertEquals(1, reports("view?key=ICON&start=2"));
		// Expected counts are 0,2,1 then zeros.
		assertTrue(server.reports().toString(), server.reports().contains("interaction?key=ICON&counts=0,2,1,0,0,0,0,0,0,0"));
		// a second ad of the same loader counts only its own interactions
		a.loader.loadIconAd("ICON2", IconAlign.LEFT);
		await(() -> reports("imp?key=ICON2") == 1);
		tap(a, 0.1f, 0.9f);
		tap(a, 0.5f, 0.9f);
		// the first ad's click does not make the second one close on pause
		a.loader.pauseAd();
		await(() -> reports("interaction?key=ICON2&counts=0,1,0,0,0,0,0,0,0,0") == 1);
		a.loader.resumeAd();
		await(() -> reports("imp?key=ICON2") == 2);
		// The log must end with a fresh load after the pause.
		assertTrue(a.log.getText().toString().endsWith("TERMINATED\nreceived\nSTARTED\nreceived\nSTARTED\n"));
	}

	@Test
	public void virtualAdClearsItselfAfterPlaying() throws Exception {
		DravibexExampleActivity a = start(Robolectric.buildActivity(DravibexExampleActivity.class).setup());
		a.loader.destroyAd();
		a.log.setText("");
		a.loader.loadVirtualAd("VR", VRAlign.TOP_LEFT);
		awaitLog(a, "TERMINATED");
		// The virtual ad logs FINISHED and CLEARED with no tap, and its view is removed.
		assertEquals("received\nSTARTED\nFINISHED\nCLEARED\nTERMINATED\n", a.log.getText().toString());
		assertNull(adView(a));
	}

	@Test
	public void failedLoadsTellTheListener() throws Exception {
		DravibexExampleActivity a = start(Robolectric.buildActivity(DravibexExampleActivity.class).setup());
		// A null type fails with DRAVIBEX_NO_TYPE, and an empty key then fails with NO_AD.
		a.loader.loadAd("K", null);
		awaitLog(a, "failed DRAVIBEX_NO_TYPE");
		a.loader.loadBannerAd("");
		awaitLog(a, "failed NO_AD");
		// A small total block count makes the next load fail for disk space.
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100, 20000, 20000);
		a.loader.loadBannerAd("K");
		awaitLog(a, "failed DRAVIBEX_NO_DISK_SPACE");
		// Space is restored first, so the stopped server is the only cause of NETWORK_ERROR.
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
		server.stop();
		a.loader.loadBannerAd("K");
		awaitLog(a, "failed NETWORK_ERROR");
	}
}
