/*
 * Shows a received comment's sender and text in a window that appears over the lock screen and
 * turns the screen on. The intent carries the comment as "MessageDTO" and the post it belongs to
 * as "parentMsg". Only the post is forwarded when the user asks to see it, and either button ends
 * the popup.
 */
package com.selvara.baekseok_board.gcm.noti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.board.BoardActivity;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.utils.ViewUtil;

/**
 * A received comment shown over the lock screen; it opens the commented post on the board, or closes.
 */
public class PopupMessageActivity extends Activity implements View.OnClickListener {

	/**
	 * Kept from onCreate so that onClick can forward it to the board.
	 */
	private MessageDTO parentMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_popup_message);
		MessageDTO receiveMsg = getIntent().getParcelableExtra("MessageDTO");
		parentMsg = getIntent().getParcelableExtra("parentMsg");
		((TextView) findViewById(R.id.tvName)).setText(receiveMsg.name);
		((TextView) findViewById(R.id.tvContent)).setText(ViewUtil.removeGarbegeBubbleWord(this, receiveMsg.content));
		findViewById(R.id.butShowPost).setOnClickListener(this);
		findViewById(R.id.butClose).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.butShowPost) {
			// Asks the system to drop the keyguard so the board opens in front. On a secured lock
			// the user is still asked to unlock.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			Intent intent = new Intent(this, BoardActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("MessageDTO", parentMsg);
			intent.putExtra("refreshHeader", true);
			startActivity(intent);
		}
		// Runs for both buttons, so the popup never stays open after a tap.
		finish();
	}
}
