/*
 * Shows a user's page: a list header with a background image, a circular profile picture and the
 * name, above a pull-to-refresh list of that user's posts fetched page by page. onActivityCreated
 * fills userPageInfoDTO from saved state or from the hosting activity, then, on first setup,
 * builds the adapter and refresh helpers, starts the first timeline fetch and asks the server for
 * page info, which supplies the background image. Each timeline kind keeps its paging cursor,
 * loaded items and flags in a PageBundle, and refreshTimeLine uses those flags to skip overlapping
 * fetches and to stop once the list has ended. On the owner's own page, tapping the background or
 * the profile picture opens an upload dialog and shows the uploaded image. Callbacks that touch
 * views are posted through the shared Handler.
 */
package com.selvara.baekseok_board.activity.userpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.board.BoardListManager;
import com.selvara.baekseok_board.activity.board.DataCtrl_MessageList;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.base.Fragment_ForReplace;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.db.PageDTO;
import com.selvara.baekseok_board.db.UserPageInfoDTO;
import com.selvara.baekseok_board.dialog.Fm_Dlg_Default;
import com.selvara.baekseok_board.fileuploader.FileUploadHelper;
import com.selvara.baekseok_board.fileuploader.FileUploader;
import com.selvara.baekseok_board.network.ArrayDataController;
import com.selvara.baekseok_board.network.SendRequestController;
import com.selvara.baekseok_board.sharedMethod.AUIL_Options;
import com.selvara.baekseok_board.sharedMethod.AutoRefreshHelper;
import com.selvara.baekseok_board.sharedMethod.ServerValues;
import com.selvara.baekseok_board.utils.DateUtil;
import com.selvara.baekseok_board.utils.DialogUtils;
import com.selvara.baekseok_board.utils.DimUtil;
import com.selvara.baekseok_board.utils.L;
import com.selvara.baekseok_board.utils.LocalUtil;
import com.selvara.baekseok_board.utils.ShareValues;
import com.selvara.baekseok_board.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Fragment typed to UserPageActivity so getRealActivity() reaches its title, bar, user info and
 * isMyPage flag. onActivityCreated uses lvMain, tvName and ivUser, so initViews must have set them
 * before it runs.
 */
public class Fm_UserPageMain extends Fragment_ForReplace<UserPageActivity> implements View.OnClickListener {


    /**
     * Each kind is served by its own PageBundle; the click handling here only ever selects Post.
     */
    public enum TimeLineType {Post, Interest}


    PullToRefreshListView lvMain;
    /**
     * Footer spinner is used when the adapter already shows the fetched kind (appending a page);
     * the header spinner when the fetch switches kinds.
     */
    AutoRefreshHelper arh_Footer;
    AutoRefreshHelper arh_Header;
    ImageView butLineSort;
    ImageView butGridSort;
    View pbCommit;
    View pbMainBG;
    TextView butShowPost;

    ImageView ivMainBG;
    ImageView ivUser;
    TextView tvName;


    DataCtrl_MessageList dataCtrl_MessageList;
    AdapUserMain lvMainAdapter;
    /**
     * Kind currently on screen; fetch results arriving for any other kind are ignored in
     * OnDownloadSuccess.
     */
    private TimeLineType currTimeLineType = TimeLineType.Post;
    PageBundle PostBudle;
    PageBundle InterestBudle;


    /**
     * Background height as a fraction of screen width, e.g. a 1080 px wide screen gives a 540 px
     * tall image.
     */
    private static final float MainBgRatio = 0.5f;
    /**
     * Holds the viewed user's index, name, image URLs and counts; it is serializable so it can
     * survive recreation via onSaveInstanceState.
     */
    UserPageInfoDTO userPageInfoDTO = new UserPageInfoDTO();
    RequestGetUserPageInfo requestGetUserPageInfo;

    FileUploadHelper fileUploadHelper;

    ImageLoader imageLoader = ImageLoader.getInstance();
    Handler handler = new Handler();
    View butFollow;
    /**
     * Profile picture height in dp; half of it is used to make the picture overlap the bottom edge
     * of the background.
     */
    private int ivUserHeight = 90;

