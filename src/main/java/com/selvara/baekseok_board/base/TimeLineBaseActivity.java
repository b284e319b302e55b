/*
 * Abstract base for screens that show timelines of posts. It adds public views for the comment
 * input bar and the full-image buttons, references to the message show helpers, and a main-thread
 * handler that worker threads message by code. It also declares hooks that subclasses implement
 * for comments, full images, the like list, redrawing and user-image clicks. Fragments reach all
 * of these through getRealActivity.
 */
package com.selvara.baekseok_board.base;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.board.BoardActivity;
import com.selvara.baekseok_board.activity.board.MoreDialog;
import com.selvara.baekseok_board.activity.board.TimelineMessageShowHelper;
import com.selvara.baekseok_board.activity.shopinfo.ShopTimelineMessageShowHelper;
import com.selvara.baekseok_board.db.MessageBaseDTO;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.utils.DialogUtils;

/**
 * Base of the timeline screens (board, shop, user page): the comment bar, the full-image buttons
 * and the shared handler (1001 dismisses the progress dialog, 1002 shows NeedInternet).
 */
public abstract class TimeLineBaseActivity extends SlidingMenuBaseActivity {

	/**
	 * Created on the main thread, so messages sent from worker threads are handled on the UI
	 * thread; codes other than the two listed fall through and are ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1001:
					DialogUtils.getInstance().dismissProgressDialog();
					break;
				case 1002:
					DialogUtils.getInstance().showToast(TimeLineBaseActivity.this, R.string.NeedInternet);
					break;
			}
		}
	};

	public TimelineMessageShowHelper showHelper;
	public ShopTimelineMessageShowHelper shopshowHelper;
	public View vBar;
	public RelativeLayout rlInputComment;
	public Button butInput;
	public EditText etComment;
	public TextView tvTextLength;
	public boolean isEtCall;
	public LinearLayout vFullImageButtons;
	public Button butSaveImage;
	public Button butSetBackground;

	public TimeLineBaseActivity(int layoutId, int containerId, int touchMode) {
		super(layoutId, containerId, touchMode);
	}

	public abstract void showCommentView(int position, MessageDTO dto, boolean refreshHeader);

	public abstract void showFullImageView(BoardActivity.FullImageType type, MessageDTO dto);

	public abstract void onShowLikeListView();

	public abstract MoreDialog.RedrawManager getRedrawManager();

	public abstract boolean isMainUserConentClicked(int messageUserIndex);

	public abstract void OnMainUserImageViewClicked(MessageBaseDTO dto);

	public abstract void OnOtherUserImageViewClicked(MessageBaseDTO dto);
}
