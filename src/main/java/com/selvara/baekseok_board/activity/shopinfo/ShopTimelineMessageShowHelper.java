/*
 * Binds one timeline message into a list row. initView looks up the row's child views once and
 * stores them in a ShopTimeLineViewHolder. showMessage, called for each position, fills those
 * views from a MessageDTO and attaches click handlers. Content goes through setContent into
 * setUserContent, the count display and setItem, which loads the attached image through the shared
 * ImageLoader and resizes the image view when the bitmap arrives. Like taps send a reaction
 * through InsertMessageReaction, whose callbacks change the DTO's likeCount and redraw the counts.
 * Other taps open the activity's comment view. The computed image bounds, the display options and
 * the like-user fragment are kept on the helper and reused for every row.
 */
package com.selvara.baekseok_board.activity.shopinfo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.home.Fm_LikeUserList;
import com.selvara.baekseok_board.base.Fragment_ForReplace;
import com.selvara.baekseok_board.base.TimeLineBaseActivity;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.db.MessageReactionDTO;
import com.selvara.baekseok_board.sharedMethod.AUIL_Options;
import com.selvara.baekseok_board.sharedMethod.ServerValues;
import com.selvara.baekseok_board.thread.InsertMessageReaction;
import com.selvara.baekseok_board.utils.DateUtil;
import com.selvara.baekseok_board.utils.DimUtil;
import com.selvara.baekseok_board.utils.LocalUtil;
import com.selvara.baekseok_board.utils.ViewUtil;
import com.selvara.baekseok_board.utils.widget.ScaleImageView;

/**
 * 타임라인 리스트의 메시지 View를 초기화하고 MessageDTO의 값을 출력하는 Helper 클래스입니다.<br>
 * ViewHolder 생성, 내용 출력(사용자, 등록시간, 본문, 이미지, 좋아요/댓글/공유 수)과
 * 클릭 Listener 설정을 담당합니다.
 */
public class ShopTimelineMessageShowHelper {

    /**
     * Upper limit for the attached image height in dp. getImageViewSize converts it to px on first
     * use.
     */
    private static final int maxHeightDp = 350;
    TimeLineBaseActivity activity;
    ImageLoader imageLoader;
    Handler handler;

    /**
     * Zero means not yet computed. getImageViewSize fills this and imgViewMaxHeight on its first
     * call, and all later rows reuse the cached px values.
     */
    private float imgViewMaxWidth = 0;
    private float imgViewMaxHeight = 0;
    /**
     * Created on the first tap on a like count and reused by showLikeListView for every later
     * message.
     */
    private Fm_LikeUserList fm_LikeUserList;
    /**
     * Built lazily by getBoardImageLoadOptions, so all rows share one options object.
     */
    private DisplayImageOptions options;
    int flMainID;
    Fragment_ForReplace<?> fragment;

    /**
     * 메시지를 출력할 activity와 이미지 로딩에 사용할 imageLoader, handler, fragment를 받아 객체를 생성합니다.
     */
    public ShopTimelineMessageShowHelper(TimeLineBaseActivity activity, ImageLoader imageLoader,
            Handler handler, Fragment_ForReplace<?> fragment) {

        this.activity = activity;
        this.imageLoader = imageLoader;
        this.handler = handler;
        this.fragment = fragment;
    }