    public Fm_UserPageMain() {
        super(R.layout.fm_user_page);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Guarded because the activity or its bar may not be available when the fragment resumes.
        if (getRealActivity() != null && getRealActivity().vBar != null) {
            getRealActivity().vBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so that after recreation the page keeps the same user without re-reading the
        // activity's mUserInfo.
        outState.putSerializable(UserPageInfoDTO.NAME, userPageInfoDTO);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            userPageInfoDTO = (UserPageInfoDTO) savedInstanceState.getSerializable(UserPageInfoDTO.NAME);
        } else {
            // Fresh start: only index, name and image URL are copied; bgImgUrl stays unset until
            // requestGetUserPageInfo answers.
            userPageInfoDTO.userIndex = getRealActivity().mUserInfo.userIndex;
            userPageInfoDTO.name = getRealActivity().mUserInfo.name;
            userPageInfoDTO.imgUrl = getRealActivity().mUserInfo.imgUrl;
        }

        // isReset is cleared first so the adapter, helpers and first fetches are created only once
        // per view setup.
        if (isReset) {
            isReset = false;
            dataCtrl_MessageList = new DataCtrl_MessageList(getActivity(), handler);

            // The header uses the large profile image size, while an upload in onClick shows the
            // medium size.
            String url = LocalUtil.getFullProfileImgPath(userPageInfoDTO.imgUrl, LocalUtil.Size.Large);

            getRealActivity().tvTitle.setText(userPageInfoDTO.name);


            tvName.setText(userPageInfoDTO.name);

            lvMainAdapter = new AdapUserMain(getRealActivity(), this);
            lvMain.setAdapter(lvMainAdapter);

            arh_Footer = new AutoRefreshHelper(getActivity(), lvMain);
            arh_Header = new AutoRefreshHelper(getActivity(), lvMain, AutoRefreshHelper.Pos.Header);

            // The header helper is only a loading indicator for kind switches, so it shows no
            // empty view.
            arh_Header.setShowEmptyView(false);

            ImageLoader.getInstance().displayImage(url, ivUser, AUIL_Options.getUserProfileCircleOptions());


            // Both requests start together: the timeline fetch and the page-info request that
            // loads the background.
            refreshTimeLine(getCurrPageBundle());
            requestGetUserPageInfo();
        }

    }


    /**
     * The Post bundle is created lazily with the user-page post filter and the viewed user's
     * index, so every later fetch for it targets this user; for Interest the InterestBudle field
     * is returned as it stands.
     */
    private PageBundle getCurrPageBundle() {
        PageBundle pageBundle = null;
        if (currTimeLineType == TimeLineType.Post) {
            if (PostBudle == null) {
                PostBudle = new PageBundle();
                PostBudle.timeLineType = TimeLineType.Post;
                PostBudle.pageDTO.target = BoardListManager.PostFilter.UserPage_Post.value;
                PostBudle.pageDTO.targetUserIndex = userPageInfoDTO.userIndex;
            }
            pageBundle = PostBudle;
        } else {
            pageBundle = InterestBudle;
        }
        return pageBundle;
    }


