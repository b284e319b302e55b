/*
 * Runs the shop timeline screen. The constructor gives the base activity its layout and fragment
 * container, and onCreate wires the comment input bar and the full-image buttons, shows the main
 * shop list fragment, then starts the ad manager and screen tracking. List-item callbacks swap a
 * detail or full-image fragment into the container, reusing one instance of each and re-seeding it
 * with the new message. Sending a comment builds a message from the logged-in user and the open
 * message, posts it on a background thread, then refreshes the detail fragment through the
 * handler. The ad manager's lifecycle calls follow the activity's own.
 */
package com.selvara.baekseok_board.activity.shopinfo;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingFixedTabStrip;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.board.AddCommentThread;
import com.selvara.baekseok_board.activity.board.BoardActivity;
import com.selvara.baekseok_board.activity.board.Fm_MessageDetail;
import com.selvara.baekseok_board.activity.board.Fm_MessageFullImg;
import com.selvara.baekseok_board.activity.board.MoreDialog;
import com.selvara.baekseok_board.activity.home.AppController;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.activity.userpage.UserPageActivity;
import com.selvara.baekseok_board.base.TimeLineBaseActivity;
import com.selvara.baekseok_board.db.MessageBaseDTO;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.utils.CommonUtil;

public class ShopActivity extends TimeLineBaseActivity implements View.OnClickListener{

    public static boolean isLive = false;
    public static final int IS_FROM_NOTI = 0;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static int iNotiCount = 0;
    public ImageView ivTitleArrow;
    public View butTogglePostFilter;
    public View butAddPost;
    public PagerSlidingFixedTabStrip tsView;
    public Fm_MessageFullImg fm_MessageFullImg;
    public Fm_MessageDetail fm_MessageDetail;
    public Fm_ShopMain fm_ShopMain;
    private FrameLayout flBoardMain;
    public RelativeLayout rlInputComment;
    private AdlibManager mManager;
    private TextView tvCount;
    private TextView tvMsg;
    private ViewGroup vgCustomCrouton;
    private SearchView searchView;

    public enum AddPostType{
        Post, Comment
    }

    public enum FullImageType{
        Gif, Jpg
    }


    public ShopActivity() {
        // Passes the layout, the fragment container id and the full-screen touch mode to the base
        // activity, which swaps fragments into flBoardMain.
        super(R.layout.activity_shop, R.id.flBoardMain, SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    /**
     * Binds views from the layout, some into fields inherited from the base activity. onCreate
     * calls it right after super.onCreate and before showBoardMain.
     */
    public void initViews() {
        tsView = findViewById(R.id.tsView);
        ivTitleArrow = findViewById(R.id.ivTitleArrow);
        vBar = findViewById(R.id.vBar);
        butTogglePostFilter = findViewById(R.id.butTogglePostFilter);
        butAddPost = findViewById(R.id.butAddPost);
        // The add-post button stays hidden on this screen.
        butAddPost.setVisibility(View.GONE);

        flBoardMain = findViewById(R.id.flBoardMain);
        rlInputComment = findViewById(R.id.rlInputComment);
        butInput = rlInputComment.findViewById(R.id.butInput);
        butInput.setOnClickListener(this);
        tvTextLength = rlInputComment.findViewById(R.id.tvTextLength);
        etComment = rlInputComment.findViewById(R.id.etComment);
        // The 200-character cap matches the denominator shown by the counter in onTextChanged.
        etComment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        etComment.setOnClickListener(this);
        etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // isEtCall is set only when the field is tapped in onClick, so the keyboard opens
                // only for focus that comes from a tap. The flag is reset so that later focus
                // gains do not reopen it.
                if (hasFocus && isEtCall) {
                    isEtCall = false;
                    CommonUtil.showKeyboard(ShopActivity.this, etComment);
                }
            }
        });
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field hides the counter and disables the send button.
                if (s.length() == 0) {
                    tvTextLength.setVisibility(View.GONE);
                    butInput.setEnabled(false);
                } else {
                    // The button is enabled together with the counter's transition from hidden to
                    // shown. Typing "a" into an empty field shows the counter and enables sending,
                    // while typing "b" next only updates the counter text.
                    if (tvTextLength.isShown() == false) {
                        tvTextLength.setVisibility(View.VISIBLE);
                        butInput.setEnabled(true);
                    }
                    // With 12 characters typed this renders "12" in blue followed by " / 200" in
                    // grey.
                    String length = String.format("<font color='#33B5E5'>%d</font><font color='#9a9a9a'> / %d</font>", s.length(), 200);
                    tvTextLength.setText(Html.fromHtml(length));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        vFullImageButtons = findViewById(R.id.vsFullImageButtons);
        butSaveImage = vFullImageButtons.findViewById(R.id.butSaveImage);
        butSaveImage.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.mSearch);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setQueryHint(getString(R.string.searchMenu));

