/*
 * Binds one timeline message (MessageDTO) to a row of list views. initView looks up the row's
 * views once into a TimeLineViewHolder, and showMessage then fills them through setContent,
 * setUserContent and setItem and attaches click handlers. Like toggles change the count on the DTO
 * itself and redraw only the count views. Rows share some state in this helper: the image size
 * limits, the image loader options and a single like-list fragment that is reused for every
 * message.
 */
package com.selvara.baekseok_board.activity.board;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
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
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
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
import com.selvara.baekseok_board.utils.LocalValues;
import com.selvara.baekseok_board.utils.ViewUtil;
import com.selvara.baekseok_board.utils.widget.ScaleImageView;

/**
 * One instance serves every row of a list, so per-message data lives only in the holder, the DTO
 * and the listeners made for each bind.
 */
public class TimelineMessageShowHelper {

	TimeLineBaseActivity activity;
	Handler handler;
	ImageLoader imageLoader;
	/**
	 * Built once in the constructor with the activity and handler, and shared by the more buttons
	 * of every row.
	 */
	public MoreDialog moreDialog;

	int flMainID;
	Fragment_ForReplace<?> fragment;
	/**
	 * Created on the first like-list request and reused afterwards with new values through
	 * setDefaultValues.
	 */
	private Fm_LikeUserList fm_LikeUserList;
	/**
	 * Upper bound in dp for a post image's height; getImageViewSize converts it to pixels.
	 */
	private static final int maxHeightDp = 350;

	/**
	 * redrawManager starts as the activity's manager and can be replaced later through
	 * setRedrawManager.
	 */
	public TimelineMessageShowHelper(TimeLineBaseActivity activity,
			ImageLoader imageLoader, Handler handler, Fragment_ForReplace<?> fragment) {
		this.activity = activity;
		this.imageLoader = imageLoader;
		this.handler = handler;
		this.fragment = fragment;
		moreDialog = new MoreDialog(activity, handler);
		this.redrawManager = activity.getRedrawManager();
	}

	/**
	 * A recycled row keeps its holder, so every bind must reset each visibility, image and
	 * listener the previous message may have changed.
	 */
	public static class TimeLineViewHolder {
		View rlListItemMessage;
		LinearLayout llMessageMain;
		View vLikeCommentCount;
		TextView tvLikeCount, tvCommentCount, tvShareCount;
		public ImageView ivUser;
		TextView tvUserID;
		TextView tvRegistTime;
		TextView tvBoardContent;
		TextView tvReadMore;
		ScaleImageView ivImageOrYoutube; // 사진 or Youtube 공유
		ImageView ivLike;
		FrameLayout butMore;
		ImageView ivMore, ivMsgFlag;
		View llButtons;
		View butLike, butShare, butPosting;
		TextView tvLike, tvPosting;
		ProgressBar pbLoading;
	}

	/**
	 * Can be null; the delete callback checks for this before use.
	 */
	MoreDialog.RedrawManager redrawManager;


	public void setRedrawManager(MoreDialog.RedrawManager manager) {
		redrawManager = manager;
	}

	/**
	 * Call once per newly inflated row and reuse the returned holder for later binds. The like and
	 * posting buttons get their gray cell backgrounds here, not on each bind.
	 */
	public TimeLineViewHolder initView(View convertView) {
		TimeLineViewHolder viewHolder = new TimeLineViewHolder();
		viewHolder.rlListItemMessage = convertView.findViewById(R.id.rlListItemMessage);
		viewHolder.llMessageMain = convertView.findViewById(R.id.llMessageMain);

		viewHolder.vLikeCommentCount = convertView.findViewById(R.id.vLikeCommentCount);
		viewHolder.tvLikeCount = convertView.findViewById(R.id.tvLikeCount);
		viewHolder.tvCommentCount = convertView.findViewById(R.id.tvCommentCount);
		viewHolder.tvShareCount = convertView.findViewById(R.id.tvShareCount);
		
		viewHolder.ivUser = convertView.findViewById(R.id.ivUser);
		viewHolder.tvUserID = convertView.findViewById(R.id.tvUserID);
		viewHolder.tvRegistTime = convertView.findViewById(R.id.tvRegistTime);
		viewHolder.tvBoardContent = convertView.findViewById(R.id.tvBoardContent);
		viewHolder.tvReadMore = convertView.findViewById(R.id.tvReadMore);

		viewHolder.ivImageOrYoutube = convertView.findViewById(R.id.ivImageOrYoutube);

		viewHolder.ivLike = convertView.findViewById(R.id.ivLike);
		viewHolder.butMore = convertView.findViewById(R.id.butMore);
		viewHolder.ivMore = convertView.findViewById(R.id.ivMore);
		viewHolder.ivMsgFlag = convertView.findViewById(R.id.ivMsgFlag);

		viewHolder.llButtons = convertView.findViewById(R.id.llButtons);

		viewHolder.butLike = convertView.findViewById(R.id.butLike);
		viewHolder.butLike.setBackgroundResource(R.drawable.but_common_cell_bot_left_gray);
		viewHolder.butPosting = convertView.findViewById(R.id.butPosting);
		viewHolder.butPosting.setBackgroundResource(R.drawable.but_common_cell_bot_right_gray);

		viewHolder.tvLike = convertView.findViewById(R.id.tvLike);
		viewHolder.tvPosting = convertView.findViewById(R.id.tvPosting);

		viewHolder.pbLoading = convertView.findViewById(R.id.pbLoding);
		
		return viewHolder;
	}
	