    /**
     * 리스트 아이템 View에서 각 하위 View를 찾아 ViewHolder를 만들고 초기 상태를 설정합니다.
     *
     * @param convertView 리스트 아이템 View
     */
    public ShopTimeLineViewHolder initView(View convertView) {

        // Each call runs findViewById for every child and returns a new holder. showMessage and
        // the listeners only read these fields afterwards, so initView must run on a row before
        // showMessage.
        ShopTimeLineViewHolder viewHolder = new ShopTimeLineViewHolder();

        //메시지 아이템 영역
        viewHolder.rlListItemMessage = convertView.findViewById(R.id.rlListItemMessage);
        //전체메시지뷰
        viewHolder.llMessageMain = convertView.findViewById(R.id.llMessageMain);
        //좋아요 및 댓글뷰
        viewHolder.vLikeCommentCount = convertView.findViewById(R.id.vLikeCommentCount);
        // 좋아요
        viewHolder.tvLikeCount = convertView.findViewById(R.id.tvLikeCount);
        // 댓글
        viewHolder.tvCommentCount = convertView.findViewById(R.id.tvCommentCount);
        // 공유
        viewHolder.tvShareCount = convertView.findViewById(R.id.tvShareCount);
        //유저프로파일 이미지
        viewHolder.ivUser = convertView.findViewById(R.id.ivUser);
        // 유저명
        viewHolder.tvUserID = convertView.findViewById(R.id.tvUserID);
        // 등록시간
        viewHolder.tvRegistTime = convertView.findViewById(R.id.tvRegistTime);
        // 메시지내용
        viewHolder.tvBoardContent = convertView.findViewById(R.id.tvBoardContent);
        //내용 더보기
        viewHolder.tvReadMore = convertView.findViewById(R.id.tvReadMore);
        // 이미지
        viewHolder.ivImageOrYoutube = convertView.findViewById(R.id.ivImageOrYoutube);
        //좋아요 아이콘
        viewHolder.ivLike = convertView.findViewById(R.id.ivLike);
        //더보기버튼
        viewHolder.butMore = convertView.findViewById(R.id.butMore);
        // The more button and its icon are hidden here, and nothing in this class shows them
        // again.
        viewHolder.butMore.setVisibility(View.GONE);
        //더보기
        viewHolder.ivMore = convertView.findViewById(R.id.ivMore);
        viewHolder.ivMore.setVisibility(View.GONE);
        //메시지 플래그 이미지
        viewHolder.ivMsgFlag = convertView.findViewById(R.id.ivMsgFlag);

        //버튼 그룹
        viewHolder.llButtons = convertView.findViewById(R.id.llButtons);
        viewHolder.butLike = convertView.findViewById(R.id.butLike);
        // Both bottom buttons get their gray corner backgrounds only at init, because binding
        // never changes them.
        viewHolder.butLike.setBackgroundResource(R.drawable.but_common_cell_bot_left_gray);
        viewHolder.butPosting = convertView.findViewById(R.id.butPosting);
        viewHolder.butPosting.setBackgroundResource(R.drawable.but_common_cell_bot_right_gray);
        viewHolder.tvLike = convertView.findViewById(R.id.tvLike);
        viewHolder.tvPosting = convertView.findViewById(R.id.tvPosting);
        viewHolder.pbLoading = convertView.findViewById(R.id.pbLoding);

        return viewHolder;
    }

    /**
     * ViewHolder의 View들에 해당 position의 MessageDTO 내용을 출력하고 Listener를 설정합니다.
     *
     * @param viewHolder
     * @param messageDTO
     * @param position
     */
    public void showMessage(ShopTimeLineViewHolder viewHolder, MessageDTO messageDTO,
        int position) {
        // The row is made visible before filling. No code in this class hides it.
        viewHolder.rlListItemMessage.setVisibility(View.VISIBLE);
        setContent(viewHolder, messageDTO);
        // Listeners are attached after the content. A recycled row therefore gets new listeners
        // tied to the current DTO and position, replacing the ones from its previous bind.
        initListener(viewHolder,messageDTO,position);
    }

    /**
     * 좋아요 버튼, 메시지 영역, 댓글 버튼에 하나의 BoardListener를 설정합니다.
     *
     * @param viewHolder
     * @param messageDTO
     * @param position
     */
    private void initListener(ShopTimeLineViewHolder viewHolder, MessageDTO messageDTO,
        int position) {
        // A single listener serves all three views, and BoardListener.onClick chooses its action
        // by the clicked view's id.
        BoardListener listener = new BoardListener(viewHolder, messageDTO,position);
        viewHolder.butLike.setOnClickListener(listener);
        viewHolder.rlListItemMessage.setOnClickListener(listener);
        viewHolder.butPosting.setOnClickListener(listener);
    }