        // Both callbacks return false, so the SearchView keeps its default handling for submits
        // and text changes.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * fm_ShopMain is created if it is missing. When its list manager already exists, the tapped
     * position is stored and flagged so the list can scroll back to that position afterwards.
     */
    @Override
    public void showCommentView(int position, MessageDTO messageDTO, boolean refreshHeader) {
        if (fm_ShopMain == null) {
            fm_ShopMain = new Fm_ShopMain();
        }
        if (fm_ShopMain.shopListManager != null) {
            fm_ShopMain.isNeedRestoreListviewPos = true;
            fm_ShopMain.shopListManager.setCurrListViewItemPos(position);
        }

        // One detail fragment is reused, and later calls only reset its position, message and
        // header flag.
        if (fm_MessageDetail == null) {
            fm_MessageDetail = Fm_MessageDetail.newInstance(position, messageDTO, refreshHeader);
        } else {
            fm_MessageDetail.setDefaultValues(position, messageDTO, refreshHeader);
        }

        // If the detail fragment is already showing, it is just re-shown. Otherwise it is swapped
        // in with true, where showBoardMain passes false.
        if (currStepFragment != fm_MessageDetail) {
            replaceFragment(fm_MessageDetail, true);
        } else {
            fm_MessageDetail.show();
        }
    }

    @Override
    public void showFullImageView(BoardActivity.FullImageType type, MessageDTO messageDTO) {
        if (fm_MessageFullImg == null) {
            fm_MessageFullImg = Fm_MessageFullImg.newInstance(type, messageDTO);
        } else {
            fm_MessageFullImg.setDefaultValues(type, messageDTO);
        }
        replaceFragment(fm_MessageFullImg, true);
    }

    /**
     * Hides the bar and tab strip, and turns off sliding-menu touch so that swipes reach the like
     * list.
     */
    @Override
    public void onShowLikeListView() {
        vBar.setVisibility(View.GONE);
        tsView.setVisibility(View.GONE);
        // disable sliding menu touch
        setSlidingTouchMode(SlidingMenu.TOUCHMODE_NONE);
    }

