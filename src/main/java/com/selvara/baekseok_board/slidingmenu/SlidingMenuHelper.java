/*
 * Builds a two-sided sliding menu and attaches it to each screen, shared process-wide as a lazily
 * created singleton. The left side is a navigation list headed by a cover-art image and a user
 * profile block. The right side is a news panel with a title bar, delete-mode controls and two
 * news lists (Alarm and Whisper). Each activity gets its own ActivityDependBundle in a map keyed
 * by the activity, and currADB points at the bundle of the activity last created or resumed. Most
 * methods go through currADB, so onCreate (or refreshView) must run before onResume,
 * initSlidingButton or the toolbar getters, while the inflated view fields are shared and replaced
 * by every addSlidingMenu call.
 */
package com.selvara.baekseok_board.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.baekseokinfo.InfoListActivity;
import com.selvara.baekseok_board.activity.login.LoginActivity;
import com.selvara.baekseok_board.activity.login.LoginState;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.activity.setting.SettingActivity;
import com.selvara.baekseok_board.activity.userpage.UserPageActivity;
import com.selvara.baekseok_board.dialog.Fm_Dlg_SelectImage;
import com.selvara.baekseok_board.fileuploader.FileUploadHelper;
import com.selvara.baekseok_board.fileuploader.FileUploader;
import com.selvara.baekseok_board.sharedMethod.AUIL_Options;
import com.selvara.baekseok_board.utils.CommonUtil;
import com.selvara.baekseok_board.utils.LocalUtil;
import com.selvara.baekseok_board.utils.LocalValues;
import com.selvara.baekseok_board.utils.widget.NDSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SlidingMenuHelper {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a half-built instance.
     */
    private static volatile SlidingMenuHelper _instance = null;
    /**
     * Set by addSlidingMenu to the activity being set up, so it always holds the latest activity;
     * initForWhisperBundle uses it for the login check.
     */
    private android.content.Context context;

    /**
     * Per-activity state: the two news-list bundles, which of them is shown, which one a refresh
     * targets, and the toolbar views bound by initSlidingButton and setTvNewsList.
     */
    static class ActivityDependBundle {
        NewsListBundle bundleAlarm = new NewsListBundle();
        NewsListBundle bundleWhisper = new NewsListBundle();
        /**
         * Chooses what getCurrBundle returns; setNewsTypeSelected changes it.
         */
        NewsType currNewsType = NewsType.Alarm;
        /**
         * Written by refreshView on every call to record which list the refresh is for.
         */
        NewsType refreshNewsType = NewsType.Alarm;
        FrameLayout butNewsList;
        FrameLayout butShowGnb;


        TextView tvNewsList;
        View butAlarmList;
        View butWhisperList;
        /**
         * True until the activity's first onResume, which then keeps currADB as onCreate set it
         * instead of looking the bundle up again.
         */
        boolean isFirst = true;
    }

    /**
     * Selects one of the two NewsListBundle instances in an ActivityDependBundle.
     */
    public enum NewsType {
        Alarm,
        Whisper
    }



    /**
     * Shown only in delete mode and reset to unselected each time delete mode is entered.
     */
    private View butSelectAllForDelete;
    /**
     * Title-bar views swapped between the default and delete-mode layouts by
     * setTitleViewChangeForDeleteMode.
     */
    private View flTitleDefault, flTitleDeleteMode, butDeleteCancel, butDeleteConfirm, llNewsType;

    /**
     * State of one news list: its adapter and pull-to-refresh list, a paging cursor that
     * getNewsList advances by iAlarmDisplaySize per fetch, and an end flag set once a fetch comes
     * back empty.
     */
    static class NewsListBundle {
        NewsType newsType;

        AdapNewsList_v2 adapter;
        com.handmark.pulltorefresh.library.PullToRefreshListView listView;

        boolean isEmpty = true;
        boolean isAutoRefreshing = false;
        TextView tvNewsArrived;
        TextView tvNewsCount;
        int iNewsCount = 0;
        /**
         * Offset of the next page to fetch: 0, then 20, then 40, and so on.
         */
        int iStartPos = 0;

        boolean isNeedRefresh = false;
        /**
         * Set by getNewsList when a fetched page holds no items.
         */
        boolean isEndOfList = false;
    }

    /**
     * Universal Image Loader singleton used for both the profile picture and the cover art.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    private boolean isInitPushedAlarmSp = false;
    private ListView lvGnb;
    private NDSpinner spPushedAlarmMore;
    private View vPushedAlarmRoot;


    private View vUserProfileLoginFailed,vUserProfileLogined,vUserProfileLogouted;
    private ImageView ivUserPf, ivRetryLoginArrow;
    private ProgressBar pbRetryLogin;
    private TextView tvUserNick,tvLogin;

    /**
     * Page size for news paging; three getNewsList calls leave iStartPos at 60.
     */
    public static final int iAlarmDisplaySize = 20;
    /**
     * Navigation item of the screen now shown, set by setSelectListView; a tap on this same item
     * in the menu is ignored.
     */
    private GnbItem currentGnb = GnbItem.Board;

    private ImageView ivCoverArt;
    private FileUploadHelper fileUploadHelper;
    /**
     * Fallback drawable for the cover art when no image path is stored or the stored file is
     * rejected.
     */
    private int defaultMainImg = LocalValues.getDrawID(LocalValues.DrawID.CHARACTER_IMG);

    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two threads that both passed the first check from each creating one.
     */
    public static SlidingMenuHelper getInstance() {
        if (_instance == null) {
            synchronized (SlidingMenuHelper.class) {
                if (_instance == null) {
                    _instance = new SlidingMenuHelper();
                }
            }
        }
        return _instance;
    }

    /**
     * The order matters: the upload helper must exist before the profile header's tap handler uses
     * it, and both menu sides must be inflated before initSlidingMenu hands lvGnb and
     * vPushedAlarmRoot to the SlidingMenu. initNewsAlarmListView reads currADB, so setCurrADB must
     * already have run for this activity.
     */
    public SlidingMenu addSlidingMenu(FragmentActivity activity,int touchMode) {
        this.context = activity;
        SlidingMenu slidingMenu = new SlidingMenu(activity);
        fileUploadHelper = new FileUploadHelper(activity, FileUploader.UploadImgType.UserProfile);
        initGnbListView(activity, slidingMenu);
        initNewsAlarmListView(activity, slidingMenu);
        initSlidingMenu(activity,touchMode, slidingMenu);

        return slidingMenu;
    }

    /**
     * Synchronized; makes sure the activity has a bundle and a menu, then stores the requested
     * news type on it. When isReload is false, work is posted through handler so it runs later on
     * the handler's looper rather than inside this call.
     */
    public synchronized void refreshView(FragmentActivity activity, boolean isReload, NewsType newsType) {
        if (currADB == null) { // no bundle yet for this activity: create it and build the menu
            setCurrADB(activity);
            addSlidingMenu(activity, currTouchMode);
        }
        currADB.refreshNewsType = newsType;
        if (isReload == false) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });

        }
    }

    /**
     * LEFT_RIGHT mode gives two menus: lvGnb becomes the left (main) menu and vPushedAlarmRoot the
     * right (secondary) one. SLIDING_CONTENT makes the activity content slide aside instead of the
     * whole window.
     */
    private void initSlidingMenu(FragmentActivity activity, int touchMode, SlidingMenu slidingMenu) {
        slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        slidingMenu.setTouchModeAbove(touchMode);

        // Shadows are set only on API 11 and above; older devices get the menu without them.
        if (Build.VERSION.SDK_INT >= 11){
            slidingMenu.setSecondaryShadowDrawable(R.color.showdowSlidingMenu);
            slidingMenu.setShadowWidthRes(R.dimen.sliding_menu_showdow);
            slidingMenu.setShadowDrawable(R.color.showdowSlidingMenu);
        }

        slidingMenu.setBehindWidthRes(R.dimen.sliding_behind_width);
        // Fade of the menu behind the content as it opens, on a 0 (none) to 1 (full) scale.
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);

        slidingMenu.setMenu(lvGnb);
        slidingMenu.setSecondaryMenu(vPushedAlarmRoot);
        // Runs whenever the right panel opens; it reads the bundle for the shown news type and
        // returns early if that bundle has no adapter yet.
        slidingMenu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                final NewsListBundle bundle = getCurrBundle();
                if(bundle == null || bundle.adapter==null) return;
            }
        });

    }

    /**
     * Inflates the right panel with no parent view, so the SlidingMenu becomes its parent once
     * setSecondaryMenu adds it. It wires the delete-mode cancel and confirm buttons, then sets up
     * both news bundles of the current activity.
     */
    private void initNewsAlarmListView(final FragmentActivity activity, final SlidingMenu slidingMenu) {
        android.view.LayoutInflater inflater = activity.getLayoutInflater();
        vPushedAlarmRoot = inflater.inflate(R.layout.layout_pushed_alarm, null);

        spPushedAlarmMore = vPushedAlarmRoot.findViewById(R.id.spPushedAlarmMore);

        new OnNewsTypeClickListener();
        flTitleDefault = vPushedAlarmRoot.findViewById(R.id.flTitleDefault);
        flTitleDeleteMode = vPushedAlarmRoot.findViewById(R.id.flTitleDeleteMode);

        butDeleteCancel = vPushedAlarmRoot.findViewById(R.id.butDeleteCancel);
        butDeleteCancel.setOnClickListener(new android.view.View.OnClickListener() { @Override public void onClick(android.view.View v) {setTitleViewChangeForDeleteMode(false);}});
        butDeleteConfirm = vPushedAlarmRoot.findViewById(R.id.butDeleteConfirm);
        butDeleteConfirm.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v)  {
                final NewsListBundle bundle = getCurrBundle();
                // Leaving delete mode first puts pull-to-refresh back on the list before the
                // refresh is asked for.
                setTitleViewChangeForDeleteMode(false);
                // Asks for a reload of the list whose type the current bundle carries; isReload is
                // true, so no task is posted.
                refreshView(activity,true,bundle.newsType);
            }
        });

        isInitPushedAlarmSp = false;

        // Each of these stamps its NewsType on the matching bundle of currADB.
        initForWhisperBundle(activity, slidingMenu);
        initForPushedAlarmBundle(activity, slidingMenu);
    }

    /**
     * In delete mode the default title and type switch are hidden, the delete bar and select-all
     * button are shown with select-all cleared, and pull-to-refresh is turned off on the shown
     * list so dragging while picking items does not refresh it. Leaving delete mode reverses this
     * and restores PULL_FROM_START. Both branches act on getCurrBundle, so they affect only the
     * list of currNewsType.
     */
    private void setTitleViewChangeForDeleteMode(boolean isDeleteMode) {
        if(isDeleteMode) {
            flTitleDefault.setVisibility(View.GONE);
            llNewsType.setVisibility(View.GONE);
            flTitleDeleteMode.setVisibility(View.VISIBLE);
            butSelectAllForDelete.setVisibility(View.VISIBLE);
            isAllSelected = false;
            butSelectAllForDelete.setSelected(false);
            final NewsListBundle bundle = getCurrBundle();
            bundle.listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
        } else {
            flTitleDefault.setVisibility(View.VISIBLE);
            llNewsType.setVisibility(View.VISIBLE);
            flTitleDeleteMode.setVisibility(View.GONE);
            butSelectAllForDelete.setVisibility(View.GONE);
            final NewsListBundle bundle = getCurrBundle();
            bundle.listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
        }


        final NewsListBundle bundle = getCurrBundle();
    }

    private void initForWhisperBundle(FragmentActivity activity, SlidingMenu slidingMenu) {
        final NewsListBundle bundle = currADB.bundleWhisper;
        bundle.newsType = NewsType.Whisper;

        // Login is checked through MainUserCtrl with the context field, which holds the activity
        // last passed to addSlidingMenu.
        if (MainUserCtrl.getInstance(context).isLogon()) {
        }
    }

    private void initForPushedAlarmBundle(FragmentActivity activity, SlidingMenu slidingMenu) {
        final NewsListBundle bundle = currADB.bundleAlarm;
        bundle.newsType = NewsType.Alarm;
        if (bundle.adapter == null) {
        }


    }

    /**
     * Inflates the navigation ListView and adds the cover-art header, then the profile header,
     * before setting the adapter. setSelectListView offsets its row positions by this header count
     * (two here).
     */
    private void initGnbListView(final FragmentActivity activity,final SlidingMenu slidingMenu) {
        final android.view.LayoutInflater inflater = activity.getLayoutInflater();
        lvGnb = (ListView) inflater.inflate(R.layout.layout_gnb,null);
        View vCoverArt = inflater.inflate(R.layout.listitem_gnb_cover_art,null);
        initCoverArtView(activity,vCoverArt);
        View vUserProfile = initUserProfile(activity, inflater, slidingMenu);

        lvGnb.addHeaderView(vCoverArt);
        lvGnb.addHeaderView(vUserProfile);
        lvGnb.setAdapter(new AdapGNB(activity));
        lvGnb.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // Positions count the headers; a header added without data returns null here, so
                // taps on the cover art or profile rows end at the next check.
                GnbItem gnb = (GnbItem) lvGnb.getItemAtPosition(position);
                if (gnb == null) return;
                if (currentGnb == null) return;
                if ( currentGnb == gnb) return;
                Class<?> cls = null;
                // ContactUs only sends an email and leaves cls null, so the menu stays as it is
                // and the current screen is not finished; any item not listed here does nothing.
                switch (gnb) {
                    case Board:
                        cls = com.selvara.baekseok_board.activity.board.BoardActivity.class;
                        break;
                    case ShopList:
                        cls = com.selvara.baekseok_board.activity.shopinfo.ShopActivity.class;
                        break;
                    case InfoList:
                        cls = InfoListActivity.class;
                        break;
                    case Setting:
                        cls = SettingActivity.class;
                        break;
                    case ContactUs:
                        CommonUtil.sendEmail(activity);
                        break;

                }
                if (cls != null) {
                    // The menu is closed first if it is open; startActivity then finishes this
                    // activity.
                    if (slidingMenu.isMenuShowing()) {
                        slidingMenu.showContent();
                    }
                    startActivity(activity,cls);
                }
            }
        });
    }


    /**
     * Pages through the news of the bundle's type: the current cursor is read, then iStartPos
     * moves forward by one page. For example, a first call moves it from 0 to 20. When a page
     * comes back empty, isEndOfList is set.
     */
    private ArrayList<Object> getNewsList(Context context, NewsListBundle bundle) {

        ArrayList<Object> result = null;


        switch (bundle.newsType) {
            case Alarm:
            {
                int iStartPos = bundle.iStartPos;
                bundle.iStartPos += iAlarmDisplaySize;
                if (result.size() == 0) bundle.isEndOfList = true;
                break;
            }
            case Whisper:
            {
                int iStartPos = bundle.iStartPos;
                bundle.iStartPos += iAlarmDisplaySize;
                if (result.size() == 0) bundle.isEndOfList = true;
                break;
            }
        }


        return result;
    }


    /**
     * Builds three mutually exclusive profile panels (login failed, logged in, logged out);
     * refreshUserProfile decides which one is visible, and each panel gets its own tap action.
     */
    private android.view.View initUserProfile(final FragmentActivity activity, android.view.LayoutInflater inflater, final SlidingMenu slidingMenu) {
        //유저 프로필부분 꾸미기
        android.view.View v = inflater.inflate(R.layout.listitem_gnb_user_profile , null);
        ivRetryLoginArrow = v.findViewById(R.id.ivRetryLoginArrow);
        pbRetryLogin = v.findViewById(R.id.pbRetryLogin);

        vUserProfileLoginFailed = v.findViewById(R.id.rlLoginFailed);
        vUserProfileLogined = v.findViewById(R.id.rlLogined);
        vUserProfileLogouted = v.findViewById(R.id.rlLogouted);

        ivUserPf = v.findViewById(R.id.ivUserPf);
        tvUserNick = v.findViewById(R.id.tvUserNick);
        tvLogin = v.findViewById(R.id.tvLogin);

        vUserProfileLogined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The user page gets the signed-in user's index, image URL and name from
                    // MainUserCtrl.m_UserInfo.
                    Intent intent = new Intent(activity, UserPageActivity.class);
                    intent.putExtra("userIndex", MainUserCtrl.m_UserInfo.userIndex);
                    intent.putExtra("userPfImgUrl", MainUserCtrl.m_UserInfo.imgUrl);
                    intent.putExtra("name", MainUserCtrl.m_UserInfo.name);
                    activity.startActivity(intent);
            }
        });
        ivUserPf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                        // The listener is set on each tap, before showDialog opens the picker.
                        fileUploadHelper.setListener(new FileUploader.FileUploaderListener() {
                            @Override
                            public void OnFailed() {
                            }

                            @Override
                            public void OnCompleted(int imageIndex, String url, boolean hasFrame) {
                                // After a successful upload, the new URL is saved to the user
                                // info, then its medium-size path is shown as a circle.
                                MainUserCtrl.UserInfoUpdate(activity, "imgUrl", url);
                                String pfUrl = LocalUtil.getFullProfileImgPath(url, LocalUtil.Size.Medium);
                                imageLoader.displayImage(pfUrl, ivUserPf, AUIL_Options.getUserProfileCircleOptions());
                            }

                            @Override
                            public void OnOverSize() {
                            }
                        });
                        fileUploadHelper.showDialog(activity, true, new int[]{1, 1});

            }
        });

        vUserProfileLoginFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A spinner replaces the arrow while login is retried; refreshUserProfile hides
                // the spinner again on any state.
                pbRetryLogin.setVisibility(View.VISIBLE);
                ivRetryLoginArrow.setVisibility(View.GONE);
                MainUserCtrl.getInstance(activity).retryLogin(activity);
            }
        });

        vUserProfileLogouted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LoginActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, a LoginActivity already in the task is brought
                // forward with the screens above it closed, instead of a new one being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            }
        });

        return v;
    }

    /**
     * Does nothing until initUserProfile has created the panels. It shows exactly one panel by
     * MainUserCtrl.mLoginState. LOGINED fills in the name and picture, and FAILED shows the retry
     * arrow. Any other state shows the logged-out panel: during LOGING it cannot be tapped and
     * shows the in-progress text at 18sp, otherwise it shows the login text at 25sp.
     */
    public void refreshUserProfile() {

        if (vUserProfileLogined != null && vUserProfileLogouted != null && vUserProfileLoginFailed != null) {

            // Hidden for every state, so a retry that ended either way clears the spinner.
            if (pbRetryLogin != null) pbRetryLogin.setVisibility(View.GONE);
            if (MainUserCtrl.mLoginState == LoginState.LOGINED) {

                vUserProfileLogined.setVisibility(View.VISIBLE);
                vUserProfileLogouted.setVisibility(View.GONE);
                vUserProfileLoginFailed.setVisibility(View.GONE);

                if (tvUserNick != null)
                    tvUserNick.setText(MainUserCtrl.m_UserInfo.name);

                if (ivUserPf != null) {
                    String url = LocalUtil.getFullProfileImgPath(MainUserCtrl.m_UserInfo.imgUrl,LocalUtil.Size.Medium);
                    imageLoader.displayImage(url, ivUserPf, AUIL_Options.getUserProfileCircleOptions());
                }

            } else if (MainUserCtrl.mLoginState == LoginState.FAILED) {
                vUserProfileLogined.setVisibility(View.GONE);
                vUserProfileLogouted.setVisibility(View.GONE);
                vUserProfileLoginFailed.setVisibility(View.VISIBLE);
                if (ivRetryLoginArrow != null) ivRetryLoginArrow.setVisibility(View.VISIBLE);
            } else {
                vUserProfileLogined.setVisibility(View.GONE);
            vUserProfileLogouted.setVisibility(View.VISIBLE);
                vUserProfileLoginFailed.setVisibility(View.GONE);

                if (tvLogin != null) {

                    if (MainUserCtrl.mLoginState == LoginState.LOGING) {
                        vUserProfileLogouted.setClickable(false);
                        tvLogin.setText(R.string.loging);
                        tvLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    }
                    else {
                        vUserProfileLogouted.setClickable(true);
                        tvLogin.setText(R.string.login);
                        tvLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                    }
                }
            }

        }

    }
    /**
     * Reloads only the picture, from the current user info, without checking login state.
     */
    public void refreshUserProfileImage(){
        if (ivUserPf != null) {
            String url = LocalUtil.getFullProfileImgPath(MainUserCtrl.m_UserInfo.imgUrl,LocalUtil.Size.Medium);
            imageLoader.displayImage(url, ivUserPf, AUIL_Options.getUserProfileCircleOptions());
        }
    }

    /**
     * Loads the stored cover art at once. A tap opens the image menu; choosing the original-image
     * entry stores the "empty" marker and reloads, which brings back the default drawable.
     */
    private void initCoverArtView(final FragmentActivity activity, android.view.View v) {
        ivCoverArt = v.findViewById(R.id.ivCoverArt);

        refreshCoverArtImage(activity);
        ivCoverArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                Fm_Dlg_SelectImage.showDefaultDlg(activity, new Fm_Dlg_SelectImage.AddedMenuListener() {
                    @Override
                    public void onCall(int strId) {

                        if (strId == R.string.originalImg) {
                            CommonUtil.setSharedPreferences(activity,"Pref_StarImg","StarImg_Main","empty");
                            refreshCoverArtImage(activity);
                        }
                    }
                });

            }
        });

    }

    public void refreshCoverArtImage(FragmentActivity activity){
        try {
            String path = (String) CommonUtil.getSharedPreferences(activity, "Pref_StarImg", "StarImg_Main", "empty");
            if (path.equals("empty")) {
                ivCoverArt.setImageResource(defaultMainImg);
            } else {
                File coverArt = new File(path);
                if (coverArt.exists() && coverArt.length() > 500) {
                    imageLoader.displayImage("file://" + path, ivCoverArt);
                } else
                    ivCoverArt.setImageResource(defaultMainImg);
            }
        } catch (Throwable th) {System.out.println("refreshCoverArtImage \ufffd\uba2e\uc72d : " + th);}
    }


    /**
     * Returns the helper created by the latest addSlidingMenu call.
     */
    public FileUploadHelper getFileUploaderHelper() {
        return fileUploadHelper;
    }

    /**
     * One bundle per live activity; entries are added by setCurrADB and removed only by onDestroy.
     */
    Map<FragmentActivity, ActivityDependBundle> mpADB = new HashMap<FragmentActivity, ActivityDependBundle>();

    ActivityDependBundle currADB;
    private int UnReadNewsCount = -1;
    /**
     * Bound to the looper of the thread that builds the singleton, and rebuilt in onCreate on the
     * calling thread.
     */
    android.os.Handler handler = new android.os.Handler();

    private boolean isAllSelected = false;
    /**
     * Remembered from onCreate so refreshView can rebuild a menu with the same touch mode.
     */
    private int currTouchMode = SlidingMenu.TOUCHMODE_NONE;


    /**
     * Entry point from an activity's onCreate: it makes a fresh handler, stores the touch mode,
     * selects or creates this activity's bundle and returns the new menu.
     */
    public SlidingMenu onCreate(FragmentActivity activity, int touchMode) {
        handler = new android.os.Handler();
        currTouchMode = touchMode;
        setCurrADB(activity);
        return addSlidingMenu(activity, touchMode);
    }

    /**
     * Marks this screen in the navigation list and redraws the profile. The first resume keeps
     * currADB from onCreate; later resumes, such as coming back from another screen, point currADB
     * back at this activity's bundle.
     */
    public void onResume(FragmentActivity activity) {
        setSelectListView(activity);
        refreshUserProfile();
        if (currADB.isFirst) {
            currADB.isFirst = false;
        } else {
            setCurrADB(activity);
        }

    }

    public void onDestroy(FragmentActivity activity) {
        mpADB.remove(activity);
    }

    /**
     * Gets the bundle of the activity, creating and storing one on first use, and makes it
     * current.
     */
    private void setCurrADB(FragmentActivity activity) {
        ActivityDependBundle adb = mpADB.get(activity);
        if (adb == null) {
            adb = new ActivityDependBundle();
            mpADB.put(activity, adb);
        }
        currADB = adb;
    }

    /**
     * Rows are counted after the headers, so with two headers Board is position 2, ShopList 3,
     * InfoList 4 and Setting 5; this assumes AdapGNB lists items in that order. Activities not
     * listed here leave currentGnb unchanged.
     */
    public void setSelectListView(FragmentActivity activity) {

        final int header = lvGnb.getHeaderViewsCount();
        if(activity instanceof com.selvara.baekseok_board.activity.board.BoardActivity){
            lvGnb.setItemChecked(header+0,true);
            currentGnb = GnbItem.Board;
        }
        else if(activity instanceof com.selvara.baekseok_board.activity.shopinfo.ShopActivity){
            lvGnb.setItemChecked(header+1,true);
            currentGnb = GnbItem.ShopList;
        }
        else if(activity instanceof InfoListActivity){
            lvGnb.setItemChecked(header+2,true);
            currentGnb = GnbItem.InfoList;
        }
        else if(activity instanceof SettingActivity) {
            lvGnb.setItemChecked(header+3,true);
            currentGnb = GnbItem.Setting;
        }
    }

    /**
     * Either button may be absent from the given view, hence the null checks. Found buttons are
     * stored on the current bundle; one opens the left menu, the other the right news panel.
     */
    public void initSlidingButton(Activity activity, View v, final SlidingMenu slidingMenu) {
        currADB.butShowGnb = v.findViewById(R.id.butShowGnb);
        if (currADB.butShowGnb != null) {
            currADB.butShowGnb.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    slidingMenu.showMenu();
                }
            });
        }

        currADB.butNewsList = v.findViewById(R.id.butNewsList);
        if (currADB.butNewsList != null) {
            currADB.butNewsList.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    slidingMenu.showSecondaryMenu();
                }
            });
        }
    }


    /**
     * These accessors read the current activity's bundle, so they reflect whichever activity last
     * set currADB.
     */
    public TextView getTvNewsList() {
        return currADB.tvNewsList;
    }

    public void setTvNewsList(TextView tv) {
        currADB.tvNewsList = tv;

    }

    public FrameLayout getButShowGnb() {
        return currADB.butShowGnb;
    }

    public FrameLayout getButNewsList() {
        return currADB.butNewsList;
    }

    /**
     * Opens the target screen with CLEAR_TOP and SINGLE_TOP and finishes the current one, so menu
     * navigation does not stack screens.
     */
    private void startActivity(Activity activity, Class<?> cls)
    {
        Intent intent = new Intent(activity, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
    /**
     * Maps currNewsType to its bundle; getBundle does the same for a given type.
     */
    private NewsListBundle getCurrBundle() {
        NewsListBundle bundle = null;
        switch (currADB.currNewsType) {
            case Alarm:
                bundle = currADB.bundleAlarm;
                break;
            case Whisper:
                bundle = currADB.bundleWhisper;
                break;
        }
        return bundle;
    }

    private NewsListBundle getBundle(NewsType newsType) {
        NewsListBundle bundle = null;
        switch (newsType) {
            case Alarm:
                bundle = currADB.bundleAlarm;
                break;
            case Whisper:
                bundle = currADB.bundleWhisper;
                break;
        }
        return bundle;
    }

    /**
     * Records the type, then flips button selection and list visibility so only the chosen list
     * shows. This needs both buttons and both listViews set on currADB.
     */
    private void setNewsTypeSelected(NewsType newsType) {
        currADB.currNewsType = newsType;
        switch (newsType) {
            case Alarm:
                currADB.butAlarmList.setSelected(true);
                currADB.butWhisperList.setSelected(false);
                currADB.bundleAlarm.listView.setVisibility(View.VISIBLE);
                currADB.bundleWhisper.listView.setVisibility(View.GONE);
                break;
            case Whisper:
                currADB.butAlarmList.setSelected(false);
                currADB.butWhisperList.setSelected(true);
                currADB.bundleAlarm.listView.setVisibility(View.GONE);
                currADB.bundleWhisper.listView.setVisibility(View.VISIBLE);
                break;
        }
    }


    class OnNewsTypeClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(android.view.View v) {

            v.getId();

        }

    }


}
