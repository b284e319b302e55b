/*
 * Shows one board post as the header of a pull-to-refresh list and loads its comments page by page
 * below it. A host calls setDefaultValues to store the post and raise isReset. The next
 * onActivityCreated then builds the data controller and calls show, which resets paging, fills the
 * header, and either shows an empty row or starts startAutoRefresh. Comment pages arrive through
 * the controller's listener and are appended to the adapter. RefreshHeaderMsg refetches the post
 * on a worker thread and copies it into mMessageDTO, which the host's list row also draws, then
 * redraws the header through handler.
 */
package com.selvara.baekseok_board.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.board.BoardActivity;
import com.selvara.baekseok_board.activity.board.BoardListManager;
import com.selvara.baekseok_board.activity.board.DataCtrl_MessageList;
import com.selvara.baekseok_board.activity.board.MessageDetailAdapter;
import com.selvara.baekseok_board.activity.board.MoreDialog;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.activity.shopinfo.ShopActivity;
import com.selvara.baekseok_board.activity.userpage.UserPageActivity;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.db.MessageReactionDTO;
import com.selvara.baekseok_board.db.PageDTO;
import com.selvara.baekseok_board.network.ArrayDataController;
import com.selvara.baekseok_board.network.JSonParser;
import com.selvara.baekseok_board.sharedMethod.AUIL_Options;
import com.selvara.baekseok_board.sharedMethod.ServerValues;
import com.selvara.baekseok_board.thread.InsertMessageReaction;
import com.selvara.baekseok_board.utils.DateUtil;
import com.selvara.baekseok_board.utils.DialogUtils;
import com.selvara.baekseok_board.utils.LocalUtil;
import com.selvara.baekseok_board.utils.LocalValues;
import com.selvara.baekseok_board.utils.NetworkUtil;
import com.selvara.baekseok_board.utils.ShareValues;
import com.selvara.baekseok_board.utils.ViewUtil;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;

/**
 *   게시물 상세 보기 기능 제공
 *   코멘트 기능 제공
 */
@SuppressLint("InflateParams")
public abstract class Fm_MessageDetailBase extends Fragment_ForReplace<TimeLineBaseActivity> implements View.OnClickListener {

	/**
	 * onClick acts only on FULL, and setImgOrYoutube is the only place that sets imgType away from
	 * its starting NONE.
	 */
	public enum ImgType { NONE, CROP, FULL, YOUTUBE, THUM_GIF, SHOW_GIF }

	/**
	 * Passed as the last argument to ViewUtil.AddBubble when an author name is put into the
	 * comment box.
	 */
	public static int CommentLenth = 100;
	private LinearLayout llHeaderButtons;
	private LinearLayout butPosting;
	private LinearLayout butLike;
	/**
	 * Static, so every instance shares one value; setDefaultValues sets it to the post number and
	 * onPause sets it back to 0.
	 */
	public static long mMsgNum = 0;
	private ImageView ivImageOrYoutube, ivUser, ivLike, ivMore;
	private TextView tvBoardContent, tvRegistTime, tvUserID, tvLikeCount,tvLike, tvCommentCount, tvShareCount;
	private View vLikeCommentCount;
	private LinearLayout llMain;
	private FrameLayout butMore;
	public MessageDetailAdapter commentListAdapter;
	private ProgressBar pbLoading;
	private PullToRefreshListView lvDetailMsg;
	/**
	 * True from the start of startAutoRefresh until the runnable posted by threadFinishWork has
	 * run.
	 */
	public boolean isAutoRefreshing = false;
	public boolean isCommentEndOfList = false;
	public int lastBoardCount = 0;
	public MessageDTO mMessageDTO;
	private boolean isFullImageEnabled = true;
	/**
	 * Offset sent as startPoint for the next comment page; grows by MESSAGE_DISPLAY_COUNT after
	 * each successful download and returns to 0 in clear.
	 */
	private int iPage = 0;
	protected int mMsgPos = 0;
	/**
	 * When true, show zeroes the local like and reply counts and then refetches the post once
	 * through RefreshHeaderMsg.
	 */
	protected boolean mRefreshHeader;
	private View vHeader;
	/**
	 * The first non-empty page sets pivotTime; later page requests send that same value until
	 * clear resets both fields.
	 */
	private boolean isFirst = true;
	private String pivotTime;
	/**
	 * Marks a load started by the pull gesture, so threadFinishWork ends the pull animation only
	 * for those loads.
	 */
	private boolean isPulltoRefresh = false;

