/*
 * Hosts the board screen: a sliding-menu activity whose frame swaps between the board list
 * fragment, a message detail fragment and a full-size image fragment, with a comment input bar and
 * an ad container. onCreate routes to the splash activity when the app was not started from it,
 * registers with GCM when Google Play services are usable, runs VersionChecker and shows the board
 * list. When the launching intent carries extras, it also opens that message's comments. Later
 * intents either open a message's comments or, for a received reply, show a tappable crouton
 * banner with a running count. Comments typed in the bar are posted by AddCommentThread, whose
 * success callback raises the reply count and reloads the detail view.
 */
package com.selvara.baekseok_board.activity.board;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activities.SplashBaseActivity;
import com.selvara.baekseok_board.activity.board.BoardListManager.PostFilter;
import com.selvara.baekseok_board.activity.home.AppController;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.activity.userpage.UserPageActivity;
import com.selvara.baekseok_board.base.TimeLineBaseActivity;
import com.selvara.baekseok_board.db.MessageBaseDTO;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.gcm.GCMRegisterHelper;
import com.selvara.baekseok_board.gcm.noti.BoardCommentNotiCtrl;
import com.selvara.baekseok_board.utils.CommonUtil;
import com.selvara.baekseok_board.utils.ViewUtil;
import com.selvara.baekseok_board.versionChecker.VersionChecker;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

public class BoardActivity extends TimeLineBaseActivity implements View.OnClickListener {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * True between onResume and onPause; being static, it reflects whichever BoardActivity
     * instance was last resumed or paused.
     */
    public static boolean isLive = false;

    public static final int BOARD_ACTIVITY = 100;

    public ImageView ivTitleArrow;

    public View butAddPost, butTogglePostFilter;
    private FrameLayout flBoardMain;
    public RelativeLayout rlInputComment;
    public PagerSlidingFixedTabStrip tsView;


    public Fm_BoardMain fm_BoardMain;


    public Fm_MessageDetail fm_MessageDetail;
    public Fm_MessageFullImg fm_MessageFullImg;


    private AdlibManager mManager;

    public boolean isRefreshPost = false;

