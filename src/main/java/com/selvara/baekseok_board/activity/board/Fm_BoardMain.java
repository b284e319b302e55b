/*
 * Shows the board as a ViewPager of message lists under a fixed tab strip, with one page per
 * PostFilter in the shared static BoardListManager.arrTabList. Setup runs once in
 * onActivityCreated. That step takes the activity's views, builds boardListManager and
 * adapterVpBoard, starts the login check that may drop the ME tab, and applies the stored
 * tab-label preference. Tab selection goes through currTS_Pos: page changes and setCurrPostFilter
 * update it, and printTitle maps it to a filter, hands it to boardListManager and sets the title.
 * UI changes are posted to the main-thread handler, including the result of a background thread
 * that polls the login state.
 */
package com.selvara.baekseok_board.activity.board;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingFixedTabStrip;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.home.AddMessageActivity;
import com.selvara.baekseok_board.activity.login.LoginState;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.base.Fragment_ForReplace;
import com.selvara.baekseok_board.base.SlidingMenuBaseActivity;
import com.selvara.baekseok_board.db.DBHandler;
import com.selvara.baekseok_board.utils.CommonUtil;
import com.selvara.baekseok_board.utils.NetworkUtil;

public class Fm_BoardMain extends Fragment_ForReplace<BoardActivity> implements OnClickListener {

    /**
     * Request code for starting AddMessageActivity from onClick, and the only code
     * onActivityResult acts on.
     */
    public static final int BOARD_ACTIVITY = 100;
    /**
     * Preference key for whether the tab strip shows its labels; isShowPostFilter_Pref reads it
     * with a default of true.
     */
    private static String Pref_ShowPostFilter = "Pref_ShowPostFilter";

    private PagerSlidingFixedTabStrip tsView;
    private ViewPager vpMessageList;

    private AdapterVpBoard adapterVpBoard;
    public ImageLoader imageLoader = ImageLoader.getInstance();

    private View tvGnbNotice;

    public BoardListManager boardListManager;
    public ViewGroup vgCustomCrouton;
    public TextView tvMsg, tvCount;

    /**
     * Monitor that the login-polling thread waits on, for up to 500 ms per check.
     */
    private Object lock = new Object();
    /**
     * Index into arrTabList of the selected tab. The page listener, setCurrPostFilter and
     * addMyPostTab keep it in step with the pager.
     */
    private int currTS_Pos = 0;

    /**
     * Makes checkFirstShowGNB run on the first onResume; after that it only runs again while the
     * notice is still visible.
     */
    private boolean isCheckedFirstGNB = false;
    Handler handler = new Handler();

    /**
     * One-shot flag: the next onResume clears it and asks boardListManager to restore the list
     * scroll position.
     */
    public boolean isNeedRestoreListviewPos = false;