    /**
     * One request controller is created once and reused for later calls.
     */
    private void requestGetUserPageInfo() {
        if (requestGetUserPageInfo == null)
            requestGetUserPageInfo = new RequestGetUserPageInfo(getActivity(), handler);

        requestGetUserPageInfo.request(userPageInfoDTO.userIndex, new SendRequestController.SendRequestControllerListener() {
            @Override
            public void OnDownloadComplete(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString yields an empty string when the key is absent, which is stored as
                    // null so setMainBg just hides its spinner.
                    String bgImgUrl = jsonObject.optString("bgImageUrl");

                    if (!StringUtil.isEmpty(bgImgUrl)) {
                        userPageInfoDTO.bgImgUrl = bgImgUrl;
                    } else {
                        userPageInfoDTO.bgImgUrl = null;
                    }

                } catch (JSONException e) {
                    // On a parse error bgImgUrl keeps its previous value and setMainBg still runs
                    // with it.
                    L.p(e);
                }
                setMainBg(userPageInfoDTO.bgImgUrl);

            }

            @Override
            public void OnFail() {
                // Without the page info the page is not kept open: the dialog's only button
                // finishes the activity.
                DialogUtils.getInstance().showSingleDialog(getActivity(), R.string.connectFail,
                        R.string.retryLater, false, new Fm_Dlg_Default.DlgSingleListener() {
                            @Override
                            public void OnClick_Center(Fm_Dlg_Default dlg) {
                                getActivity().finish();
                            }
                        });
            }

            @Override
            public void OnThreadStart() {
                // Posted through the handler because the thread callbacks may run off the main
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.getInstance().showProgressDialog(getActivity(), R.string.loading);
                    }
                });
            }

            @Override
            public void OnThreadEnd() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.getInstance().dismissProgressDialog();
                    }
                });
            }
        });
    }

    private void printCount() {
        butShowPost.setText(Html.fromHtml(getString(R.string.defaultPostCount_html, userPageInfoDTO.postCount)));
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        lvMain = v.findViewById(R.id.lvMain);
        // A transparent selector keeps rows from showing a press highlight.
        lvMain.getRefreshableView().setSelector(android.R.color.transparent);
        // Starts with pull-from-top only; fetch callbacks may later widen or reset this mode.
        lvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lvMain.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull resets the current kind to its first page, then fetches it again.
                PageBundle pageBundle = getCurrPageBundle();
                clear(pageBundle);
                refreshTimeLine(pageBundle);
            }
        });
        // Inflated without a parent and added as a list header at the end of this method, so it
        // scrolls with the posts.
        View vHeader = inflater.inflate(R.layout.listitem_user_page_header, null);


        pbMainBG = vHeader.findViewById(R.id.pbMainBG);

        ivMainBG = vHeader.findViewById(R.id.ivMainBG);
        ivMainBG.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ivUser = vHeader.findViewById(R.id.ivUser);
        ivUser.setBackgroundResource(R.drawable.fg_userpage_pf_bg);
        tvName = vHeader.findViewById(R.id.tvName);

        butShowPost = vHeader.findViewById(R.id.butShowPost);
        // Initial selection matches the default Post timeline and line layout.
        butShowPost.setSelected(true);

        butLineSort = vHeader.findViewById(R.id.butLineSort);
        butLineSort.setSelected(true);
        butGridSort = vHeader.findViewById(R.id.butGridSort);

        butShowPost.setOnClickListener(this);

        // Needs ivMainBG and ivUser, so it must run after both are found.
        setMainBgHeight();
        // Image changes are offered only when the page belongs to the signed-in user.
        if (getRealActivity().isMyPage) {
            ivUser.setOnClickListener(this);
            ivMainBG.setOnClickListener(this);
        }
        lvMain.getRefreshableView().addHeaderView(vHeader);
    }


    /**
     * Sizes the background and places the profile picture so its middle sits on the background's
     * bottom edge. Example: width 1080 gives h = 540; 90 / 2 = 45 dp, and if getPxByDp returns 135
     * px for it, marginTop = 540 - 135 = 405. The layout params are changed in place; any
     * exception, such as ivUser not having RelativeLayout params, is logged and the layout stays
     * as it was.
     */
    private void setMainBgHeight() {
        try {
            float h = DimUtil.getScreenWidth(getActivity()) * MainBgRatio;
            ViewGroup.LayoutParams params = ivMainBG.getLayoutParams();
            params.height = (int) h;

            int marginTop = (int) (h - DimUtil.getPxByDp(getActivity(), ivUserHeight / 2));
            RelativeLayout.LayoutParams marginsParams = (RelativeLayout.LayoutParams) ivUser.getLayoutParams();
            marginsParams.setMargins(0, marginTop, 0, 0);
        } catch (Exception e) {
            L.p("setMainBgHeight 에러  : " + e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.ivMainBG) {

            // One helper serves both image kinds, so its upload type and listener are reset before
            // each dialog to keep the previous target from carrying over.
            if (fileUploadHelper == null)
                fileUploadHelper = new FileUploadHelper(getActivity(), FileUploader.UploadImgType.UserPageBg);
            else
                fileUploadHelper.setUploadImgType(FileUploader.UploadImgType.UserPageBg);

            fileUploadHelper.setListener(new FileUploader.FileUploaderListener() {
                @Override
                public void OnCompleted(int imageIndex, String url, boolean hasFrame) {
                    // The returned path is relative; setMainBg prefixes the background root URL.
                    setMainBg(url);
                }

                @Override
                public void OnFailed() {

                }

                @Override
                public void OnOverSize() {

                }
            });
            fileUploadHelper.showDialog(getActivity(), true, new int[]{2, 1});
        } else if (id == R.id.ivUser) {

            if (fileUploadHelper == null)
                fileUploadHelper = new FileUploadHelper(getActivity(), FileUploader.UploadImgType.UserProfile);
            else
                fileUploadHelper.setUploadImgType(FileUploader.UploadImgType.UserProfile);

            fileUploadHelper.setListener(new FileUploader.FileUploaderListener() {


                @Override
                public void OnFailed() {

                }

                @Override
                public void OnOverSize() {

                }

                @Override
                public void OnCompleted(int imageIndex, final String url, boolean hasFrame) {
                    // Stores the new path in the user's info under the key imgUrl, then redisplays
                    // the picture at medium size.
                    MainUserCtrl.UserInfoUpdate(getActivity(), "imgUrl", url);
                    String url2 = LocalUtil.getFullProfileImgPath(url, LocalUtil.Size.Medium);
                    imageLoader.displayImage(url2, ivUser, AUIL_Options.getUserProfileCircleOptions());

                }
            });
            fileUploadHelper.showDialog(getActivity(), true, new int[]{1, 1});


        } else if (id == R.id.butShowPost) {
            // Switches back to the Post timeline and shows its cached items or fetches them.
            currTimeLineType = TimeLineType.Post;
            butShowPost.setSelected(true);

            showCurrTimeLine();
        }


    }

    /**
     * A bundle that has no items and has not ended is fetched, and OnThreadEnd then fills the
     * adapter; otherwise the adapter is refilled from the bundle's cached items without a request.
     */
    private void showCurrTimeLine() {
        PageBundle pageBundle = getCurrPageBundle();
        if (!pageBundle.isEndOfList && pageBundle.arrayList.size() == 0) {
            refreshTimeLine(pageBundle);
        } else {
            lvMainAdapter.clear();
            lvMainAdapter.addAll_MessageList(pageBundle.arrayList);
            lvMainAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Resets paging to the start: no pivot time, offset 0, end and in-flight flags cleared,
     * first-page handling re-armed and cached items dropped. A null bundle only empties the
     * adapter.
     */
    private void clear(PageBundle pageBundle) {
        if (pageBundle != null) {
            pageBundle.pageDTO.pivotTime = null;
            pageBundle.pageDTO.startPoint = 0;
            pageBundle.isEndOfList = false;
            pageBundle.isFirst = true;
            pageBundle.isAutoRefresh = false;
            pageBundle.arrayList.clear();
        }
        lvMainAdapter.clear();
        lvMainAdapter.notifyDataSetChanged();
    }

    /**
     * Public entry that fetches the next page of whichever timeline is current.
     */
    public void refreshTimeLine() {
        refreshTimeLine(getCurrPageBundle());
    }

    /**
     * Skipped when the list has ended or a fetch for this bundle is in flight; isAutoRefresh is
     * set here and cleared in OnThreadEnd. The bundle is passed as the additional object so each
     * callback knows which timeline it serves.
     */
    protected void refreshTimeLine(final PageBundle pageBundle) {
        if (pageBundle.isEndOfList || pageBundle.isAutoRefresh)
            return;

        pageBundle.isAutoRefresh = true;

        dataCtrl_MessageList.getData(pageBundle.pageDTO, pageBundle, new ArrayDataController.ArrayDataControllerListener<Object>() {

            @Override
            public void OnDownloadFail(Object additionalObject) {
                // After a failed download both pull directions are enabled.
                lvMain.setMode(PullToRefreshBase.Mode.BOTH);

            }

            @Override
            public void OnDownloadSuccess(ArrayList<Object> arrTemp, Object additionalObject, Object additionalData) {
                PageBundle pageBundle = (PageBundle) additionalObject;
                // Results for a kind the user has since left are dropped.
                if (currTimeLineType == pageBundle.timeLineType) {
                    if (arrTemp.size() == 0)
                        pageBundle.isEndOfList = true;
                    else {
                        // First page only: fewer than a full page means no more pages. The first
                        // item's registTime becomes the pivot sent with later pages; if that item
                        // is not a MessageDTO, the current GMT time is used.
                        if (pageBundle.isFirst) {
                            pageBundle.isFirst = false;
                            if (arrTemp.size() < ShareValues.MESSAGE_DISPLAY_COUNT) {
                                pageBundle.isEndOfList = true;
                            }
                            if (arrTemp.size() > 0) {
                                Object o = arrTemp.get(0);
                                if (o != null && o instanceof MessageDTO) {
                                    pageBundle.pageDTO.pivotTime = ((MessageDTO) o).registTime;
                                } else {
                                    pageBundle.pageDTO.pivotTime = DateUtil.getTodayAtGMT("yyyy-MM-dd HH:mm:ss");
                                }
                            }
                        }
                        // Items are always cached; the adapter gets them here only when it already
                        // shows this kind, otherwise OnThreadEnd loads the whole cache.
                        pageBundle.arrayList.addAll(arrTemp);
                        if (lvMainAdapter.getTimelineType() == pageBundle.timeLineType) {
                            lvMainAdapter.addAll_MessageList(arrTemp);
                            lvMainAdapter.notifyDataSetChanged();
                        }
                    }
                    // The offset moves by a full page whatever came back, e.g. 0 then
                    // MESSAGE_DISPLAY_COUNT then twice that.
                    pageBundle.pageDTO.startPoint += ShareValues.MESSAGE_DISPLAY_COUNT;
                    // With a page size of 20, 13 items (13 % 20 = 13) reset the mode to
                    // pull-from-start only, while 20 or 0 items leave the mode unchanged.
                    if (arrTemp.size() % ShareValues.MESSAGE_DISPLAY_COUNT != 0)
                        lvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }


            @Override
            public void OnEndOfList(Object additionalParam) {

            }

            @Override
            public void OnThreadStart(ArrayList<Object> arrTemp, final Object additionalObject) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        PageBundle pageBundle = (PageBundle) additionalObject;
                        // The data controller's own end flag is kept in step with this bundle
                        // before each fetch.
                        dataCtrl_MessageList.isEndOfList = pageBundle.isEndOfList;

                        if (lvMainAdapter.getTimelineType() != pageBundle.timeLineType) {
                            arh_Header.startRefresh();
                        } else {
                            arh_Footer.startRefresh();
                        }
                    }
                });
            }


            @Override
            public void OnThreadEnd(final Object additionalObject) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        PageBundle pageBundle = (PageBundle) additionalObject;
                        // Cleared on the main thread so the next refreshTimeLine for this bundle
                        // may run.
                        pageBundle.isAutoRefresh = false;

                        // On a kind switch the adapter adopts the bundle's kind and is reloaded
                        // from its full cache; otherwise the page was already appended in
                        // OnDownloadSuccess.
                        if (lvMainAdapter.getTimelineType() != pageBundle.timeLineType) {
                            arh_Header.endRefresh();

                            lvMainAdapter.setTimeLineType(pageBundle.timeLineType);

                            lvMainAdapter.clear();
                            lvMainAdapter.addAll_MessageList(pageBundle.arrayList);
                            lvMainAdapter.notifyDataSetChanged();

                        } else {
                            arh_Footer.endRefresh();
                        }

                        // Ends the pull-to-refresh indicator in every case.
                        lvMain.onRefreshComplete();
                    }
                });

            }

        });
    }

    /**
     * An empty or null link only hides the spinner and leaves whatever image is shown. Otherwise
     * the link is prefixed with the background root URL and the spinner is visible while loading
     * and hidden on success, failure or cancel.
     */
    public void setMainBg(String link) {
        if (StringUtil.isEmpty(link))
            link = null;
        if (link != null) {
            link = ServerValues.ROOT_BG_IMAGE_URL + link;
            imageLoader.displayImage(link, ivMainBG, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    pbMainBG.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    pbMainBG.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    pbMainBG.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    pbMainBG.setVisibility(View.GONE);

                }
            });
        } else {
            pbMainBG.setVisibility(View.GONE);
        }
    }


    /**
     * Paging state for one timeline kind. pageDTO carries the filter, target user, offset and
     * pivot time into each fetch; isFirst stays true until the first non-empty page is handled;
     * arrayList keeps every loaded item so the list can be redrawn without a request;
     * isAutoRefresh marks a fetch in flight.
     */
    private class PageBundle {
        public TimeLineType timeLineType;
        public PageDTO pageDTO = new PageDTO();
        public boolean isFirst = true;
        public boolean isEndOfList = false;
        public ArrayList<Object> arrayList = new ArrayList<>();
        public boolean isAutoRefresh = false;


    }


    /**
     * Sends one page-info request through the base controller, which reports back via the given
     * listener.
     */
    private class RequestGetUserPageInfo extends SendRequestController {

        public RequestGetUserPageInfo(Context context, Handler handler) {
            super(context, handler);
        }


        public void request(int userID, SendRequestControllerListener sendRequestControllerListener) {
            mUrl = initUrl(userID);
            sendRequest(sendRequestControllerListener);
        }


        /**
         * Builds the query from the viewed user and the signed-in user, e.g. target 7 and own
         * index 3 give ROOT_WEB_URL followed by getUserPageInfo.php?userID=7&myUserID=3.
         */
        private String initUrl(int targetUserID) {
            StringBuilder sb = new StringBuilder();

            sb.append(ServerValues.ROOT_WEB_URL)
                    .append("getUserPageInfo.php?userID=").append(targetUserID)
                    .append("&myUserID=").append(MainUserCtrl.m_UserInfo.userIndex);

            return sb.toString();
        }
    }
}
