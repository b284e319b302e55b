/*
 * Shows a message's images full screen inside UserPageActivity. newInstance sets the image type
 * and message. While resumed, the activity's bar is hidden and its full-image buttons are shown.
 */
package com.selvara.baekseok_board.activity.userpage;

import android.view.View;

import com.selvara.baekseok_board.activity.board.BoardActivity;
import com.selvara.baekseok_board.base.Fm_MessageFullImgBase;
import com.selvara.baekseok_board.db.MessageDTO;

public class Fm_MessageFullImg extends Fm_MessageFullImgBase {
    public static Fm_MessageFullImg newInstance(BoardActivity.FullImageType type, MessageDTO messageDTO){
        Fm_MessageFullImg fragment = new Fm_MessageFullImg();
        fragment.type = type;
        fragment.mMessageDTO = messageDTO;
        return fragment;
    }



    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() != null && getActivity() instanceof UserPageActivity) {
            final UserPageActivity activity = (UserPageActivity) getActivity();
            // Pausing does not show vBar again; Fm_MessageDetail's onResume is one place that
            // makes it visible.
            activity.vBar.setVisibility(View.GONE);
            activity.vFullImageButtons.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if(getActivity() != null && getActivity() instanceof UserPageActivity) {
            final UserPageActivity activity = (UserPageActivity) getActivity();
            // Only the buttons are hidden on pause.
            activity.vFullImageButtons.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