    /**
     * The ad manager must be built before setAdsContainer runs at the end, because that call goes
     * straight to mManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        showBoardMain();
        mManager = new AdlibManager();
        mManager.onCreate(this);
        // Each bindPlatform call maps an ad platform name to the adapter class name that the ad
        // library loads for it.
        AdlibConfig.getInstance().bindPlatform("ADMOB",
                "com.selvara.baekseok_board.ad.SubAdlibAdViewAdmob"); // Admob Adapter
        AdlibConfig.getInstance().bindPlatform("ADAM",
                "com.selvara.atG.ad.SubAdlibAdViewAdam"); // ADAM Adapter
        mManager.setAdlibKey("YOUR_ADLIB_KEY");

        // Obtain the shared Tracker instance.
        Tracker t = AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName("ShopActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

        setAdsContainer(R.id.ads);
    }

    public void setAdsContainer(int rid) {
        mManager.setAdsContainer(rid);
    }

    /**
     * Builds a new main fragment each time and creates the show helper from that fragment's image
     * loader. The list adapter renders its rows through activity.shopshowHelper, so the helper
     * must exist before the list draws.
     */
    private void showBoardMain() {
        fm_ShopMain = new Fm_ShopMain();
        shopshowHelper = new ShopTimelineMessageShowHelper(this,
                fm_ShopMain.imageLoader, handler, fm_ShopMain);
        replaceFragment(fm_ShopMain, false);
    }
    /**
     * The Analytics start and stop reports are paired with onStart and onStop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }



    @Override
    protected void onResume() {
        // The ad manager is told about resume, pause and destroy before the matching super call.
        mManager.onResume(this);
        super.onResume();

    }

    @Override
    protected void onPause() {
        mManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butInput:
                // A comment is sent only when logonCheck passes.
                if (MainUserCtrl.getInstance(getApplicationContext()).logonCheck(this)) {
                    try {
                        // Disabling the button keeps a second tap from posting again while the
                        // thread runs. The keyboard is hidden before the post starts.
                        butInput.setEnabled(false);
                        CommonUtil.hideKeyboard(this, etComment);
                        MessageDTO addMsg = new MessageDTO();
                        addMsg.userIndex = MainUserCtrl.m_UserInfo.userIndex;
                        addMsg.content = etComment.getText().toString();
                        // The comment is attached to the message open in the detail fragment, so
                        // it needs fm_MessageDetail to have been created by showCommentView.
                        addMsg.parentNum = fm_MessageDetail.mMessageDTO.num;
                        addMsg.name = MainUserCtrl.m_UserInfo.name;
                        new AddCommentThread(ShopActivity.this, addMsg, new Runnable() {
                            @Override
                            public void run() {
                                // The reply count is raised locally by one instead of being
                                // reloaded. The header refresh, clear and auto refresh are posted
                                // to handler so they run on its thread.
                                int replyCount = fm_MessageDetail.mMessageDTO.replyCount+1;
                                fm_MessageDetail.replyCountChange(replyCount);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fm_MessageDetail.refreshHeaderView();
                                        fm_MessageDetail.clear();
                                        fm_MessageDetail.startAutoRefresh();
                                    }
                                });
                            }
                        }).start();
                    } catch (Throwable e) {
                        // Any failure while building or starting the post is only printed to
                        // standard output.
                        System.out.println("메세지 입력 실패");
                    }
                }
                break;
            case R.id.etComment:
                // A tap on a field that already has focus clears the focus, then requests it again
                // 100 ms later. onFocusChange then fires anew and, with isEtCall set, reopens the
                // keyboard.
                isEtCall = true;
                if (etComment.isFocused()) {
                    etComment.clearFocus();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ShopActivity.this.etComment.requestFocus();
                        }
                    }, 100);
                } else {
                    etComment.requestFocus();
                }
                break;

            case R.id.butSaveImage:{
                // The null checks are needed because the full-image fragment is only created by
                // showFullImageView.
                if (fm_MessageFullImg != null) fm_MessageFullImg.clickSaveImage();
            }break;

            case R.id.butSetBackground:{
                if (fm_MessageFullImg != null) fm_MessageFullImg.clickSetBackgroud();
            }break;
        }
    }


    /**
     * Does nothing when there is no sliding menu. onShowLikeListView passes TOUCHMODE_NONE to
     * disable touch.
     */
    public void setSlidingTouchMode(int touchMode) {
        if (slidingMenu != null) {
            slidingMenu.setTouchModeAbove(touchMode);
        }
    }

    @Override
    public boolean isMainUserConentClicked(int messageUserIndex) {
        // True when the message's author index equals the logged-in user's index.
        return messageUserIndex == MainUserCtrl.m_UserInfo.userIndex;
    }

    @Override
    public void OnMainUserImageViewClicked(MessageBaseDTO msgDTO) {
        // Both the main-user and the other-user image clicks open the same user page call with
        // true.
        UserPageActivity.startUserPage(ShopActivity.this, msgDTO, true);
    }

    @Override
    public void OnOtherUserImageViewClicked(MessageBaseDTO msgDTO) {
        UserPageActivity.startUserPage(ShopActivity.this, msgDTO, true);
    }

    @Override
    public MoreDialog.RedrawManager getRedrawManager() {
        // Redraws go through the main fragment's list manager, which is null until that fragment
        // creates it.
        return fm_ShopMain.shopListManager;
    }



}