    /**
     * 사용자 정보, 등록시간, 프로필 이미지, 좋아요/댓글/공유 수, 첨부 이미지를 출력합니다.
     *
     * @param viewHolder
     * @param messageDTO
     * @see #setItem(MessageDTO, ShopTimelineMessageShowHelper.ShopTimeLineViewHolder)
     * @see #setLikeCommentShareCount(View, ImageView, TextView, TextView, TextView,
     * MessageDTO)
     * @see #setUserContent(ShopTimelineMessageShowHelper.ShopTimeLineViewHolder, MessageDTO)
     */
    private void setContent(ShopTimeLineViewHolder viewHolder, MessageDTO messageDTO) {
        setUserContent(viewHolder, messageDTO);

        //등록시간
        String regTime = messageDTO.registTime;
        // Turns the stored registTime into text relative to now. The view is only updated when
        // this yields a non-null value.
        regTime = DateUtil.calculateRegTimeToNowAtGmt(regTime, activity);
        if (regTime != null) {
            viewHolder.tvRegistTime.setText(regTime);
        }

        // Resets to the empty profile icon first, so a recycled row does not keep the previous
        // user's picture while loading or when upImgUrl is null.
        viewHolder.ivUser.setImageResource(R.drawable.icon_profile_img_empty);
        String upImgUrl = messageDTO.upImgUrl;
        if (upImgUrl != null) {
            // Builds the full medium-size profile image path from the stored relative url.
            String url = LocalUtil.getFullProfileImgPath(upImgUrl,
                LocalUtil.Size.Medium);
            imageLoader.displayImage(url, viewHolder.ivUser,
                AUIL_Options.getUserProfileCircleOptions());
        }

        //좋아요, 댓글, 공유 ============================
        setLikeCommentShareCount(viewHolder.vLikeCommentCount, viewHolder.ivLike,
            viewHolder.tvLikeCount, viewHolder.tvCommentCount, viewHolder.tvShareCount, messageDTO);
        //이미지 ==========================================
        setItem(messageDTO, viewHolder);
    }

    /**
     * 사용자명과 메시지 내용(3줄, 70자 기준으로 잘라서)을 출력합니다.
     *
     * @param viewHolder
     * @param messageDTO
     */
    private void setUserContent(ShopTimeLineViewHolder viewHolder, MessageDTO messageDTO) {
        //사용자명
        viewHolder.tvUserID.setText(messageDTO.name);
        //메시지내용
        String content = ViewUtil.cutToSetText(viewHolder.tvReadMore, messageDTO.content, 3, 70);
        // cutToSetText also receives tvReadMore, and the limits passed are 3 lines and 70
        // characters.
        viewHolder.tvBoardContent.setText(content);
    }

    /**
     * 첨부 이미지가 있으면 이미지를 로드하여 보여주고, 로딩 중에는 ProgressBar를 표시하며
     * 로드가 끝나면 ImageView의 높이를 이미지 비율에 맞게 조절합니다.
     *
     * @param messageDTO
     * @param viewHolder
     */
    private void setItem(MessageDTO messageDTO, final ShopTimeLineViewHolder viewHolder) {
        String imageLink = messageDTO.imageLink;
        String link = null;

        // Resets the image, progress bar and button group on every bind, so a recycled row hides a
        // previous message's image unless this message has one.
        viewHolder.llButtons.setVisibility(View.VISIBLE);
        viewHolder.ivImageOrYoutube.setVisibility(View.GONE);
        viewHolder.pbLoading.setVisibility(View.GONE);

        viewHolder.llMessageMain.setBackgroundResource(R.drawable.but_common_cell_top_white);

        // The link is set only for a non-null imageLink. For example, imageLink "a.jpg" becomes
        // ServerValues.ROOT_IMAGE_URL followed by "a.jpg".
        if (imageLink != null) {
            link = ServerValues.ROOT_IMAGE_URL
                + imageLink;
        }

        if (link != null) {
            viewHolder.ivImageOrYoutube.setVisibility(View.VISIBLE);

            // The listener below shows pbLoading when loading starts and hides it on failure,
            // completion or cancellation.
            imageLoader.displayImage(link, viewHolder.ivImageOrYoutube,
                getBoardImageLoadOptions(),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        viewHolder.pbLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                        FailReason failReason) {
                        viewHolder.pbLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                        Bitmap loadedImage) {
                        viewHolder.pbLoading.setVisibility(View.GONE);

                        // Only the height is changed, to the value from getImageViewSize. The
                        // width stays as the layout sets it.
                        if (view != null && loadedImage != null) {
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            layoutParams.height = getImageViewSize(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        viewHolder.pbLoading.setVisibility(View.GONE);
                    }
                });
        }
    }

