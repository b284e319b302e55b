package com.selvara.baekseok_board;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.selvara.baekseok_board.activities.SplashBaseActivity;
import com.selvara.baekseok_board.values.Values;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its host would (README: "Start the app"): the stand-in server in-process, then the launcher
 * under Robolectric; prints the texts of the screen it reaches and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Starts the server before the launcher, which reads the server root while starting.
		TestApp.server();
		// NATIVE graphics mode makes the draw below produce real pixels.
		Robolectric.buildActivity(SplashBaseActivity.class).setup();
		// Advances the paused main looper past the splash delay, so the splash starts the next
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Values.SPLASH_TIME));
		Activity screen = TestApp.next();
		View decor = screen.getWindow().getDecorView();
		// More than 8 text lines means the screen has filled in its content.
		TestApp.waitFor(() -> TestApp.texts(decor).split("\n").length > 8);
		System.out.println("Screen " + screen.getClass().getSimpleName() + ":\n" + TestApp.texts(decor));
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The target folder must exist; FileOutputStream does not create it.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
