/*
 * Activity that shows one user's page. It takes the user's index, profile image URL and name from
 * saved state or launch extras, and finishes if neither gives a user. Otherwise it shows the main
 * page fragment and swaps in message-detail and full-image fragments when the timeline asks for
 * them. The comment input bar and the full-image buttons belong to the activity, and onClick
 * routes their clicks to whichever of those fragments exists. The ad manager is created in
 * onCreate and is passed every resume, pause and destroy event.
 */
package com.selvara.baekseok_board.activity.userpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.board.AddCommentThread;
import com.selvara.baekseok_board.activity.board.BoardActivity;
import com.selvara.baekseok_board.activity.board.MoreDialog;
import com.selvara.baekseok_board.activity.board.TimelineMessageShowHelper;
import com.selvara.baekseok_board.activity.home.AppController;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.base.TimeLineBaseActivity;
import com.selvara.baekseok_board.db.MessageBaseDTO;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.db.UserInfoDTO;
import com.selvara.baekseok_board.fileuploader.FileUploadHelper;
import com.selvara.baekseok_board.utils.CommonUtil;
import com.selvara.baekseok_board.utils.L;
import com.selvara.baekseok_board.utils.ViewUtil;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * Acts as its own MoreDialog.RedrawManager, so dialog-driven deletes and redraws go to the main
 * fragment's list adapter.
 */
public class UserPageActivity extends TimeLineBaseActivity implements MoreDialog.RedrawManager, View.OnClickListener {
	/**********************************************
	 * 아담뷰 관련
	 **********************************************/
	private AdlibManager mManager;

	@Override
	protected void onResume() {
		// mManager is assigned in onCreate, which runs before the first onResume, so it is not
		// null here.
		mManager.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		mManager.onPause(this);
		super.onPause();
	}
	/**********************************************
	 * 끝
	 **********************************************/
	public boolean isMyPage;
	/**
	 * The user whose page is shown. It is written into the saved-state bundle so a recreated
	 * activity shows the same user.
	 */
	public UserInfoDTO mUserInfo;
	private Fm_UserPageMain fm_UserPageMain;
	private Fm_MessageDetail fm_MessageDetail;
	private Fm_MessageFullImg fm_MessageFullImg;
	/**
	 * Built when the activity is constructed, so posted runnables run on the thread that created
	 * the activity. The comment callback uses this to do its view work.
	 */
	private Handler handler = new Handler();
	ImageLoader imageLoader = ImageLoader.getInstance();

	public UserPageActivity() {
		super(R.layout.activity_user_page, R.id.flUserPageMain, SlidingMenu.TOUCHMODE_NONE);
		isNotUseSlidingMenu = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		isNotUseFinishConfirm = true;

		// Saved state is checked before the launch extras, so after recreation the serialized user
		// is used rather than the values in the intent.
		if (savedInstanceState != null) {
			mUserInfo = (UserInfoDTO) savedInstanceState.getSerializable(UserInfoDTO.NAME);
		} else if (getIntent().getExtras() != null) {
			mUserInfo = new UserInfoDTO();
			// getInt returns 0 when the "userIndex" extra is absent, so a launch without it opens
			// the page of user index 0.
			mUserInfo.userIndex = getIntent().getExtras().getInt("userIndex");
			mUserInfo.imgUrl = getIntent().getExtras().getString("userPfImgUrl");
			mUserInfo.name = getIntent().getExtras().getString("name");
		}
		if (mUserInfo != null) {
			// True only when the shown user's index equals the logged-in user's index.
			isMyPage = mUserInfo.userIndex == MainUserCtrl.m_UserInfo.userIndex;
			showUserPageMain();
		} else {
			// finish() does not return, so the rest of onCreate still runs. mManager is therefore
			// still created, and onPause and onDestroy can call it.
			finish();
		}

		butShowGnb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		/**********************************************
		 * 아담뷰 관련
		 **********************************************/
		//*** Adlib configuration (Overall the platforms are dynamically loaded.)
		mManager = new AdlibManager();
		mManager.onCreate(this);
		// Maps each ad platform name to the class the ad library loads for it.
		AdlibConfig.getInstance().bindPlatform("ADMOB", "com.selvara.baekseok_board.ad.SubAdlibAdViewAdmob");
		AdlibConfig.getInstance().bindPlatform("ADAM", "com.selvara.baekseok_board.ad.SubAdlibAdViewAdam");
		// Input your AppKey created from adlibmanager.com
		mManager.setAdlibKey("YOUR_ADLIB_KEY");
		/**********************************************
		 * 끝
		 **********************************************/

		// GA script
		Tracker t = AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER);
		t.setScreenName("UserPageActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
    
        /**********************************************
         * 아담모 배너 만들 R의 ID 저장
         **********************************************/
        setAdsContainer(R.id.ads);
        /**********************************************
         * 끝
         **********************************************/
	}
    
