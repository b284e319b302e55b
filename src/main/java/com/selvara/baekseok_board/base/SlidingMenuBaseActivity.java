/*
 * Base activity for the menu screens. The constructor fixes the layout, the fragment container and
 * the menu's touch mode. onCreate sets the layout, builds the sliding menu unless the subclass set
 * isNotUseSlidingMenu beforehand, and binds the title bar. currStepFragment tracks the fragment on
 * screen and is updated by replaceFragment, by back navigation and by
 * Fragment_ForReplace.onResume. Back closes an open menu first, then pops the back stack, and only
 * then finishes, after FinishHelper agrees unless isNotUseFinishConfirm is set.
 */
package com.selvara.baekseok_board.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.sharedMethod.CommonActivityResult;
import com.selvara.baekseok_board.slidingmenu.FinishHelper;
import com.selvara.baekseok_board.slidingmenu.SlidingMenuHelper;
import com.selvara.baekseok_board.utils.ViewUtil;

/**
 * Sets the layout given by the subclass, adds the sliding menu (unless isNotUseSlidingMenu) and
 * swaps fragments into containerId.
 */
public abstract class SlidingMenuBaseActivity extends FragmentActivity {

	public enum Bartype { GNB, BACK }

	private final int layoutId, containerId, touchMode;

	public SlidingMenu slidingMenu;
	public SlidingMenuHelper slidingMenuHelper;
	public TextView tvTitle;
	public View butShowGnb;

	protected Fragment currStepFragment;
	protected Fragment firstFragment;
	/**
	 * Read in onCreate, so a subclass must set it in its constructor or before calling
	 * super.onCreate.
	 */
	protected boolean isNotUseSlidingMenu;
	protected boolean isNotUseFinishConfirm;

	public SlidingMenuBaseActivity(int layoutId, int containerId, int touchMode) {
		this.layoutId = layoutId;
		this.containerId = containerId;
		this.touchMode = touchMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		slidingMenuHelper = SlidingMenuHelper.getInstance();
		// slidingMenu stays null when the menu is off, and each later menu step checks for that.
		if (!isNotUseSlidingMenu) slidingMenu = slidingMenuHelper.onCreate(this, touchMode);
		initActionBarView();
	}

	protected void initActionBarView() {
		tvTitle = findViewById(R.id.tvTitle);
		butShowGnb = findViewById(R.id.butShowGnb);
		if (slidingMenu != null) slidingMenuHelper.initSlidingButton(this, findViewById(android.R.id.content), slidingMenu);
	}

	public void replaceFragment(Fragment f, boolean addToBackStack) {
		ViewUtil.replaceFragment(this, containerId, f, addToBackStack);
		currStepFragment = f;
	}

	/**
	 * The button acts as back for BACK and opens the menu for GNB; with no menu, a GNB click does
	 * nothing.
	 */
	public void barChangeWithResume(final Bartype type, boolean flag, int titleStrId, int touchModeAbove) {
		butShowGnb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == Bartype.BACK) onBackPressed();
				else if (slidingMenu != null) slidingMenu.showMenu();
			}
		});
		// A titleStrId of 0 keeps the current title.
		if (titleStrId != 0) tvTitle.setText(titleStrId);
		if (slidingMenu != null) slidingMenu.setTouchModeAbove(touchModeAbove);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (slidingMenu != null) slidingMenuHelper.onResume(this);
	}

	@Override
	protected void onDestroy() {
		if (slidingMenu != null) slidingMenuHelper.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (slidingMenu != null) CommonActivityResult.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (slidingMenu != null && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
			// Read again after the pop because the container now holds the previous fragment.
			currStepFragment = getSupportFragmentManager().findFragmentById(containerId);
		} else if (isNotUseFinishConfirm || FinishHelper.onBackPressed(this)) {
			finish();
		}
	}
}