    /**
     * 로드된 Bitmap의 크기로 ImageView의 높이를 계산합니다. 최대 높이(350dp)보다 작은 이미지는
     * 화면 폭에 맞춘 비율로 높이를 정하고, 결과는 최대 높이를 넘지 않습니다.
     *
     * @param bm 로드된 이미지
     * @return ImageView 높이(px)
     */
    private int getImageViewSize(Bitmap bm) {

        // Available width is the screen width minus 20dp. It is computed once and reused for every
        // row.
        if (imgViewMaxWidth == 0) {
            imgViewMaxWidth = DimUtil.getScreenWidth(activity) - DimUtil.getPxByDp(activity, 20);
        }
        if (imgViewMaxHeight == 0) {
            imgViewMaxHeight = DimUtil.getPxByDp(activity, maxHeightDp);
        }

        float bw = bm.getWidth();
        float bh = bm.getHeight();

        // Images shorter than the limit are scaled to the available width. Example at density 3 on
        // a 1080px screen: width 1020, limit 1050. A 500x400 bitmap gives 1020/500*400 = 816. A
        // 300x600 bitmap gives 2040, which is clamped below to 1050.
        if (bh < imgViewMaxHeight) {
            bh = imgViewMaxWidth / bw * bh;
        }

        // Images at or above the limit skip the scaling and end here. For example, an 800x1200
        // bitmap becomes 1050.
        if (bh > imgViewMaxHeight) {
            bh = imgViewMaxHeight;
        }

        // The float height is truncated toward zero when cast to int px.
        return (int) bh;
    }

    /**
     * 좋아요, 댓글, 공유 수를 출력합니다. 좋아요 수와 댓글 수가 모두 음수이면 영역을 숨기고,
     * 좋아요 아이콘과 좋아요 수를 누르면 좋아요한 사용자 목록을 보여줍니다.
     *
     * @param ll 좋아요/댓글 수 영역
     * @param ivLike 좋아요 아이콘
     * @param tvLike 좋아요 수
     * @param tvComment 댓글 수
     * @param tvShare 공유 수
     * @param messageDTO
     */
    public void setLikeCommentShareCount(View ll, ImageView ivLike, final TextView tvLike,
        TextView tvComment, TextView tvShare, final MessageDTO messageDTO) {
        int likeCount = messageDTO.likeCount;
        int commentCount = messageDTO.replyCount;
        int shareCount = messageDTO.shareCount;
        // A negative count means "do not show". The whole count area hides only when both like and
        // comment counts are negative.
        if (likeCount < 0 && commentCount < 0) {
            ll.setVisibility(View.GONE);
        } else {
            ll.setVisibility(View.VISIBLE);
            // The like listeners are attached only when likeCount is zero or more. Tapping either
            // the icon or the count text opens the like list for messageDTO.num.
            if (likeCount >= 0) {
                ivLike.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLikeListView(messageDTO.num);
                    }
                });

