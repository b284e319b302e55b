/*
 * Shows a message's image full screen inside BoardActivity or ShopActivity, created through
 * newInstance with an image type and a message. On resume it hides the tab strip and bar, shows
 * the full-image buttons and turns off sliding-menu touch so swipes don't open the menu. On pause
 * it hides only the buttons. In BoardActivity, Fm_BoardMain.onResume later turns the strip and bar
 * back on and resets the touch mode to TOUCHMODE_MARGIN.
 */
package com.selvara.baekseok_board.activity.board;

import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.selvara.baekseok_board.activity.shopinfo.ShopActivity;
import com.selvara.baekseok_board.base.Fm_MessageFullImgBase;
import com.selvara.baekseok_board.db.MessageDTO;

public class Fm_MessageFullImg extends Fm_MessageFullImgBase {

    /**
     * The type and DTO are stored on the instance for the base class to use.
     */
    public static Fm_MessageFullImg newInstance(BoardActivity.FullImageType type, MessageDTO dto) {
        Fm_MessageFullImg fm = new Fm_MessageFullImg();
        fm.type = type;
        fm.mMessageDTO = dto;
        return fm;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null && getActivity() instanceof BoardActivity) {
            BoardActivity mActivity = ((BoardActivity) getActivity());
            mActivity.tsView.setVisibility(View.GONE);
            mActivity.vBar.setVisibility(View.GONE);
            mActivity.vFullImageButtons.setVisibility(View.VISIBLE);
            // 슬라이딩 메뉴 터치 비활성화
            mActivity.setSlidingTouchMode(SlidingMenu.TOUCHMODE_NONE);
        } else if (getActivity() != null && getActivity() instanceof ShopActivity) {
            ShopActivity mActivity = ((ShopActivity) getActivity());
            mActivity.tsView.setVisibility(View.GONE);
            mActivity.vBar.setVisibility(View.GONE);
            mActivity.vFullImageButtons.setVisibility(View.VISIBLE);
            mActivity.setSlidingTouchMode(SlidingMenu.TOUCHMODE_NONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // The tab strip, bar and touch mode are left as they are; the next fragment's onResume is
        // expected to set them.
        if (getActivity() != null && getActivity() instanceof BoardActivity) {
            BoardActivity mActivity = ((BoardActivity) getActivity());
            mActivity.vFullImageButtons.setVisibility(View.GONE);
        } else if (getActivity() != null && getActivity() instanceof ShopActivity) {
            ShopActivity mActivity = ((ShopActivity) getActivity());
            mActivity.vFullImageButtons.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
