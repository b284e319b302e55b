package com.selvara.baekseok_board.base;

import android.view.View;
import android.widget.ImageView;

import com.selvara.baekseok_board.db.MessageBaseDTO;

public class UserPageHelper {

	/** A tap on an avatar goes to the host's main-user or other-user handler. */
	public static void setIvUserClickListener(ImageView ivUser, final MessageBaseDTO dto, final TimeLineBaseActivity a) {
		ivUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dto and host are fixed when the listener is set; isMainUserConentClicked
				// decides by the post's userIndex which handler runs.
				if (a.isMainUserConentClicked(dto.userIndex)) a.OnMainUserImageViewClicked(dto);
				else a.OnOtherUserImageViewClicked(dto);
			}
		});
	}
}