    public BoardActivity() {
        super(R.layout.activity_board, R.id.flBoardMain, SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    //////////////////////////////////////////////
    // 화면 띄우기
    //////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the app was not started from the splash screen, the splash activity is launched
        // with this class under "StartActivity" and the original extras copied over; creation here
        // continues either way.
        if (!SplashBaseActivity.isAppFromSplash){
            Intent intent = new Intent(getApplicationContext(), SplashBaseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("StartActivity", BoardActivity.class);
            if(getIntent() != null && getIntent().getExtras() != null)
                intent.putExtras(getIntent().getExtras());
            startActivity(intent);
        }

        super.onCreate(savedInstanceState);
        checkAppSetting();
        initViews();

        showBoardMain();

        // Any extras on the launching intent open the carried message in the comment view at list
        // position 0, with firstFragment pointed at the board list fragment beforehand.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            MessageDTO messageDTO = bundle.getParcelable("MessageDTO");
            boolean refreshHeader = bundle.getBoolean("refreshHeader");

            firstFragment = fm_BoardMain;
            showCommentView(0, messageDTO, refreshHeader);
        }

        // Clears notification id 1100, but only once BoardCommentNotiCtrl has created its
        // notification manager.
        if(BoardCommentNotiCtrl.nm != null)
            BoardCommentNotiCtrl.nm.cancel(1100);

        // The ad manager is forwarded onResume, onPause and onDestroy, so it has to exist before
        // any of those run.
        mManager = new AdlibManager();
        mManager.onCreate(this);
        // Binds each ad platform name to the class name of the view that renders it.
        AdlibConfig.getInstance().bindPlatform("ADMOB", "com.selvara.baekseok_board.ad.SubAdlibAdViewAdmob");
        AdlibConfig.getInstance().bindPlatform("ADAM", "com.selvara.baekseok_board.ad.SubAdlibAdViewAdam");
        mManager.setAdlibKey("YOUR_ADLIB_KEY");


        // Reports a screen view to Google Analytics under the activity's simple class name.
        Tracker t = AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName(BoardActivity.class.getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());

        setAdsContainer(R.id.ads);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Start the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    public void setAdsContainer(int rid) {
        mManager.setAdsContainer(rid);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(intent.getExtras() != null){
            MessageDTO dto = (MessageDTO)intent.getExtras().get("MessageDTO");
            boolean refreshHeader = intent.getExtras().getBoolean("refreshHeader", false);
            if(dto != null){
                boolean seeReceiveMsg = intent.getBooleanExtra("seeReceiveMsg", false);
                MessageDTO receiveMsg = (MessageDTO)intent.getExtras().get("receiveMsg");
                if(seeReceiveMsg && receiveMsg != null){
                    showCroutonMsg(dto, receiveMsg);
                }else {
                    showCommentView(0, dto, refreshHeader);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // The ad manager is resumed before the base class, and in onPause it is paused after
        // isLive is cleared but before the base class.
        mManager.onResume(this);
        super.onResume();
        isLive = true;
        if(fm_BoardMain != null){
            fm_BoardMain.loginCheckThenAddMyPostTab();
        }
    }

    @Override
    protected void onPause() {
        isLive = false;
        mManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        mManager.onDestroy(this);
        Crouton.cancelAllCroutons();
        super.onDestroy();
    }

    /**
     * Creates a fresh board fragment and the TimelineMessageShowHelper that BoardListAdapter uses
     * to draw rows. The helper takes the fragment's imageLoader, so it must be built after the
     * fragment instance.
     */
    private void showBoardMain(){
        fm_BoardMain = new Fm_BoardMain();

        showHelper = new TimelineMessageShowHelper(this, fm_BoardMain.imageLoader, handler, fm_BoardMain);
        replaceFragment(fm_BoardMain, false);
    }

    /**
     * Reuses the existing board fragment when there is one and only switches its post filter.
     */
    private void showBoardMain(PostFilter pf){
        if(fm_BoardMain == null) showBoardMain();
        fm_BoardMain.setCurrPostFilter(pf);
    }

    private void checkAppSetting(){
        // GCM 관련, 모두 성공해야 가능
        // 1. 구글가 있는 단말인지 확인. 그리고, 필요한 설정에 대하여 리턴.
        if(checkPlayServices()){
            // 2. 인증확인. 구글 GCM 서버에 등록.
            GCMRegisterHelper.getInstance().registe(getApplicationContext());
        }

        // 버전 확인
        new VersionChecker(this).check();
    }

    /**
     * Returns true only when Google Play services report SUCCESS. A user-recoverable error shows
     * the Play services dialog with PLAY_SERVICES_RESOLUTION_REQUEST; any other error finishes the
     * activity. Both failure paths return false, so checkAppSetting skips GCM registration.
     */
    private boolean checkPlayServices() {
        boolean result = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                System.out.println(" 구글 서비스 등록 실패 : This device is not supported.");
                finish();
            }
            result = false;
        }
        return result;
    }


    /**
     * Number of replies bannered since the last banner tap; static, so it outlives an instance,
     * and reset to 0 only by that tap.
     */
    public static int iNotiCount = 0;
    private ViewGroup vgCustomCrouton;
    private TextView tvMsg, tvCount;

    /**
     * Shows a long-duration banner over flBoardMain with the reply's sender name in blue, the
     * reply content passed through ViewUtil.removeGarbegeBubbleWord, and a +N counter. The banner
     * view is inflated once and reused. Any banner already showing is cleared first, so new
     * replies replace each other while the counter keeps rising: three replies without a tap show
     * +3.
     */
    private void showCroutonMsg(final MessageDTO parentMsg, final MessageDTO receiveMsg) {
        Crouton.clearCroutonsForActivity(this);

        if (vgCustomCrouton == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vgCustomCrouton = (ViewGroup) inflater.inflate(R.layout.layout_toast_for_current, null);
            tvMsg = vgCustomCrouton.findViewById(R.id.tvMsg);
            tvCount = vgCustomCrouton.findViewById(R.id.tvCount);
        }

        iNotiCount++;

        String text = "<font color='#33B5E5'>" + receiveMsg.name + "</font>    " + ViewUtil.removeGarbegeBubbleWord(this, receiveMsg.content);
        tvMsg.setText(Html.fromHtml(text));
        tvCount.setText("+" + iNotiCount);

        Crouton crouton = Crouton.make(this, vgCustomCrouton, flBoardMain);
        crouton.setConfiguration(new Configuration.Builder()
                .setDuration(Configuration.DURATION_LONG).build());
        // A tap resets the counter and opens the parent message's comments, not the reply itself.
        vgCustomCrouton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iNotiCount = 0;
                showCommentView(0, parentMsg, false);
                Crouton.clearCroutonsForActivity(BoardActivity.this);
            }
        });
        crouton.show();
    }


