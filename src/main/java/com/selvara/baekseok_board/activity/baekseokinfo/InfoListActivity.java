package com.selvara.baekseok_board.activity.baekseokinfo;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.base.SlidingMenuBaseActivity;

/**
 * The school-info screen of the menu: the title bar and the menu only, as the app has no data
 * source for it.
 */
public class InfoListActivity extends SlidingMenuBaseActivity {

	public InfoListActivity() {
		// Full-screen touch mode lets the menu be dragged open from anywhere on the content.
		super(R.layout.activity_info_list, R.id.flInfoListMain, SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, which is where tvTitle is found.
		tvTitle.setText(R.string.hoseo_info);
	}
}