	/**
	 * Content is set before listeners, and the new listeners replace those from the row's previous
	 * message, so clicks always act on this dto and position.
	 */
	public void showMessage(TimeLineViewHolder viewHolder, MessageDTO dto, int position) {
		viewHolder.rlListItemMessage.setVisibility(View.VISIBLE);
		setContent(viewHolder, dto);
		initListener(viewHolder, dto, position);
	}
	
	/**
	 * A single listener serves all three views and tells them apart by view id in onClick.
	 */
	private void initListener(TimeLineViewHolder viewHolder, MessageDTO messageDTO, int position) {
		BoardListener listener = new BoardListener(viewHolder, messageDTO, position);
		viewHolder.butLike.setOnClickListener(listener);
		viewHolder.rlListItemMessage.setOnClickListener(listener);
		viewHolder.butPosting.setOnClickListener(listener);
	}

	private void setContent(final TimeLineViewHolder viewHolder, final MessageDTO messageDTO) {

		viewHolder.ivMore.setImageResource(R.drawable.but_post_option_selector);

		setUserContent(viewHolder, messageDTO);

		String regTime = messageDTO.registTime;
		// gmt 시간
		regTime = DateUtil.calculateRegTimeToNowAtGmt(regTime, activity);
		if (regTime != null) {
			viewHolder.tvRegistTime.setText(regTime);
		}

		// The empty-profile placeholder is set first, so a recycled row shows no other user's
		// picture while loading or when upImgUrl is null.
		viewHolder.ivUser.setImageResource(R.drawable.icon_profile_img_empty);
		String upImgUrl = messageDTO.upImgUrl;
		if (upImgUrl != null) {
			String url = LocalUtil.getFullProfileImgPath(upImgUrl, LocalUtil.Size.Medium);
			imageLoader.displayImage(url, viewHolder.ivUser, AUIL_Options.getUserProfileCircleOptions());
		}

		setLikeCommentShareCount(viewHolder.vLikeCommentCount, viewHolder.ivLike, viewHolder.tvLikeCount,
				viewHolder.tvCommentCount, viewHolder.tvShareCount, messageDTO);

		setItem(messageDTO, viewHolder);

	}