    //////////////////////////////////////////////
    // 최초 1회 UI 초기화용
    //////////////////////////////////////////////
    public void initViews() {
        tsView = findViewById(R.id.tsView);
        ivTitleArrow = findViewById(R.id.ivTitleArrow);

        vBar = findViewById(R.id.vBar);
        butAddPost = findViewById(R.id.butAddPost);
        butTogglePostFilter = findViewById(R.id.butTogglePostFilter);
        flBoardMain = findViewById(R.id.flBoardMain);
        rlInputComment = findViewById(R.id.rlInputComment);

        //comment 입력창 초기화
        butInput = rlInputComment.findViewById(R.id.butInput);
        butInput.setOnClickListener(this);

        tvTextLength = rlInputComment.findViewById(R.id.tvTextLength);

        etComment = rlInputComment.findViewById(R.id.etComment);
        // Caps a comment at 200 characters; the counter text in onTextChanged uses the same 200 as
        // its maximum.
        etComment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        etComment.setOnClickListener(this);
        // Focus opens the keyboard only after a click has set isEtCall; the flag is consumed here,
        // so later focus gains without a click leave the keyboard alone.
        etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && isEtCall) {
                    isEtCall = false;

                    CommonUtil.showKeyboard(BoardActivity.this, etComment);
                }
            }
        });

        etComment.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // An empty box hides the counter and disables send. The send button is enabled only on
            // the change that makes the counter visible; while the counter stays visible, the
            // button's state is left as it is. For 37 characters the counter reads 37 / 200, with
            // the count in blue.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    tvTextLength.setVisibility(View.GONE);
                    butInput.setEnabled(false);
                } else {
                    if (tvTextLength.isShown() == false) {
                        tvTextLength.setVisibility(View.VISIBLE);
                        butInput.setEnabled(true);
                    }

                    String lengthText = String.format("<font color='#33B5E5'>%d</font><font color='#9a9a9a'> / %d</font>", s.length(), 200);
                    tvTextLength.setText(Html.fromHtml(lengthText));
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });


        //full화면 저장 버튼 초기화
        vFullImageButtons = findViewById(R.id.vsFullImageButtons);
        butSaveImage = vFullImageButtons.findViewById(R.id.butSaveImage);
        butSaveImage.setOnClickListener(this);
    }


    //////////////////////////////////////////////
    // 화면 전환 관련
    //////////////////////////////////////////////
    @Override
    public void showCommentView(int position, MessageDTO messageDTO, boolean refreshHeader) {
        if (fm_BoardMain == null) fm_BoardMain = new Fm_BoardMain();
        if (fm_BoardMain.boardListManager != null) {
            fm_BoardMain.isNeedRestoreListviewPos = true;
            fm_BoardMain.boardListManager.setCurrListViewItemPos(position);
        }

        if (fm_MessageDetail == null)
            fm_MessageDetail = Fm_MessageDetail.newInstance(position, messageDTO, refreshHeader);
        else
            fm_MessageDetail.setDefaultValues(position, messageDTO, refreshHeader);

        if (currStepFragment != fm_MessageDetail) {
            replaceFragment(fm_MessageDetail, true);
        } else {
            fm_MessageDetail.show();
        }
    }


    // MessageFullImg 전환을 호출하고 보여줍니다.
    public enum FullImageType {Gif, Jpg};

    /**
     * Same create-once, refill-later pattern as showCommentView, but the image fragment is always
     * passed to replaceFragment.
     */
    @Override
    public void showFullImageView(FullImageType type, MessageDTO dto) {
        if (fm_MessageFullImg == null) fm_MessageFullImg = Fm_MessageFullImg.newInstance(type, dto);
        else fm_MessageFullImg.setDefaultValues(type, dto);
        replaceFragment(fm_MessageFullImg, true);
    }


    //////////////////////////////////////////////
    // Override 관련
    //////////////////////////////////////////////
    // 선호도 리스트를 보여줄 때 상단 타이틀 등 숨기고 슬라이드 뜨지 않게 ..
    @Override
    public void onShowLikeListView() {
        vBar.setVisibility(View.GONE);
        tsView.setVisibility(View.GONE);
        setSlidingTouchMode(SlidingMenu.TOUCHMODE_NONE);
    }

    public static final int IS_FROM_NOTI = 0;
    public enum AddPostType {Post, Comment}

    /**
     * Dispatches clicks from the send button, the comment box and the full-image buttons by view
     * id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.butInput) {
            // Sending requires logonCheck to pass. The button is disabled first, so a second tap
            // cannot start another thread while this one runs. AddCommentThread re-enables it on
            // "fail"; on success the emptied text makes the text watcher keep it disabled.
            if (MainUserCtrl.getInstance(getApplicationContext()).logonCheck(this)) {
                try {
                    butInput.setEnabled(false);
                    CommonUtil.hideKeyboard(this, etComment);

                    MessageDTO addMsg = new MessageDTO();
                    addMsg.userIndex = MainUserCtrl.m_UserInfo.userIndex;
                    addMsg.content = etComment.getText().toString();
                    // The comment is attached to the message open in the detail fragment, so this
                    // path requires fm_MessageDetail to have been created by showCommentView.
                    addMsg.parentNum = fm_MessageDetail.mMessageDTO.num;
                    addMsg.name = MainUserCtrl.m_UserInfo.name;
                    new AddCommentThread(this, addMsg, new Runnable() {
                        public void run() {
                            // Runs on the handler thread after the comment was accepted. The count
                            // is raised locally by one, so 4 replies become 5, without reading it
                            // back from the server. Then the header is redrawn, the list cleared
                            // and auto refresh started.
                            int replyCount = fm_MessageDetail.mMessageDTO.replyCount + 1;
                            fm_MessageDetail.replyCountChange(replyCount);

                            handler.post(new Runnable() {
                                public void run() {
                                    fm_MessageDetail.refreshHeaderView();

                                    fm_MessageDetail.clear();
                                    fm_MessageDetail.startAutoRefresh();
                                }
                            });
                        }
                    }).start();
                } catch (Throwable e) {
                    System.out.println("메세지 입력 실패");
                }
            }
        } else if (id == R.id.etComment) {
            // A tap on a box that already has focus would bring no new focus gain, so focus is
            // dropped and requested again 100 ms later. With isEtCall set, that gain opens the
            // keyboard.
            isEtCall = true;
            if (etComment.isFocused()) {
                etComment.clearFocus();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etComment.requestFocus();
                    }
                }, 100);
            } else {
                etComment.requestFocus();
            }
        } else if (id == R.id.butSaveImage) {
            if (fm_MessageFullImg != null) fm_MessageFullImg.clickSaveImage();
        } else if (id == R.id.butSetBackground) {
            if (fm_MessageFullImg != null) fm_MessageFullImg.clickSetBackgroud();
        }
    }

    /**
     * Does nothing when the base class holds no sliding menu.
     */
    public void setSlidingTouchMode(int touchMode){
        if(slidingMenu != null) slidingMenu.setTouchModeAbove(touchMode);
    }

    /**
     * The board list manager is the redraw target for MoreDialog; fm_BoardMain is set in onCreate,
     * before any dialog can ask.
     */
    @Override
    public MoreDialog.RedrawManager getRedrawManager() {
        return fm_BoardMain.boardListManager;
    }

    /**
     * Compares against the logged-in user's index, so MainUserCtrl.m_UserInfo must be set.
     */
    @Override
    public boolean isMainUserConentClicked(int messageUserIndex) {
        return messageUserIndex == MainUserCtrl.m_UserInfo.userIndex;
    }

    /**
     * Both this and OnOtherUserImageViewClicked open the same user page for the message's author.
     */
    @Override
    public void OnMainUserImageViewClicked(MessageBaseDTO dto) {
        UserPageActivity.startUserPage(this, dto, true);
    }

    @Override
    public void OnOtherUserImageViewClicked(MessageBaseDTO dto) {
        UserPageActivity.startUserPage(this, dto, true);
    }

}
