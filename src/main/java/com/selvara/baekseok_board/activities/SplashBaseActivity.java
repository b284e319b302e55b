package com.selvara.baekseok_board.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.board.BoardActivity;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.slidingmenu.SlidingMenuHelper;
import com.selvara.baekseok_board.values.Values;

/**
 * Launcher: shows the splash, starts the auto login, then opens the target screen (extra
 * "StartActivity", else the board) with the remaining extras.
 */
public class SplashBaseActivity extends FragmentActivity implements MainUserCtrl.MainUserListener {

	/**
	 * Set on every start through this screen and never cleared here; being static, it stays true
	 * for the rest of the process.
	 */
	public static boolean isAppFromSplash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		isAppFromSplash = true;

		final Bundle extras = getIntent().getExtras();
		// Only a Class value is used as the target; a missing or non-Class "StartActivity" falls
		// back to the board.
		Object start = extras == null ? null : extras.get("StartActivity");
		final Class<?> target = start instanceof Class ? (Class<?>) start : BoardActivity.class;
		// Removed so the target does not receive it among the forwarded extras.
		if (extras != null) extras.remove("StartActivity");

		// Login runs during the splash delay and may finish after this activity has closed, so the
		// callbacks below touch only the menu helper.
		MainUserCtrl.getInstance(this).startAutoLogin(this, this);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(SplashBaseActivity.this, target);
				// An instance of the target already in the task is reused, and the screens above
				// it are closed, instead of stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (extras != null && !extras.isEmpty()) intent.putExtras(extras);
				startActivity(intent);
				// Finished so that Back from the target does not return to the splash.
				finish();
			}
		}, Values.SPLASH_TIME);
	}

	// The login may end after the board is shown: its menu's profile panel is redrawn then.
	@Override
	public void OnLogin_Completed() {
		SlidingMenuHelper.getInstance().refreshUserProfile();
	}

	@Override
	public void OnLogin_Fail() {
		SlidingMenuHelper.getInstance().refreshUserProfile();
	}

	@Override
	public void OnLogin_Invalidate() {
		SlidingMenuHelper.getInstance().refreshUserProfile();
	}
}