    public void setAdsContainer(int rid) {
        mManager.setAdsContainer(rid);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera, crop and file-picker results are handed to the main fragment's upload helper,
		// but only while that fragment is the current one. Every other result goes to the base
		// class.
		if (currStepFragment == fm_UserPageMain && (requestCode == FileUploadHelper.PICK_FROM_CAMERA || requestCode == FileUploadHelper.CROP_FROM_CAMERA || requestCode == FileUploadHelper.PICK_FROM_FILE)) {
			fm_UserPageMain.fileUploadHelper.onActivityResult(this, requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void showUserPageMain() {
		if (fm_UserPageMain == null) {
			fm_UserPageMain = new Fm_UserPageMain();
		}
		// A fresh helper is built on each call and bound to the main fragment, so message
		// callbacks reach that fragment.
		showHelper = new TimelineMessageShowHelper(this, imageLoader, handler, fm_UserPageMain);
		replaceFragment(fm_UserPageMain, false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mUserInfo != null) {
			outState.putSerializable(UserInfoDTO.NAME, mUserInfo);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public MoreDialog.RedrawManager getRedrawManager() {
		return this;
	}

	@Override
	public void showCommentView(int position, MessageDTO messageDTO, boolean refreshHeader) {
		// Creates the main fragment if it does not exist yet, so that later callbacks to the main
		// fragment find it even if the detail view is opened first.
		if (fm_UserPageMain == null) {
			fm_UserPageMain = new Fm_UserPageMain();
		}

		if (fm_MessageDetail == null) {
			// The first request creates the detail fragment. Later requests reuse it and only
			// reset its position, message and header flag.
			fm_MessageDetail = Fm_MessageDetail.newInstance(position, messageDTO, refreshHeader);
		} else {
			fm_MessageDetail.setDefaultValues(position, messageDTO, refreshHeader);
		}
		// If the detail view is already on screen, show() refreshes it in place instead of
		// replacing the fragment with itself.
		if (currStepFragment != fm_MessageDetail) {
			replaceFragment(fm_MessageDetail, true);
		} else {
			fm_MessageDetail.show();
		}
	}

	@Override
	public void showFullImageView(BoardActivity.FullImageType type, MessageDTO dto) {
		if (fm_MessageFullImg == null) {
			fm_MessageFullImg = Fm_MessageFullImg.newInstance(type, dto);
		} else {
			fm_MessageFullImg.setDefaultValues(type, dto);
		}
		// Unlike the detail view, the full-image fragment is always replaced in, even if it is
		// already current.
		replaceFragment(fm_MessageFullImg, true);
	}

	@Override
	protected void onDestroy() {
		Crouton.cancelAllCroutons();
		mManager.onDestroy(this);
		super.onDestroy();
	}

	// 댓글 입력창과 전체 이미지 버튼 초기화
	public void initViews() {
		vBar = findViewById(R.id.vBar);
		rlInputComment = findViewById(R.id.rlInputComment);
		butInput = rlInputComment.findViewById(R.id.butInput);
		butInput.setOnClickListener(this);

		tvTextLength = rlInputComment.findViewById(R.id.tvTextLength);

		etComment = rlInputComment.findViewById(R.id.etComment);
		// The 200-character cap matches the maximum shown by the length counter in onTextChanged.
		etComment.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
		etComment.setOnClickListener(this);
		etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// isEtCall is set only by a tap on the field in onClick. The keyboard therefore
				// opens only for a tap-driven focus, and resetting the flag keeps later focus
				// changes from reopening it.
				if (hasFocus && isEtCall) {
					isEtCall = false;
					CommonUtil.showKeyboard(UserPageActivity.this, etComment);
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
					// Visibility and the enabled state change only on the transition from hidden
					// to shown. The counter text below is updated on every change.
					if (!tvTextLength.isShown()) {
						tvTextLength.setVisibility(View.VISIBLE);
						butInput.setEnabled(true);
					}
					// For example, typing "abc" shows "3" in blue followed by " / 200" in grey.
					String length = String.format("<font color='#33B5E5'>%d</font><font color='#9a9a9a'> / %d</font>", s.length(), 200);
					tvTextLength.setText(Html.fromHtml(length));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		vFullImageButtons = findViewById(R.id.vsFullImageButtons);
		butSetBackground = vFullImageButtons.findViewById(R.id.butSetBackground);
		butSaveImage = vFullImageButtons.findViewById(R.id.butSaveImage);
		butSetBackground.setOnClickListener(this);
		butSaveImage.setOnClickListener(this);
	}

	@Override
	public void onDeletedMyMessage(MessageBaseDTO messageDTO) {
		if (fm_UserPageMain != null) {
			fm_UserPageMain.lvMainAdapter.remove(messageDTO);
		}
	}

	@Override
	public void redrawSingRow(MessageBaseDTO messageDTO) {
		L.p(messageDTO);
		if (fm_UserPageMain != null) {
			ViewUtil.redrawRow(fm_UserPageMain.lvMain.getRefreshableView(), messageDTO);
		}
	}

	@Override
	public void notifyAllDataSetChanged() {
		if (fm_UserPageMain != null) {
			fm_UserPageMain.lvMainAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onShowLikeListView() {
		if (fm_UserPageMain != null) {
			fm_UserPageMain.lvMainAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.butInput) {
			// The comment is sent only if logonCheck passes.
			if (MainUserCtrl.getInstance(getApplicationContext()).logonCheck(this)) {
				try {
					// The button is disabled before sending, so a second tap cannot send the same
					// text twice. Typing re-enables it.
					butInput.setEnabled(false);
					CommonUtil.hideKeyboard(this, etComment);
					MessageDTO addMsg = new MessageDTO();
					addMsg.content = etComment.getText().toString();// 글 내용 저장
					// Comments always attach to the message shown in the detail fragment, so this
					// branch depends on fm_MessageDetail having been created by showCommentView.
					addMsg.parentNum = fm_MessageDetail.mMessageDTO.num;
					addMsg.name = MainUserCtrl.m_UserInfo.name;
					// AddCommentThread runs the callback after it adds the comment. The reply
					// count is updated inside the callback, and the header refresh, clear and
					// auto-refresh are posted through handler.
					new AddCommentThread(UserPageActivity.this, addMsg, new Runnable() {
						@Override
						public void run() {
							// Example: a message with 4 replies is set to 5 after a successful
							// send.
							int replyCount = fm_MessageDetail.mMessageDTO.replyCount + 1;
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
					System.out.println("메세지 입력 실패");
				}
			}
		} else if (id == R.id.etComment) {
			// If the field already has focus, a tap would fire no focus change. So focus is
			// cleared and requested again 100 ms later, which lets the listener see hasFocus with
			// isEtCall set and show the keyboard.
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
		} else if (id == R.id.butSetBackground) {
			// These buttons act only once the full-image fragment has been created.
			if (fm_MessageFullImg != null) {
				fm_MessageFullImg.clickSetBackgroud();
			}
		} else if (id == R.id.butSaveImage) {
			if (fm_MessageFullImg != null) {
				fm_MessageFullImg.clickSaveImage();
			}
		}
	}

	@Override
	public boolean isMainUserConentClicked(int messageUserIndex) {
		// True when the message's author is the user whose page is shown, not necessarily the
		// logged-in user.
		return messageUserIndex == mUserInfo.userIndex;
	}

	@Override
	public void OnMainUserImageViewClicked(MessageBaseDTO dto) {
		if (fm_UserPageMain != null && fm_UserPageMain.lvMain != null) {
			// Tapping the page owner's own image scrolls the timeline back to the first row
			// instead of opening a new page.
			fm_UserPageMain.lvMain.getRefreshableView().setSelection(0);
		}
	}

	@Override
	public void OnOtherUserImageViewClicked(MessageBaseDTO dto) {
		if (showHelper != null) {
			// Another user's image opens that user's page without CLEAR_TOP, so the new page goes
			// on top of this one.
			startUserPage(this, dto, false);
		}
	}

	/**
	 * 다른 사람 페이지 진입 액티비티 이동
	 * 
	 * @param activity
	 *            activity
	 * @param dto
	 *            MessageBaseDTO
	 * @param isClearTop
	 *            isClearTop 현재 유저페이지에서 다른 사람 유저페이지 때 true값
	 */
	public static void startUserPage(FragmentActivity activity, MessageBaseDTO dto, boolean isClearTop) {
		// Pulls the author's index, image URL and name from the message and passes them to the
		// overload below.
		startUserPage(activity, dto.userIndex, dto.upImgUrl, dto.name, isClearTop);
	}

	/**
	 * 다른 사람 페이지 진입 액티비티 이동
	 * 
	 * @param activity
	 *            activity
	 * @param userIndex
	 *            해당 글을 쓴 유저 인덱스
	 * @param upImgUrl
	 *            해당 글을 쓴 유저 이미지 주소
	 * @param isClearTop
	 *            isClearTop 현재 유저페이지에서 다른 사람 유저페이지 때 true값
	 */
	public static void startUserPage(FragmentActivity activity, int userIndex, String upImgUrl, String name, boolean isClearTop) {
		// The extra keys here must match the ones onCreate reads: "userIndex", "userPfImgUrl" and
		// "name".
		Intent intent = new Intent(activity, UserPageActivity.class);
		intent.putExtra("userIndex", userIndex);
		intent.putExtra("userPfImgUrl", upImgUrl);
		intent.putExtra("name", name);
		if (isClearTop) {
			// CLEAR_TOP finishes an existing UserPageActivity in the task with everything above it
			// and opens this user's page in its place, so jumping between user pages does not keep
			// stacking new ones.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		activity.startActivity(intent);
	}
}
