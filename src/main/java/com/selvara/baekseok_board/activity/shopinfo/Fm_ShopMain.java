/*
 * Main fragment of the shop screen: a ViewPager of per-filter lists tied to the activity's
 * PagerSlidingFixedTabStrip, with the current tab's filter shown as the title. On first activity
 * creation it wires the activity's views, builds ShopListManager and the adapter, applies the
 * stored filter-visibility preference and installs the scroll listener. A page change records
 * currTS_Pos, and printTitle pushes that filter into ShopListManager and the title text. The
 * preference Pref_ShowShopPostFilter, default true, switches the strip between full tabs and
 * indicator only, and butTogglePostFilter flips it. onResume resets the activity's bar and
 * restores the list position once if asked.
 */
package com.selvara.baekseok_board.activity.shopinfo;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.astuetz.PagerSlidingFixedTabStrip;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.base.Fragment_ForReplace;
import com.selvara.baekseok_board.base.SlidingMenuBaseActivity;
import com.selvara.baekseok_board.utils.CommonUtil;

public class Fm_ShopMain extends Fragment_ForReplace<ShopActivity> implements View.OnClickListener {
    public static final int SHOP_ACTIVITY = 101;

    private ViewPager vpShopList;

    public ShopListManager shopListManager;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    private AdapterShopVpBoard adapterShopVpBoard;

    private PagerSlidingFixedTabStrip tsView;

    private Object lock = new Object();

    private int currTS_Pos = 0;

    private boolean isCheckedFirstGNB = false;

    private View tvGnbNotice;

    Handler handler = new Handler();

    public boolean isNeedRestoreListviewPos = false;

    public Fm_ShopMain() {
        super(R.layout.fm_shop_main);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The setup runs only while the base flag isReset is true and clears it, so returning to
        // this fragment does not rebuild the manager and adapter.
        if (isReset) {
            isReset = false;

            initViewOfAcitity();
            setVisiblePostFilter(isShowPostFilter_Pref());
            // Must follow initViewOfAcitity, which is where shopListManager is created.
            shopListManager.applyScrollListener();
        }
    }

    private void initViewOfAcitity() {
        tvGnbNotice = getActivity().findViewById(R.id.tvGnbNotice);
        getRealActivity().butTogglePostFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored choice is flipped and saved before being applied, so the toggle
                // survives restarts.
                boolean isShow = !isShowPostFilter_Pref();

                setShowPostFilter_Pref(isShow);
                setVisiblePostFilter(isShow);
            }
        });

        tsView = getRealActivity().tsView;
        tsView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currTS_Pos = position;

                printTitle();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        // Marks the first tab selected to match currTS_Pos starting at 0.
        if (tsView.getChildCount() > 0) {
            tsView.getChildAt(0).setSelected(true);
        }

        shopListManager = new ShopListManager(getRealActivity(), imageLoader);

        // vpShopList comes from initViews; the adapter is set before setViewPager so the strip can
        // read the adapter's tabs.
        adapterShopVpBoard = new AdapterShopVpBoard(getActivity(), shopListManager);
        vpShopList.setAdapter(adapterShopVpBoard);
        tsView.setViewPager(vpShopList);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getRealActivity() != null) {
            getRealActivity().tsView.setVisibility(View.VISIBLE);
            getRealActivity().ivTitleArrow.setVisibility(View.GONE);
            getRealActivity().vBar.setVisibility(View.VISIBLE);

            // Re-applies the GNB bar with margin touch mode on each resume, since other screens in
            // the same activity may change the bar.
            getRealActivity().barChangeWithResume(SlidingMenuBaseActivity.Bartype.GNB, true, 0, SlidingMenu.TOUCHMODE_MARGIN);

            printTitle();

            // One-shot flag: it is cleared before the restore so later resumes keep the current
            // scroll position.
            if (isNeedRestoreListviewPos) {
                isNeedRestoreListviewPos = false;
                shopListManager.setCurrListViewPosRestore();
            }
        }
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        vpShopList = v.findViewById(R.id.vpShopList);

    }

    protected void printTitle() {
        ShopListManager.PostFilter currPostFilter = null;
        // An out-of-range index, for example with an empty arrTabList, is swallowed, leaving
        // currPostFilter null so neither the filter nor the title changes.
        try {
            currPostFilter = ShopListManager.arrTabList.get(currTS_Pos);
        } catch (Exception e) {
        }

        if (currPostFilter != null) {
            shopListManager.setCurrPostFilter(currPostFilter);
            getRealActivity().tvTitle.setText(currPostFilter.getStringId());
        }
    }

    public void setVisiblePostFilter(final boolean visible) {
        // Runs 50 ms later and first checks that the activity and its title arrow still exist,
        // since the fragment may be detached by then.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (getRealActivity() != null && getRealActivity().ivTitleArrow != null) {
                    if (visible) {
                        // false shows the full tabs; true collapses the strip to its indicator
                        // only.
                        tsView.setOnlyShowIndicator(false);
                    } else {
                        tsView.setOnlyShowIndicator(true);
                    }
                }
            }
        }, 50);

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Shared-preferences key for whether the filter tabs are fully shown.
     */
    private static String Pref_ShowShopPostFilter = "Pref_ShowShopPostFilter";

    public boolean isShowPostFilter_Pref() {
        if (getActivity() != null) {
            // Reads the stored Boolean with default true; a detached fragment also reports true.
            return (Boolean) CommonUtil.getSharedPreferences(getActivity(), Pref_ShowShopPostFilter, true);
        }
        return true;
    }

    public void setShowPostFilter_Pref(boolean isShowNotice) {
        // Writes are silently skipped when the fragment has no activity.
        if (getActivity() != null) {
            CommonUtil.setSharedPreferences(getActivity(), Pref_ShowShopPostFilter, isShowNotice);
        }
    }
}
