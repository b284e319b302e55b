/*
 * Shows one message's detail inside UserPageActivity on top of Fm_MessageDetailBase, showing the
 * activity's bar and comment input while resumed and hiding the input on pause.
 */
package com.selvara.baekseok_board.activity.userpage;

import android.view.View;

import com.selvara.baekseok_board.base.Fm_MessageDetailBase;
import com.selvara.baekseok_board.db.MessageDTO;

public class Fm_MessageDetail extends Fm_MessageDetailBase {
    public static Fm_MessageDetail newInstance(int msgPos, MessageDTO messageDTO, boolean refreshHeader) {
        Fm_MessageDetail fragment = new Fm_MessageDetail();
        fragment.mMsgPos = msgPos;
        fragment.mRefreshHeader = refreshHeader;
        // Assigned without the instance, so mMsgNum is a static field shared by all instances and
        // holds the num of the most recently created fragment.
        mMsgNum = messageDTO.num;
        fragment.mMessageDTO = messageDTO;
        return fragment;
    }


    @Override
    public void onResume() {
        super.onResume();

        if(getRealActivity() != null && getActivity() instanceof UserPageActivity) {
            final UserPageActivity activity = (UserPageActivity) getActivity();
            activity.vBar.setVisibility(View.VISIBLE);
            activity.rlInputComment.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the comment input is hidden here; vBar stays as it was.
        if(getActivity() instanceof UserPageActivity) {
            final UserPageActivity activity = (UserPageActivity) getActivity();
            if(activity.rlInputComment != null)
                activity.rlInputComment.setVisibility(View.GONE);
        }
    }
}