    public Fm_BoardMain() {
        super(R.layout.fm_board_main);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // isReset comes from the base class and is cleared here, so the setup runs once per reset.
        // initViewOfAcitity must come first because it creates tsView, boardListManager and
        // adapterVpBoard, which the later calls use.
        if (isReset) {
            isReset = false;

            initViewOfAcitity();
            loginCheckThenAddMyPostTab();
            setVisiblePostFilter(isShowPostFilter_Pref());
            boardListManager.applyScrollListener();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the post-writing screen started in onClick is handled.
        if (requestCode == BOARD_ACTIVITY && resultCode == Activity.RESULT_OK) {
            try {
                boardListManager.refreshForNewMessage();
                BoardListManager.PostFilter postFilter = boardListManager.getCurrPostFilter();
                // For ALL and ME nothing more is done; any other filter is switched to ALL and the
                // pager is moved to page 0 after a 100 ms delay.
                if (postFilter == BoardListManager.PostFilter.ALL
                        || postFilter == BoardListManager.PostFilter.ME) {

                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boardListManager.setCurrPostFilter(BoardListManager.PostFilter.ALL);
                            vpMessageList.setCurrentItem(0);
                        }
                    }, 100);
                }
            } catch (Throwable e) {
                // Any failure here, including one from the refresh, is printed and swallowed so
                // the result callback cannot crash the screen.
                System.out.println("Fm_BoardMain onActivityResult:" + e);
            }
        }
    }

    /**
     * Can be called from any thread because the work is posted to the main handler. The index of
     * pf in arrTabList is found, defaulting to 0 if pf is absent; if pf sits at index 2,
     * currTS_Pos becomes 2 and the pager moves to page 2. printTitle runs before setCurrentItem so
     * the title updates even when that page is already selected and onPageSelected does not fire.
     */
    public void setCurrPostFilter(final BoardListManager.PostFilter pf) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boardListManager.setCurrPostFilter(pf);
                int position = 0;
                for (int i = 0; i < BoardListManager.arrTabList.size(); i++) {
                    if (BoardListManager.arrTabList.get(i) == pf) {
                        position = i;
                        break;
                    }
                }
                currTS_Pos = position;
                printTitle();
                vpMessageList.setCurrentItem(position);
            }
        });

    }

    /**
     * Needs vpMessageList from initViews, since the pager gets its adapter here.
     */
    private void initViewOfAcitity() {
        tvGnbNotice = getActivity().findViewById(R.id.tvGnbNotice);

        // activity사용할 view들
        getRealActivity().butAddPost.setOnClickListener(this);
        getRealActivity().butTogglePostFilter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inverts the stored value, then saves it and applies it, so the preference and
                // the strip stay in step.
                boolean isToggle = isShowPostFilter_Pref() ? false : true;
                setShowPostFilter_Pref(isToggle);
                setVisiblePostFilter(isToggle);
            }
        });

        tsView = getRealActivity().tsView;
        tsView.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The selected page index is used directly as the arrTabList index, so pages and
                // tabs must stay in the same order.
                currTS_Pos = position;
                printTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Marks the first tab view as selected so the strip highlights a tab before any page
        // change occurs.
        if (tsView.getChildCount() > 0) {
            tsView.getChildAt(0).setSelected(true);
        }

        // boardListManager exists only from this point; the other methods that use it assume this
        // setup has run.
        boardListManager = new BoardListManager(getRealActivity(), imageLoader);

        getRealActivity().showHelper.setRedrawManager(boardListManager);

        // ViewPager 사용
        adapterVpBoard = new AdapterVpBoard(getActivity(), boardListManager);
        vpMessageList.setAdapter(adapterVpBoard);
        // The strip is bound after the pager has its adapter so it can read the page count and
        // titles.
        tsView.setViewPager(vpMessageList);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is detached from its activity, so there are no activity views to update.
        if (getRealActivity() == null)
            return;

        // Restores the board screen chrome that Fm_MessageDetail and Fm_MessageFullImg hide while
        // they are in front.
        getRealActivity().tsView.setVisibility(View.VISIBLE);
        getRealActivity().butAddPost.setVisibility(View.VISIBLE);
        getRealActivity().ivTitleArrow.setVisibility(View.GONE);
        getRealActivity().butTogglePostFilter.setClickable(true);
        getRealActivity().vBar.setVisibility(View.VISIBLE);
        getRealActivity().barChangeWithResume(SlidingMenuBaseActivity.Bartype.GNB, true, 0, SlidingMenu.TOUCHMODE_MARGIN);

        if (!isCheckedFirstGNB || tvGnbNotice.getVisibility() == View.VISIBLE)
            checkFirstShowGNB();

        // Re-syncs boardListManager's filter and the title with currTS_Pos after returning from
        // another fragment.
        printTitle();

        // 필요할 경우 listview 위치 복원
        if (isNeedRestoreListviewPos) {
            isNeedRestoreListviewPos = false;
            boardListManager.setCurrListViewPosRestore();
        }
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        vpMessageList = v.findViewById(R.id.vpMessageList);
    }

    protected void printTitle() {
        BoardListManager.PostFilter currPostFilter = null;
        // If currTS_Pos is out of range, for example after the ME tab was removed and the list
        // shrank, the exception is swallowed and nothing changes.
        try {
            currPostFilter = BoardListManager.arrTabList.get(currTS_Pos);
        } catch (Exception e) {
        }
        if (currPostFilter != null) {
            boardListManager.setCurrPostFilter(currPostFilter);
            getRealActivity().tvTitle.setText(currPostFilter.getStringId());
        }
    }

    private void checkFirstShowGNB() {
        // Set before the check, so a failure below does not cause a retry on every resume.
        isCheckedFirstGNB = true;

        try {
            if (getActivity() != null) {
                // When the "isFirstShowGnb" key reports a first showing, the notice is shown and
                // the menu button opens the sliding menu, hides the notice and stores the key
                // through DBHandler.
                boolean isFirstShowGnb = NetworkUtil.isFirstUpdate(getActivity(), "isFirstShowGnb");
                if (isFirstShowGnb && getActivity() != null) {
                    tvGnbNotice.setVisibility(View.VISIBLE);
                    getRealActivity().butShowGnb.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getRealActivity().slidingMenu.showMenu();
                            tvGnbNotice.setVisibility(View.GONE);
                            DBHandler.getInstance(getActivity()).insertUpdateDay("isFirstShowGnb");
                        }
                    });
                } else {
                    tvGnbNotice.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs only while login is in progress; in any other state this method does nothing. A
     * background thread re-checks the state every 500 ms, then posts to the main thread to remove
     * the ME tab unless the state ended as LOGINED.
     */
    public void loginCheckThenAddMyPostTab() {
        if (MainUserCtrl.mLoginState == LoginState.LOGING) {
            new Thread() {
                public void run() {
                    while (MainUserCtrl.mLoginState == LoginState.LOGING) {
                        synchronized (lock) {
                            try {
                                lock.wait(500);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            if (MainUserCtrl.mLoginState != LoginState.LOGINED) {
                                removeMyPostTab();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Removes ME from the shared tab list and from the manager's list bundles, then refreshes the
     * adapter and the strip. The indicator-only mode is reapplied from the preference after the
     * strip is rebuilt.
     */
    private void removeMyPostTab() {
        boolean isExist = false;
        int pos = 0;
        for (int i = 0; i < BoardListManager.arrTabList.size(); i++) {
            if (BoardListManager.arrTabList.get(i) == BoardListManager.PostFilter.ME) {
                isExist = true;
                pos = i;
                break;
            }
        }

        if (isExist) {
            BoardListManager.arrTabList.remove(pos);
            boardListManager.mpListBundle.remove(BoardListManager.PostFilter.ME);
            adapterVpBoard.refreshTabList();
            adapterVpBoard.notifyDataSetChanged();
            tsView.notifyDataSetChanged();
            tsView.setOnlyShowIndicator(isShowPostFilter_Pref() ? false : true);
        }
    }

    /**
     * Inserts the ME tab at index 2, which needs arrTabList to hold at least two entries.
     */
    private void addMyPostTab() {
        boolean isExist = false;
        for (BoardListManager.PostFilter pf : BoardListManager.arrTabList) {
            if (pf == BoardListManager.PostFilter.ME) {
                isExist = true;
                break;
            }
        }

        if (!isExist) {
            // arrTabList의 2번 위치에 MY POST탭 삽입
            BoardListManager.arrTabList.add(2, BoardListManager.PostFilter.ME);

            // 추가된 탭으로 인해 현재위치가 뒤로 밀렸을 경우 처리
            if (currTS_Pos >= 2) {
                // If the selected tab was at index 2 or later, the insert pushed it one place
                // right: tab 3 becomes tab 4. The correction is posted so it runs after the
                // adapter refresh below.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        currTS_Pos++;
                        vpMessageList.setCurrentItem(vpMessageList.getCurrentItem() + 1);
                    }
                });
            }

            // 어댑터 및 인디케이터 갱신
            adapterVpBoard.refreshTabList();
            adapterVpBoard.notifyDataSetChanged();
            tsView.notifyDataSetChanged();
            tsView.setOnlyShowIndicator(isShowPostFilter_Pref() ? false : true);
        } else {
            // 탭은 이미 있지만 유저 정보가 변경된 경우 listview list clear
            if (boardListManager.userIndex != MainUserCtrl.m_UserInfo.userIndex) {
                // When the tab already exists but belongs to a different user, that list is
                // emptied and reloaded for the current user.
                boardListManager.clearListToZero(BoardListManager.PostFilter.ME);
                boardListManager.startParseThread(BoardListManager.PostFilter.ME);
            }
        }
    }

    public void setVisiblePostFilter(final boolean visible) {
        // Delayed 50 ms. The ivTitleArrow check skips the change when the activity or its views
        // are not available. Visible shows the full tab labels; hidden shows only the indicator.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getRealActivity() != null && getRealActivity().ivTitleArrow != null) {
                    if (visible)
                        tsView.setOnlyShowIndicator(false);
                    else
                        tsView.setOnlyShowIndicator(true);
                }
            }
        }, 50);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.butAddPost) {

            // Opens the post editor only when the logon check passes. The result comes back to
            // onActivityResult under BOARD_ACTIVITY.
            if (MainUserCtrl.getInstance(getActivity()).logonCheck(getActivity())) {
                // 로그인 후 가능
                Intent addMessage = new Intent(getActivity(), AddMessageActivity.class);
                addMessage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // 글쓰기 임을 명시
                addMessage.putExtra("isComment", false);
                startActivityForResult(addMessage, BOARD_ACTIVITY);
            }
        }
    }

    /**
     * Returns true when there is no activity or no stored value.
     */
    public boolean isShowPostFilter_Pref() {
        if (getActivity() != null)
            return (Boolean) CommonUtil.getSharedPreferences(getActivity(), Pref_ShowPostFilter, true);
        else
            return true;
    }

    public void setShowPostFilter_Pref(boolean isShowPostFilter) {
        if (getActivity() != null)
            CommonUtil.setSharedPreferences(getActivity(), Pref_ShowPostFilter, isShowPostFilter);
    }
}
