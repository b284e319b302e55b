/*
 * Shows one message in detail, created through newInstance, inside either BoardActivity or
 * ShopActivity. On resume it hides the host's tab strip, add-post button and title arrow, and
 * disables the filter toggle. It also switches the bar to BACK mode and shows the comment input
 * row. On pause it hides only the comment input; Fm_BoardMain.onResume restores the other views
 * when the board list returns.
 */
package com.selvara.baekseok_board.activity.board;

import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.selvara.baekseok_board.activity.shopinfo.ShopActivity;
import com.selvara.baekseok_board.base.Fm_MessageDetailBase;
import com.selvara.baekseok_board.base.SlidingMenuBaseActivity;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.utils.L;
import com.selvara.baekseok_board.utils.LocalValues;

public class Fm_MessageDetail extends Fm_MessageDetailBase {

    /**
     * messageDTO must not be null because its num field is read. The position and the
     * refreshHeader flag are stored for the base class to use.
     */
    public static Fm_MessageDetail newInstance(int pos, MessageDTO messageDTO, boolean refreshHeader) {
        Fm_MessageDetail fm = new Fm_MessageDetail();
        fm.mMsgPos = pos;
        fm.mRefreshHeader = refreshHeader;
        mMsgNum = messageDTO.num;
        fm.mMessageDTO = messageDTO;
        return fm;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getRealActivity() == null)
            return;

        // Each host type is handled separately because the two activities declare their own copies
        // of these views. Only the BoardActivity branch also resets the title to the app name.
        if (getActivity() instanceof BoardActivity) {
            final BoardActivity mActivity = (BoardActivity) getActivity();
            mActivity.tsView.setVisibility(View.GONE);
            mActivity.butTogglePostFilter.setClickable(false);
            mActivity.ivTitleArrow.setVisibility(View.GONE);
            mActivity.butAddPost.setVisibility(View.GONE);
            mActivity.vBar.setVisibility(View.VISIBLE);

            mActivity.barChangeWithResume(SlidingMenuBaseActivity.Bartype.BACK, true, 0, SlidingMenu.TOUCHMODE_MARGIN);
            mActivity.tvTitle.setText(LocalValues.getString(getActivity(), LocalValues.StringID.APP_NAME));

            mActivity.rlInputComment.setVisibility(View.VISIBLE);
        } else if (getActivity() instanceof ShopActivity) {
            final ShopActivity mActivity = (ShopActivity) getActivity();
            mActivity.tsView.setVisibility(View.GONE);
            mActivity.butTogglePostFilter.setClickable(false);
            mActivity.ivTitleArrow.setVisibility(View.GONE);
            mActivity.butAddPost.setVisibility(View.GONE);
            mActivity.vBar.setVisibility(View.VISIBLE);

            mActivity.barChangeWithResume(SlidingMenuBaseActivity.Bartype.BACK, true, 0, SlidingMenu.TOUCHMODE_MARGIN);
            mActivity.rlInputComment.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        L.p("MessageDetail GA Attach!");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null checks let onPause run even when the comment row was never set up.
        if (getActivity() instanceof BoardActivity) {
            BoardActivity mActivity = (BoardActivity) getActivity();
            if (mActivity.rlInputComment != null) {
                mActivity.rlInputComment.setVisibility(View.GONE);
            }
        } else if (getActivity() instanceof ShopActivity) {
            ShopActivity mActivity = (ShopActivity) getActivity();
            if (mActivity.rlInputComment != null) {
                mActivity.rlInputComment.setVisibility(View.GONE);
            }
        }
    }
}