	private void setUserContent(final TimeLineViewHolder viewHolder, final MessageDTO messageDTO) {

		viewHolder.tvUserID.setText(messageDTO.name);

		// The text shown is what cutToSetText returns for the content, using tvReadMore and the
		// values 3 and 70, not the raw content.
		String content = ViewUtil.cutToSetText(viewHolder.tvReadMore, messageDTO.content, 3, 70);
		viewHolder.tvBoardContent.setText(content);

		int messageUserIndex = messageDTO.userIndex;
		// The message's owner and the admin account both take this branch: they get the flag, the
		// highlighted name colour and the MyPost menu with a delete callback.
		if (messageUserIndex == MainUserCtrl.m_UserInfo.userIndex
				|| MainUserCtrl.m_UserInfo.userIndex == LocalValues.ADMIN_INDEX) {
			viewHolder.ivMsgFlag.setVisibility(View.VISIBLE);
			viewHolder.ivMsgFlag.setImageResource(R.drawable.msgflag_my);
			viewHolder.tvUserID.setTextColor(activity.getResources().getColor(R.color.myPostName));



			viewHolder.butMore.setClickable(true);
			viewHolder.butMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					moreDialog.showMoreDialog(MoreDialog.MoreTypeBoard.MyPost, messageDTO, redrawManager, new MoreDialog.MoreDialogListener() {
						@Override
						public void OnDelete() {
							if(redrawManager != null){
								// Removing the deleted message from the list is left to the redraw
								// manager; nothing happens here if none is set.
								redrawManager.onDeletedMyMessage(messageDTO);
							}
						}
					});
				}
			});

		} else {
			viewHolder.ivMsgFlag.setVisibility(View.GONE);
			viewHolder.tvUserID.setTextColor(activity.getResources().getColor(R.color.black));
			// The button is hidden for other users' posts, but its Post menu listener is still
			// set, in case the button is shown again.
			viewHolder.butMore.setVisibility(View.GONE);
			viewHolder.butMore.setClickable(true);

			viewHolder.butMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					moreDialog.showMoreDialog(MoreDialog.MoreTypeBoard.Post, messageDTO, redrawManager, null);
				}
			});
		}
	}

	

	/**
	 * Resets the row's shared parts, then shows the post image if the message has one.
	 */
	private void setItem(final MessageDTO messageDTO, final TimeLineViewHolder viewHolder) {

		String imageLink = messageDTO.imageLink;
		String imageUrl = null;
		if (messageDTO.userIndex == MainUserCtrl.m_UserInfo.userIndex
				|| MainUserCtrl.m_UserInfo.userIndex == LocalValues.ADMIN_INDEX) {
			// The owner branch of setUserContent never makes the button visible, so this line is
			// what brings it back after a recycled row hid it for another user's post.
			viewHolder.butMore.setVisibility(View.VISIBLE);
		}
		viewHolder.llButtons.setVisibility(View.VISIBLE);
		// The image and spinner start hidden, so a message without imageLink shows no image from
		// an earlier bind.
		viewHolder.ivImageOrYoutube.setVisibility(View.GONE);
		viewHolder.pbLoading.setVisibility(View.GONE);
		viewHolder.llMessageMain.setBackgroundResource(R.drawable.but_common_cell_top_white);

		
		// 이미지
		if (imageLink != null) {
			// imageUrl stays null unless imageLink is set, and that null is what skips loading.
			imageUrl = ServerValues.ROOT_IMAGE_URL + imageLink;
		}
		if (imageUrl != null) {
			viewHolder.ivImageOrYoutube.setVisibility(View.VISIBLE);
			imageLoader.displayImage(imageUrl, viewHolder.ivImageOrYoutube, getBoardImageLoadOptions(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					viewHolder.pbLoading.setVisibility(View.VISIBLE);
	            }

	            @Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					viewHolder.pbLoading.setVisibility(View.GONE);
	            }

	            @Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            	viewHolder.pbLoading.setVisibility(View.GONE);
	            	// The view's height is changed only when the bitmap actually arrived; on
	            	// failure or cancel only the spinner is hidden.
	            	if(view != null){
		            	if(loadedImage != null){
		            		view.getLayoutParams().height = getImageViewSize(loadedImage);
		            	}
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
	 * Zero means not yet computed. Both limits are filled on the first image load and kept for the
	 * helper's lifetime.
	 */
	private float imgViewMaxWidth = 0.0f;
	private float imgViewMaxHeight = 0.0f;
	/**
	 * Fits the bitmap to the row width, capped at the max height. Example with a 1080px screen at
	 * density 3: the max width is 1080 − 60 = 1020 and the max height is 1050. A 500x300 bitmap
	 * gives 1020/500*300 = 612. A 100x500 bitmap gives 5100, capped to 1050. A 400x2000 bitmap is
	 * not scaled because 2000 ≥ 1050, and is then capped to 1050.
	 */
	private int getImageViewSize(Bitmap bm) {
		if(imgViewMaxWidth == 0.0f){
			imgViewMaxWidth = DimUtil.getScreenWidth(activity) - DimUtil.getPxByDp(activity, 20);
		}
		if(imgViewMaxHeight == 0.0f){
			imgViewMaxHeight = DimUtil.getPxByDp(activity, maxHeightDp);
		}
		float targetWidth = imgViewMaxWidth;
    	float bw = bm.getWidth();
    	float bh = bm.getHeight();
    	float height = bh;
    	// y축보다 x축에 맞춰야 할 때
    	if(bh < imgViewMaxHeight){
    		height = targetWidth / bw * bh;
    	}
    	if(height > imgViewMaxHeight){
    		height = imgViewMaxHeight;
    	}
    	return (int)height;
	}

	/**
	 * A negative count hides its view, and the whole block is hidden only when both likes and
	 * comments are negative. Shares show only when above zero, so a count of 0 is hidden for
	 * shares but shown for likes and comments. Exactly 1 selects the singular string and any other
	 * value the plural. It is also called again after a like toggle to redraw the counts.
	 */
	public void setLikeCommentShareCount(View vLikeCommentCount, ImageView ivLike, TextView tvLikeCount,
			TextView tvCommentCount, TextView tvShareCount, final MessageDTO messageDTO ) {

		int likeCount = messageDTO.likeCount;
		int commentCount = messageDTO.replyCount;
		int shareCount = messageDTO.shareCount;

		if (likeCount < 0 && commentCount < 0) {
			vLikeCommentCount.setVisibility(View.GONE);
		} else {
			vLikeCommentCount.setVisibility(View.VISIBLE);

			if (likeCount >= 0) {
				// The like icon and the like count text open the same like list for
				// messageDTO.num.
				ivLike.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLikeListView(messageDTO.num);
					}
				});

				tvLikeCount.setVisibility(View.VISIBLE);
				tvLikeCount.setClickable(true);
				tvLikeCount.setBackgroundResource(R.drawable.but_gray_gradient_selector);
				tvLikeCount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLikeListView(messageDTO.num);
					}
				});

				if(likeCount == 1){
					tvLikeCount.setText(activity.getString(R.string.likeCount, likeCount));
				}else{
					tvLikeCount.setText(activity.getString(R.string.likesCount, likeCount));
				}
			} else {
				tvLikeCount.setVisibility(View.GONE);
			}
			if (commentCount >= 0) {
				tvCommentCount.setVisibility(View.VISIBLE);
				if(commentCount == 1){
					tvCommentCount.setText(activity.getString(R.string.commentCount, commentCount));
				}else{
					tvCommentCount.setText(activity.getString(R.string.commentsCount, commentCount));
				}
			} else {
				tvCommentCount.setVisibility(View.GONE);
			}

			if (shareCount > 0) {
				tvShareCount.setVisibility(View.VISIBLE);
				if(shareCount == 1){
					tvShareCount.setText(activity.getString(R.string.shareCount, shareCount));
				}else{
					tvShareCount.setText(activity.getString(R.string.sharesCount, shareCount));
				}
			} else {
				tvShareCount.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The activity is notified before the fragment swap. Reusing one fragment means only the
	 * latest messageIndex and category are kept.
	 */
	protected void showLikeListView(long messageIndex) {
		activity.onShowLikeListView();
		if(fm_LikeUserList == null){
			fm_LikeUserList = Fm_LikeUserList.newInstance(messageIndex, Fm_LikeUserList.LikeUserCategory.Board);
		}else{
			fm_LikeUserList.setDefaultValues(messageIndex, Fm_LikeUserList.LikeUserCategory.Board);
		}
		activity.replaceFragment(fm_LikeUserList, true);
	}
	private DisplayImageOptions options;
	/**
	 * Built once and shared by all rows. resetViewBeforeLoading clears a recycled row's old image,
	 * and the gray placeholder shows during the 20 ms delay and the load. Results are cached in
	 * memory and on disk.
	 */
	public DisplayImageOptions getBoardImageLoadOptions(){
		if(options == null){
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.color.gray1)
			.resetViewBeforeLoading(true).delayBeforeLoading(20).cacheOnDisc(true).cacheInMemory(true)
			.build();
		}
		return options;
	}
	/**
	 * Holds the holder, message and position from one bind so each click and each reaction
	 * callback updates that row.
	 */
	class BoardListener implements View.OnClickListener {

		TimeLineViewHolder viewHolder;
		MessageDTO messageDTO;
		int position;

		public BoardListener(TimeLineViewHolder viewHolder, MessageDTO messageDTO, int position) {
			this.viewHolder = viewHolder;
			this.messageDTO = messageDTO;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A null message makes every click do nothing.
			if(messageDTO == null){
				return;
			}
			switch (v.getId()) {
				case R.id.butLike: {
					// The reaction call decides whether the like was added or removed and reports
					// it through onAdded or onDeleted. Only the local count is adjusted, then
					// redrawn.
					new InsertMessageReaction(activity, messageDTO, MessageReactionDTO.MessageReactionType.G_Like, new InsertMessageReaction.InsertMessageListener(){

						@Override
						public void onDeleted() {
							int newLikeCount = messageDTO.likeCount;
							// The decrement stops at zero, so a count of 0 stays 0 and never turns
							// negative, which would hide the like count.
							if(newLikeCount > 0){
								--newLikeCount;
							}
							messageDTO.likeCount = newLikeCount;
							setLikeCommentShareCount(viewHolder.vLikeCommentCount, viewHolder.ivLike, viewHolder.tvLikeCount,
									viewHolder.tvCommentCount, viewHolder.tvShareCount, messageDTO);
						}

						@Override
						public void onAdded() {
							int newLikeCount = messageDTO.likeCount + 1;
							messageDTO.likeCount = newLikeCount;
							setLikeCommentShareCount(viewHolder.vLikeCommentCount, viewHolder.ivLike, viewHolder.tvLikeCount,
									viewHolder.tvCommentCount, viewHolder.tvShareCount, messageDTO);
						}});

					break;
				}
				case R.id.rlListItemMessage: {
					// Tapping the row body opens the comment view for this message at this
					// position.
					activity.showCommentView(position, messageDTO, false);

					break;
				}
				case R.id.butPosting: {
					activity.showCommentView(position, messageDTO, false);
					// Same as a row tap, followed by a simulated tap on the activity's comment
					// field once the comment view is shown.
					activity.etComment.performClick();
					break;
				}
			}
		}
	}
}