                tvLike.setVisibility(View.VISIBLE);
                tvLike.setClickable(true);
                tvLike.setBackgroundResource(R.drawable.but_gray_gradient_selector);
                tvLike.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLikeListView(messageDTO.num);
                    }
                });
                // Only exactly 1 uses the singular string. Zero and larger counts use the plural
                // resource.
                if (likeCount == 1) {
                    tvLike.setText(activity.getString(R.string.likeCount, likeCount));
                } else {
                    tvLike.setText(activity.getString(R.string.likesCount, likeCount));
                }
            } else {
                tvLike.setVisibility(View.GONE);
            }

            if (commentCount >= 0) {
                tvComment.setVisibility(View.VISIBLE);
                if (commentCount == 1) {
                    tvComment.setText(activity.getString(R.string.commentCount, commentCount));
                } else {
                    tvComment.setText(activity.getString(R.string.commentsCount, commentCount));
                }
            } else {
                tvComment.setVisibility(View.GONE);
            }

            // Unlike the like and comment counts, the share count is hidden at zero and shown only
            // when positive.
            if (shareCount > 0) {
                tvShare.setVisibility(View.VISIBLE);
                if (shareCount == 1) {
                    tvShare.setText(activity.getString(R.string.shareCount, shareCount));
                } else {
                    tvShare.setText(activity.getString(R.string.sharesCount, shareCount));
                }
            } else {
                tvShare.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 해당 메시지에 좋아요한 사용자 목록 Fragment를 준비하여 화면에 표시합니다.
     * Fragment는 한 번 만들어지면 값만 바꿔서 다시 사용합니다.
     */
    protected void showLikeListView(long messageIndex) {
        // Notifies the activity before the fragment is prepared and swapped in.
        activity.onShowLikeListView();
        // The first call creates the fragment. Later calls reuse it and only pass the new message
        // index and the Board category.
        if (fm_LikeUserList == null) {
            fm_LikeUserList = Fm_LikeUserList
                .newInstance(messageIndex, Fm_LikeUserList.LikeUserCategory.Board);
        } else {
            fm_LikeUserList.setDefaultValues(messageIndex, Fm_LikeUserList.LikeUserCategory.Board);
        }

        activity.replaceFragment(fm_LikeUserList, true);
    }

    public DisplayImageOptions getBoardImageLoadOptions() {
        if (options == null) {
            // Shows gray while loading, clears the view before each load, waits 20 ms, and caches
            // images both on disc and in memory.
            options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.gray1)
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(20)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .build();
        }
        return options;
    }

    /**
     * 메시지 리스트 아이템 하나의 View들을 담는 Holder입니다.
     */
    public static class ShopTimeLineViewHolder {

        /**
         * These fields are filled by initView and read by showMessage and BoardListener.
         */
        View rlListItemMessage;//전체박스
        LinearLayout llMessageMain;
        View vLikeCommentCount;
        TextView tvLikeCount;
        TextView tvCommentCount;
        View butShare;
        FrameLayout butMore;
        TextView tvLike,tvPosting;
        View butLike, butPosting , llButtons;
        TextView tvShareCount;
        public ImageView ivUser;
        ProgressBar pbLoading;
        TextView tvUserID;
        TextView tvRegistTime;
        TextView tvBoardContent;
        TextView tvReadMore;

        ScaleImageView ivImageOrYoutube;
        ImageView ivLike, ivMore;
        ImageView ivMsgFlag;
    }

    /**
     * 메시지 아이템의 클릭을 처리합니다. 좋아요 버튼은 좋아요 반응을 등록/취소하고 수를 갱신하며,
     * 메시지 영역과 댓글 버튼은 댓글 화면을 엽니다.
     */
    class BoardListener implements OnClickListener {
        /**
         * Captured when the row is bound, so each click acts on the message and position shown at
         * that bind.
         */
        ShopTimeLineViewHolder viewHolder;
        MessageDTO messageDTO;
        int position;

        public BoardListener(ShopTimeLineViewHolder viewHolder, MessageDTO messageDTO,
            int position) {
            this.viewHolder = viewHolder;
            this.messageDTO = messageDTO;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored when the bound message is null.
            if (messageDTO != null) {
                int id = v.getId();

                if (id == R.id.butLike) {
                    // Sends a like reaction for this message. Its callbacks report whether the
                    // reaction was added or removed, and then update the count shown in this
                    // holder.
                    new InsertMessageReaction(activity, messageDTO,
                        MessageReactionDTO.MessageReactionType.G_Like, new InsertMessageReaction.InsertMessageListener() {
                        @Override
                        public void onAdded() {
                            // An added like raises the stored count by one, for example 4 to 5,
                            // and redraws all three counts with the new value.
                            int newLikeCount = messageDTO.likeCount + 1;
                            messageDTO.likeCount = newLikeCount;
                            setLikeCommentShareCount(viewHolder.vLikeCommentCount,
                                    viewHolder.ivLike, viewHolder.tvLikeCount, viewHolder.tvCommentCount,
                                    viewHolder.tvShareCount, messageDTO);
                        }

                        @Override
                        public void onDeleted() {
                            // A removed like lowers the count but never below zero: 3 becomes 2,
                            // and 0 stays 0.
                            int newLikeCount = messageDTO.likeCount;
                            if (newLikeCount > 0) {
                                newLikeCount--;
                            }
                            messageDTO.likeCount = newLikeCount;
                            setLikeCommentShareCount(viewHolder.vLikeCommentCount,
                                    viewHolder.ivLike, viewHolder.tvLikeCount, viewHolder.tvCommentCount,
                                    viewHolder.tvShareCount, messageDTO);
                        }
                    });
                } else if (id == R.id.rlListItemMessage) {
                    //세부정보 보기
                    activity.showCommentView(position,messageDTO,false);
                } else if (id == R.id.butPosting) {
                    // The comment button opens the same comment view as a row tap, then simulates
                    // a tap on the activity's comment input field.
                    activity.showCommentView(position,messageDTO,false);
                    activity.etComment.performClick();
                }
            }
        }
    }
}