	private Animation rotate;
	private LinearLayout loading;
	private ImageView ivLoaing;

	private ImgType imgType = ImgType.NONE;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The flag is cleared before loading, so a later onActivityCreated reloads only if
		// setDefaultValues has raised it again.
		if(isReset) {
			isReset = false;
			// The controller gets this fragment's handler, the same one that shows the offline
			// toast for message 1002.
			dataCtrl_MessageList = new DataCtrl_MessageList(getActivity(), handler);
			show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mMsgNum = 0;
	}

	public Fm_MessageDetailBase() {
		super(R.layout.fm_board_detail);
	}

	@Override
	protected void initViews(LayoutInflater inflater, View v) {
		// The header and the loading footer are both added before setAdapter, the order older
		// ListView versions require.
		lvDetailMsg = v.findViewById(R.id.lvDetailMsg);

		// header view 추가
		addHeaderView(inflater);

		commentListAdapter = new MessageDetailAdapter(getRealActivity(), this);
		lvDetailMsg.getRefreshableView().setCacheColorHint(getActivity().getResources().getColor(R.color.dark_gray2));
		lvDetailMsg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull from the top clears all paging state so comments reload from the first
				// page; a pull from the bottom keeps iPage and pivotTime and appends the next
				// page.
				if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
					clear();
				Crouton.cancelAllCroutons();
				isPulltoRefresh = true;
				startAutoRefresh(mMsgPos);
			}
		});
		setLoadingView(lvDetailMsg);
		lvDetailMsg.setAdapter(commentListAdapter);

	}

	/**
	 * Resets paging and empties the adapter, or creates one if none exists. Any Throwable thrown
	 * here finishes the host activity.
	 */
	public void clear() {
		try {
			BoardActivity.iNotiCount = 0;
			isFirst = true;
			pivotTime = null;
			iPage = 0;
			isCommentEndOfList = false;
			// Also clears the shared notification counter on BoardActivity.
			if(commentListAdapter == null) {
				commentListAdapter = new MessageDetailAdapter(getRealActivity(), this);
				lvDetailMsg.setAdapter(commentListAdapter);
			}
			else {
				commentListAdapter.clear();
			}
			commentListAdapter.notifyDataSetChanged();
		} catch (Throwable t) {
			if(getActivity() != null)
				getActivity().finish();
		}
	}

	/**
	 * setImgOrYoutube passes false, so the old drawable stays in the view until a new load
	 * replaces it.
	 */
	public void clearViews(boolean withResetValue) {
		if(pbLoading != null) {
			pbLoading.setVisibility(View.GONE);
		}
		if(ivImageOrYoutube != null) {
			if(withResetValue)
				ivImageOrYoutube.setImageDrawable(null);
			ivImageOrYoutube.setVisibility(View.GONE);
		}
	}

	/**
	 * vHeader is inflated only once and kept, so a later call reuses the same header views and
	 * only attaches them to the list again.
	 */
	private void addHeaderView(LayoutInflater inflater) {
		/** header 뷰 설정 */
		if(vHeader == null) {
			vHeader = inflater.inflate(R.layout.listitem_message_detail, null);
			llHeaderButtons = vHeader.findViewById(R.id.llButtons);
			ivUser = vHeader.findViewById(R.id.ivUser);
			tvUserID = vHeader.findViewById(R.id.tvUserID);
			tvUserID.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the author name puts that name into the host's comment box as a
					// bubble.
					addBubble(mMessageDTO.name);
				}
			});
			tvRegistTime = vHeader.findViewById(R.id.tvRegistTime);
			tvBoardContent = vHeader.findViewById(R.id.tvBoardContent);
			tvBoardContent.setMaxLines(300);
			tvBoardContent.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
			ivImageOrYoutube = vHeader.findViewById(R.id.ivImageOrYoutube);
			ivImageOrYoutube.setClickable(true);
			ivImageOrYoutube.setOnClickListener(this);

			pbLoading = vHeader.findViewById(R.id.pbLoding);
			vLikeCommentCount = vHeader.findViewById(R.id.vLikeCommentCount);
			ivLike = vHeader.findViewById(R.id.ivLike);
			tvLikeCount = vHeader.findViewById(R.id.tvLikeCount);
			tvCommentCount = vHeader.findViewById(R.id.tvCommentCount);
			tvShareCount = vHeader.findViewById(R.id.tvShareCount);

			butMore = vHeader.findViewById(R.id.butMore);
			ivMore = vHeader.findViewById(R.id.ivMore);
			butLike = vHeader.findViewById(R.id.butLike);
			butPosting = vHeader.findViewById(R.id.butPosting);
			butLike.setOnClickListener(this);
			butPosting.setOnClickListener(this);
			tvLike = vHeader.findViewById(R.id.tvLike);
			LinearLayout llButtons = vHeader.findViewById(R.id.llButtons);
			llButtons.setBackgroundResource(R.drawable.inner_buttons_shape);
		}
		lvDetailMsg.getRefreshableView().addHeaderView(vHeader);
	}

	public void addBubble(String userID) {
		ViewUtil.AddBubble(getActivity(), getRealActivity().etComment, userID, CommentLenth);
	}

	/** Header view 를 설정 >> 유저 프로파일 사진, 아이디, 시간, 본문, 이미지, 좋아요 수, 리플 수 */
	private void setHeaderView() {

		llHeaderButtons.setVisibility(View.VISIBLE);
		setUserContent();
		// 유저 프로파일 사진 설정
		String upImgUrl = mMessageDTO.upImgUrl;
		if(upImgUrl != null) {
			// The stored value is turned into a full medium-size path; a null value shows the
			// empty profile icon instead.
			upImgUrl = LocalUtil.getFullProfileImgPath(upImgUrl , LocalUtil.Size.Medium);
			imageLoader.displayImage(upImgUrl, ivUser, AUIL_Options.getUserProfileCircleOptions());
		} else {
			ivUser.setImageResource(R.drawable.icon_profile_img_empty);
		}
		String regTime = mMessageDTO.registTime;
		regTime = DateUtil.calculateRegTimeToNowAtGmt(regTime, getActivity());
		// On a null result the previous time text stays.
		if (regTime != null) tvRegistTime.setText(regTime);

		// Passing 0 changes no count; it only redraws the like, comment and share counts from
		// mMessageDTO.
		addLikeCount(0);			//카운트 & 텍스트 설정 Like, Comment, Share
		addReplyCount(0);

		tvLike.setText(getActivity().getString(R.string.like));

		//imgType 변경 및 이미지 & 유투브 썸네일 출력
		setImgOrYoutube();
	}

	/**
	 * Applies only when a host activity is attached; without one, the More button and the profile
	 * click are left as they were.
	 */
	private void setUserContent() {
		ivMore.setImageResource(R.drawable.but_post_option_selector);
		tvUserID.setText(mMessageDTO.name);

		tvBoardContent.setText(mMessageDTO.content);

		int userIndex = mMessageDTO.userIndex;
		if(getRealActivity() != null) {
			UserPageHelper.setIvUserClickListener(ivUser, mMessageDTO, getRealActivity());
			// The options menu is shown for the author's own post, or for any post when the
			// logged-in user has the admin index.
			if(userIndex == MainUserCtrl.m_UserInfo.userIndex || MainUserCtrl.m_UserInfo.userIndex == LocalValues.ADMIN_INDEX) {								// myPost
				tvUserID.setTextColor(getActivity().getResources().getColor(R.color.myPostName));
				butMore.setVisibility(View.VISIBLE);
				butMore.setClickable(true);
				butMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getRealActivity().showHelper.moreDialog.showMoreDialog(MoreDialog.MoreTypeBoard.MyPost, mMessageDTO, getRealActivity().getRedrawManager(), new MoreDialog.MoreDialogListener() {
							@Override
							public void OnDelete() {
								if(getRealActivity().getRedrawManager() != null) {
									// After a delete, the host's list drops the row and the detail
									// view closes with a back press.
									getRealActivity().getRedrawManager().onDeletedMyMessage(mMessageDTO);
								}
								getActivity().onBackPressed();
							}
						});
					}
				});
			} else {																				// other user's post
				tvUserID.setTextColor(getActivity().getResources().getColor(R.color.black));
				butMore.setVisibility(View.GONE);
				butMore.setClickable(true);
				butMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshHeaderView();
						getRealActivity().showHelper.moreDialog.showMoreDialog(MoreDialog.MoreTypeBoard.Post, mMessageDTO, getRealActivity().getRedrawManager(), new MoreDialog.MoreDialogListener() {
							@Override
							public void OnDelete() {
							}
						});
					}
				});
			}
		} 
	}

	/** 이미지, 유투브 섬네일을 출력 */
	private void setImgOrYoutube() {
		// Only imageLink is read: a non-null path is appended to ROOT_IMAGE_URL and imgType
		// becomes FULL; a null path leaves the image view hidden.
		String imageLink = mMessageDTO.imageLink;
		String link = null;
		clearViews(false);

		ivImageOrYoutube.setClickable(true);
		if(imageLink != null) {
			link = imageLink;
			link = ServerValues.ROOT_IMAGE_URL + link;
			imgType = ImgType.FULL;
		}
		if(link != null) {
			ivImageOrYoutube.setVisibility(View.VISIBLE);
			// Board and user page hosts use showHelper options; the shop uses shopshowHelper.
			if(getRealActivity() instanceof BoardActivity || getRealActivity() instanceof UserPageActivity) {
				// The listener shows pbLoading while the image loads and hides it on failure,
				// success or cancel.
				imageLoader.displayImage(link, ivImageOrYoutube,getRealActivity().showHelper.getBoardImageLoadOptions(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) { pbLoading.setVisibility(View.VISIBLE); }
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) { pbLoading.setVisibility(View.GONE); }
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { pbLoading.setVisibility(View.GONE); }
					@Override
					public void onLoadingCancelled(String imageUri, View view) { pbLoading.setVisibility(View.GONE); }
				});
			} else {
				imageLoader.displayImage(link, ivImageOrYoutube,getRealActivity().shopshowHelper.getBoardImageLoadOptions(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) { pbLoading.setVisibility(View.VISIBLE); }
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) { pbLoading.setVisibility(View.GONE); }
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { pbLoading.setVisibility(View.GONE); }
					@Override
					public void onLoadingCancelled(String imageUri, View view) { pbLoading.setVisibility(View.GONE); }
				});
			}
		}
	}


	/**
	 * The new count is stored in mMessageDTO first, so it stays set even when the redraw call
	 * throws and the exception is swallowed.
	 */
	public void replyCountChange(int count){
		try{
			mMessageDTO.replyCount = count;
			getRealActivity().getRedrawManager().redrawSingRow(mMessageDTO);
		}catch(Exception e){}
	}
	/**
	 * Same pattern as replyCountChange, for the like count.
	 */
	private void likeCountChange(int count){
		try{
			mMessageDTO.likeCount = count;
			getRealActivity().getRedrawManager().redrawSingRow(mMessageDTO);
		}catch(Exception e){}
	}

	/**
	 * Same pattern as replyCountChange, for the share count.
	 */
	private void shareCountChange(int count){
		try{
			mMessageDTO.shareCount = count;
			getRealActivity().getRedrawManager().redrawSingRow(mMessageDTO);
		}catch(Exception e){}
	}

	/**
	 * Each call starts a new RefreshHeaderMsg thread.
	 */
	public void refreshHeaderView() {
		new RefreshHeaderMsg().start();
	}

	/** 등록 시간 갱신 */
	private void setRegistTime() {
		String regTime = mMessageDTO.registTime;
		regTime = DateUtil.calculateRegTimeToNowAtGmt(regTime, getActivity());
		if (regTime != null) tvRegistTime.setText(regTime);
	}

	/**
	 * Example: likeCount 4 with add -1 stores 3 and redraws the host row, then redraws the header
	 * counts. Board and user-page hosts use showHelper, shop hosts shopshowHelper; other hosts get
	 * no header redraw.
	 */
	public void addLikeCount(int add) {
		int likeCount = mMessageDTO.likeCount;
		if(add != 0) {
			likeCount += add;
			likeCountChange(likeCount);
		}
		if(getActivity() instanceof BoardActivity || getActivity() instanceof UserPageActivity) getRealActivity().showHelper.setLikeCommentShareCount(vLikeCommentCount, ivLike, tvLikeCount, tvCommentCount, tvShareCount, mMessageDTO);
		else if(getActivity() instanceof ShopActivity) getRealActivity().shopshowHelper.setLikeCommentShareCount(vLikeCommentCount, ivLike, tvLikeCount, tvCommentCount, tvShareCount, mMessageDTO);
	}

	/**
	 * Same flow as addLikeCount, applied to shareCount.
	 */
	public void addShareCount(int add) {
		int shareCount = mMessageDTO.shareCount;
		if(add != 0) {
			shareCount += add;
			shareCountChange(shareCount);
		}
		if(getActivity() instanceof BoardActivity || getActivity() instanceof UserPageActivity) getRealActivity().showHelper.setLikeCommentShareCount(vLikeCommentCount, ivLike, tvLikeCount, tvCommentCount, tvShareCount, mMessageDTO);
		else if(getActivity() instanceof ShopActivity) getRealActivity().shopshowHelper.setLikeCommentShareCount(vLikeCommentCount, ivLike, tvLikeCount, tvCommentCount, tvShareCount, mMessageDTO);
	}

	/**
	 * Same flow as addLikeCount, applied to replyCount; add 0 only redraws.
	 */
	public void addReplyCount(int add) {
		int replyCount = mMessageDTO.replyCount;
		if(add != 0) {
			replyCount += add;
			replyCountChange(replyCount);
		}
		if(getActivity() instanceof BoardActivity || getActivity() instanceof UserPageActivity) getRealActivity().showHelper.setLikeCommentShareCount(vLikeCommentCount, ivLike, tvLikeCount, tvCommentCount, tvShareCount, mMessageDTO);
		else if(getActivity() instanceof ShopActivity) getRealActivity().shopshowHelper.setLikeCommentShareCount(vLikeCommentCount, ivLike, tvLikeCount, tvCommentCount, tvShareCount, mMessageDTO);
	}
	/** Data Control*/
	DataCtrl_MessageList dataCtrl_MessageList;

	/**
	 * Loads the next comment page for the post currently shown.
	 */
	public void startAutoRefresh() {
		startAutoRefresh(mMsgPos);
	}
	/**
	 * 댓글 목록을 불러옴
	 */
	public void startAutoRefresh(final int pos) {
		// Nothing is requested until setDefaultValues has supplied a post.
		if(mMessageDTO == null)
			return;
		isAutoRefreshing = true;
		// Shows the rotating footer; it is hidden again when threadFinishWork runs.
		startRefresh();

		PageDTO pageDTO = new PageDTO();
		// The request asks for comments under this post's number, starting at iPage and bounded by
		// pivotTime.
		pageDTO.startPoint = iPage;
		pageDTO.parentNum = mMessageDTO.num;
		pageDTO.pivotTime = pivotTime;
		pageDTO.target = BoardListManager.PostFilter.ALL.value;
		dataCtrl_MessageList.getData(pageDTO , new ArrayDataController.ArrayDataControllerListener<Object>() {
			@Override
			public void OnEndOfList(Object additionalParam) {
			}
			@Override
			public void OnDownloadSuccess(ArrayList<Object> arrTemp, Object additionalParam, Object additionalData) {
				if(mMsgPos != pos) {
					DialogUtils.getInstance().showToast(getActivity() , R.string.loadFail);
					return;
				}
				// An empty page means no more comments.
				if(arrTemp.size() == 0) {
					isCommentEndOfList = true;
					MessageDTO emptyDto = new MessageDTO();
					emptyDto.registTime = "19910130";
					arrTemp.add(emptyDto);
				}
				else {
					if(isFirst) {
						isFirst = false;
						// A first page shorter than MESSAGE_DISPLAY_COUNT already holds every
						// comment.
						if(arrTemp.size() < ShareValues.MESSAGE_DISPLAY_COUNT)
							isCommentEndOfList = true;
						if(arrTemp.size() > 0) {
							Object obj = arrTemp.get(0);
							// pivotTime is the first item's registTime, or the current GMT time
							// when that item is not a MessageDTO.
							if(obj != null && obj instanceof MessageDTO)
								pivotTime = ((MessageDTO) obj).registTime;
							else
								pivotTime = DateUtil.getTodayAtGMT("yyyy-MM-dd HH:mm:ss");
						}
					}
					// Adds and refreshes under the adapter's lock.
					synchronized (commentListAdapter) {
						commentListAdapter.addAll(arrTemp);
						commentListAdapter.notifyDataSetChanged();
					}
				}
				iPage += ShareValues.MESSAGE_DISPLAY_COUNT;
				// A page size that is not a multiple of the page length marks the end. With a page
				// length of 20, a page of 20 keeps loading open and moves iPage to 20; a page of 7
				// gives 7 % 20 = 7, so the list end is set and only pull-from-top stays enabled.
				if(arrTemp.size() % ShareValues.MESSAGE_DISPLAY_COUNT != 0) {
					isCommentEndOfList = true;
					lvDetailMsg.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}

			@Override
			public void OnDownloadFail(Object additionalParam) {
				// After a failure both pull directions are enabled again so the user can retry
				// either way.
				lvDetailMsg.setMode(PullToRefreshBase.Mode.BOTH);
			}

			@Override
			public void OnThreadStart(ArrayList<Object> arrTemp, Object additionalParam) {
			}

			@Override
			public void OnThreadEnd(Object additionalParam) {
				// The thread-end callback may run off the UI thread, so threadFinishWork posts its
				// view changes through handler.
				threadFinishWork();
			}
		});
	}
	/**
	 * Hides the footer spinner and clears isAutoRefreshing on the handler's thread.
	 */
	private void threadFinishWork() {
		handler.post(new Runnable() {
			public void run() {
				endRefresh();
				if(isPulltoRefresh) {
					isPulltoRefresh = false;
					// A pull from the top also refetches the header post before the pull animation
					// ends.
					if(lvDetailMsg.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
						refreshHeaderView();
					lvDetailMsg.onRefreshComplete();
				}
				isAutoRefreshing = false;
			}
		});
	}

	/**
	* 데이터 및 뷰 초기화
	*/
	public void setDefaultValues(int pos, MessageDTO messageDTO, boolean refreshHeader) {
		isReset = true;
		mMsgPos = pos;
		mMsgNum = messageDTO.num;
		mMessageDTO = messageDTO;
		mRefreshHeader = refreshHeader;
	}

	/**
	 * clear runs first, so old comments and paging state never mix with the new post.
	 */
	public void show() {
		clear();
		if(mMessageDTO == null || lvDetailMsg == null || commentListAdapter == null) {
			return;
		}
		// 메시지 초기화
		int replyCount = mMessageDTO.replyCount;
		if(mRefreshHeader) {
			mMessageDTO.replyCount = 0;
			mMessageDTO.likeCount = 0;
		}
		setHeaderView();
		lvDetailMsg.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// With no replies, one empty MessageDTO row is shown and no request is made.
		if(replyCount == 0) {
			isCommentEndOfList = true;
			MessageDTO emptyDto = new MessageDTO();
			commentListAdapter.clear();
			commentListAdapter.add(emptyDto);
			commentListAdapter.notifyDataSetChanged();
		}
		else {
			startAutoRefresh(mMsgPos);
		}
		if(mRefreshHeader) {
			mRefreshHeader = false;
			refreshHeaderView();
		}
	}

	/**
	 * Runs on its own thread. It needs a connection, the parser's static success flag and a
	 * non-null result before anything changes.
	 */
	public class RefreshHeaderMsg extends Thread {
		@Override
		public void run() {
			if(NetworkUtil.isConnected(getActivity())) {
				JSonParser jSonParser = new JSonParser(getActivity());
				final MessageDTO msgDTO = jSonParser.getMessage(mMessageDTO.num);
				if(JSonParser.isSuccessDownloadHtml && msgDTO != null) {
					// Counts are pushed to the list row only when they differ from the local copy;
					// the rest is copied into mMessageDTO, the object the list row holds too.
					if(msgDTO.replyCount != mMessageDTO.replyCount)
						replyCountChange(msgDTO.replyCount);
					if(msgDTO.likeCount != mMessageDTO.likeCount)
						likeCountChange(msgDTO.likeCount);
					// The post's remaining fields are copied in place so the header and the host's
					// row see the same values.
					mMessageDTO.name = msgDTO.name; mMessageDTO.registTime = msgDTO.registTime; mMessageDTO.content = msgDTO.content;
					mMessageDTO.imageLink = msgDTO.imageLink; mMessageDTO.upImgUrl = msgDTO.upImgUrl;
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Views are updated only on handler's thread.
							setRegistTime();
							setHeaderView();
						}
					});
				}
			} else{
				// Offline: message 1002 shows the need-internet toast on the handler's thread.
				handler.sendEmptyMessage(1002);

			}
		}
	}

	/** ImageLoader */
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Handler created on the thread that builds this fragment; 1001 dismisses the shared progress
	 * dialog, and 1002 shows a toast only while an activity is attached.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1001:
					DialogUtils.getInstance().dismissProgressDialog();
					break;
				case 1002:
					if(getActivity() != null)
						DialogUtils.getInstance().showToast(getActivity(),getActivity().getString(R.string.NeedInternet));
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.ivImageOrYoutube:
				// The full image opens only while isFullImageEnabled is true and the image type is FULL.
				if(isFullImageEnabled) {
					if(imgType == ImgType.FULL) {		//이미지 상세보기
						getRealActivity().showFullImageView(BoardActivity.FullImageType.Jpg, mMessageDTO );
					}
				}
				break;
			case R.id.butLike:		//좋아요
				// The reaction object reports whether the like was removed or added, and the count
				// moves by one in that direction.
				new InsertMessageReaction(getActivity(), mMessageDTO, MessageReactionDTO.MessageReactionType.G_Like, new InsertMessageReaction.InsertMessageListener() {
					@Override
					public void onDeleted() { addLikeCount(-1); }
					@Override
					public void onAdded() { addLikeCount(1); }
				});
				break;
			case R.id.butPosting:		//포스팅 버튼
				// Both the posting button and the comment field forward a click to the host's
				// comment box.
				getRealActivity().etComment.performClick();
				break;
			case R.id.etComment:
				getRealActivity().etComment.performClick();
				break;
		}
	}

	/**
	 * Adds a hidden footer with a rotating icon. startRefresh shows it and endRefresh hides it, so
	 * the footer marks a comment load in progress.
	 */
	private void setLoadingView(PullToRefreshListView lvDetail) {
		  LayoutInflater inflater;
		  inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  loading = (LinearLayout) inflater.inflate(R.layout.listitem_loading, null);
		  loading.setVisibility(View.GONE);
		  ivLoaing = loading.findViewById(R.id.ivLoading);
		  rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate);
		  lvDetail.getRefreshableView().addFooterView(loading);
	}

	private void startRefresh() {
		loading.setVisibility(View.VISIBLE);
		ivLoaing.startAnimation(rotate);
	}

	private void endRefresh() {
		ivLoaing.clearAnimation();
		loading.setVisibility(View.GONE);
	}

}
