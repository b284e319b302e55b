/*
 * Keeps one pull-to-refresh list per post filter tab, each with its own paging state in a
 * BoardListBundle, and creates the bundle, list view and adapter the first time getListView asks
 * for a filter. Each load builds a PageDTO from the bundle's offset, pivot time and filter and
 * hands it, with the bundle, to DataCtrl_MessageList. The download callbacks append the rows to
 * that bundle's adapter, advance its offset and switch its pull modes. Calling clearListToZero
 * before startParseThread reloads from the first page, while calling startParseThread alone
 * appends the next page. Row redraws, deletions and post refreshes reach the bundles through the
 * RedrawManager callbacks, and UI work is posted to the activity's handler.
 */
package com.selvara.baekseok_board.activity.board;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.db.MessageBaseDTO;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.db.PageDTO;
import com.selvara.baekseok_board.network.ArrayDataController;
import com.selvara.baekseok_board.sharedMethod.AutoRefreshHelper;
import com.selvara.baekseok_board.utils.DateUtil;
import com.selvara.baekseok_board.utils.DialogUtils;
import com.selvara.baekseok_board.utils.L;
import com.selvara.baekseok_board.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 하나의 보드액티비티에 연결되어있으며,
 * 보드의 모든 탭의 데이터를 관리함.
 */
public class BoardListManager implements MoreDialog.RedrawManager{

	/**
	 * Paging and view state for one tab. isFirst stays true until the first successful download
	 * after a reset, and pivotTime is captured at that moment and sent with every later page
	 * request for the tab.
	 */
	public class BoardListBundle {
		PullToRefreshListView listView;
		BoardListAdapter boardListAdapter;

		/**
		 * Handed to getJson together with the bundle on every load, and emptied by
		 * clearListToZero.
		 */
		ArrayList<Object> arrTempMsgList = new ArrayList<>();
		boolean isPulltoRefresh = false;
		boolean isAutoRefreshing = false;
		/**
		 * Set when a download returns no rows. Once it is set, the list allows only
		 * pull-from-start, and reaching the last item can show the end-of-list toast.
		 */
		boolean isBoardEndOfList = false;
        boolean isFirst = true;
		int lastBoardCount = 0;
		/**
		 * An item offset, not a page number. It grows by the count of MessageDTO rows received and
		 * is sent as the request's startPoint.
		 */
		int startPoint = 0;
		/**
		 * Written by setCurrListViewItemPos and read back with a +1 shift by
		 * setCurrListViewPosRestore.
		 */
		int listviewPos = 0;
        String pivotTime = null;

		AutoRefreshHelper autoRefreshHelper;

		PostFilter postFilter = PostFilter.ALL;
	}

	/**
	 * value is sent to the server as the request's target. UserPage_Post returns 0 from both
	 * getters, and 0 is not a resource id.
	 */
	public enum PostFilter {
		ME(-1) {
			@Override
			public int getStringId() {
				return R.string.myPost;
			}

			@Override
			public int getIconId() {
				return R.drawable.but_icon_mypost_selector;
			}
		}, ALL(0) {
			@Override
			public int getStringId() {
				return R.string.allPost_Shot;
			}

			@Override
			public int getIconId() {
				return R.drawable.but_icon_allpost_selector;
			}
		}, UserPage_Post(1) {

			@Override
			public int getIconId() {
				return 0;
			}

			@Override
			public int getStringId() {
				return 0;
			}
		};

		public int value;

		PostFilter(int value) {
			this.value = value;
		}

		public abstract int getIconId();

		public abstract int getStringId();

	}
	// 탭 순서 관리
	public static ArrayList<PostFilter> arrTabList = new ArrayList<>();

	static {
		// ALL is the only tab added when the class loads.
		arrTabList.add(PostFilter.ALL);
	}

	private DataCtrl_MessageList dataCtrl_MessageList;
	private BoardActivity activity;
	private ImageLoader imageLoader;
	public Context context;

	public MessageDTO messageDTO;

	/**
	 * Bundles are created lazily by getListView, and the key is the filter each one loads.
	 */
	public Map<PostFilter, BoardListBundle> mpListBundle = new HashMap<>();
	public Handler handler;

	public PostFilter currPostFilter = PostFilter.ALL;
    public int userIndex = 0;

	/**
	 * The bundle is put in the map before initBundle runs because the listeners registered there
	 * look the bundle up by type. Creating the list also starts its first load.
	 */
	public PullToRefreshListView getListView(PostFilter type) {
		BoardListBundle bundle = mpListBundle.get(type);
		if (bundle == null) {
			bundle = new BoardListBundle();
			
			if(bundle != null) {
				mpListBundle.put(type, bundle);
			}
			
			initBundle(type, bundle);
		}
		
		return bundle.listView;
	}

	public Fm_MessageDetail fm_MessageDetail = null;

	public BoardListManager(BoardActivity activity, ImageLoader imageLoader) {
		this.activity = activity;
		this.handler = activity.handler;
		this.imageLoader = imageLoader;

		dataCtrl_MessageList = new DataCtrl_MessageList(activity, handler);
	}

	/**
	 * postFilter and autoRefreshHelper must be set before initListView, because initListView
	 * starts a load at once and that load reads the filter in getPageDTO and calls startRefresh on
	 * the helper.
	 */
	private void initBundle(PostFilter type, BoardListBundle bundle) {
		// 모든 탭에 사용할 공통 객체 생성
		bundle.listView = makeListView();
		bundle.postFilter = type;
		bundle.autoRefreshHelper = new AutoRefreshHelper(activity, bundle.listView);
		initListView(type, bundle);
	}

	private void initListView(final PostFilter type, final BoardListBundle bundle) {
		PullToRefreshListView lv = bundle.listView;

		// The list stays DISABLED until the first result arrives. The download callbacks or
		// threadFinishWork then switch it to a pull mode.
		lv.setMode(PullToRefreshBase.Mode.DISABLED);
		lv.getRefreshableView().setCacheColorHint(activity.getResources().getColor(R.color.dark_gray2));
		lv.getRefreshableView().setTag(type);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull from the start reloads from offset 0 with a new pivot time. A pull from
				// the end keeps startPoint and appends the next page.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					clearListToZero(bundle);
				}
				mpListBundle.get(type).isPulltoRefresh = true;
				startParseThread(bundle);
			}
		});

		lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The toast appears only when more than 10 rows are shown, so a short list that
				// ends quickly does not trigger it.
				if (mpListBundle.get(type).isBoardEndOfList && bundle != null && bundle.boardListAdapter != null) {
					if (bundle.boardListAdapter.getCount() > 10) {
						DialogUtils.getInstance().showToast(activity, R.string.endOfMessage);
					}
				}
			}
		});

		// The adapter gets the bundle itself, so it works on the same per-tab state.
		bundle.boardListAdapter = new BoardListAdapter(activity, bundle);
		lv.setAdapter(bundle.boardListAdapter);

		startParseThread(bundle);
	}

	private PullToRefreshListView makeListView() {
		PullToRefreshListView lv = new PullToRefreshListView(activity);
		lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		lv.getRefreshableView().setDivider(null);
		lv.getRefreshableView().setFastScrollEnabled(false);
		lv.getRefreshableView().setFooterDividersEnabled(false);
		lv.getRefreshableView().setHeaderDividersEnabled(false);
		lv.getRefreshableView().setFadingEdgeLength(0);
		return lv;
	}

	/**
	 * Every tab's list is redrawn because the same message can appear in several tabs. Only
	 * MessageDTO rows are redrawn, and the work is posted to the handler.
	 */
	@Override
	public void redrawSingRow(final MessageBaseDTO messageDTO) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						
						for (Map.Entry<PostFilter, BoardListBundle> entry : mpListBundle.entrySet()) {
							BoardListBundle bundle = entry.getValue();
							if (bundle != null && bundle.listView != null && bundle.listView.getRefreshableView() != null) {
								if(messageDTO instanceof MessageDTO) {									
									ViewUtil.redrawRow(bundle.listView.getRefreshableView(), messageDTO);
								}
							}
						}
					}
				});
	}

	public void clearListToZero(PostFilter type) {
		clearListToZero(mpListBundle.get(type));
	}

	/**
	 * A null bundle is ignored. Clearing pivotTime and setting isFirst back to true makes the next
	 * request start at offset 0 with no pivot, and the next success captures a new pivot.
	 */
	public void clearListToZero(BoardListBundle bundle) {
		if(bundle != null) {
			bundle.isBoardEndOfList = false;
			bundle.lastBoardCount = 0;
			bundle.boardListAdapter.clear();
			bundle.arrTempMsgList.clear();
			bundle.startPoint = 0;
            bundle.isFirst = true;
            bundle.pivotTime = null;
		}
	}

	public void startParseThread(PostFilter type) {
		startParseThread(mpListBundle.get(type));
	}

	/**
	 * The bundle is passed as additionalData so each callback gets back the tab it belongs to. The
	 * refreshing flag and the indicator are cleared again in threadFinishWork.
	 */
	public void startParseThread(final BoardListBundle bundle) {
		if (bundle == null) {
			return;
		}

		PageDTO pageDTO = getPageDTO(bundle);
		bundle.isAutoRefreshing = true;
		bundle.autoRefreshHelper.startRefresh();

		dataCtrl_MessageList.getData(pageDTO, bundle, new ArrayDataController.ArrayDataControllerListener<Object>() {
			@Override
			public void OnThreadStart(ArrayList<Object> arrTemp, Object additionalData) {}

			@Override
			public void OnDownloadSuccess(ArrayList<Object> arrTemp, Object additionalData, Object extraData) {
				if (additionalData instanceof BoardListBundle) {
					BoardListBundle bundle = (BoardListBundle) additionalData;
					// An empty page marks the end of the list and leaves only pull-from-start. If
					// this was the first load, the add-post button is still enabled.
					if (arrTemp.size() == 0) {
						bundle.isBoardEndOfList = true;
						bundle.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						
						if(bundle.isFirst){
							bundle.isFirst = false;
							activity.butAddPost.setEnabled(true);
						}
					} else {
						// Only MessageDTO items advance the offset. For example, a page of 20
						// messages plus 2 non-message items adds 20 to startPoint.
						int newStartPoint = 0;
						for(Object o: arrTemp){
							if(o instanceof MessageDTO){
								newStartPoint++;
							}
						}
						
						bundle.startPoint += newStartPoint;

                        if(bundle.isFirst){
                            bundle.isFirst = false;
                            activity.butAddPost.setEnabled(true);

                            // 맨 처음 데이터에 한해서 피봇 타임 입력한다.
                            // 첫 항목이 메시지가 아니면 현재 GMT 시각을 사용한다.
                            if(arrTemp.size() > 0 && arrTemp.get(0) != null) {
                                Object aMsg = arrTemp.get(0);
                                if (aMsg != null && aMsg instanceof MessageDTO) {
                                    // The first row's registTime becomes the pivot for this tab
                                    // until clearListToZero resets it.
                                    bundle.pivotTime = ((MessageDTO)aMsg).registTime;
                                } else {
                                    bundle.pivotTime = DateUtil.getTodayAtGMT("yyyy-MM-dd HH:mm:ss");
                                }
                            }

                            if (bundle.isBoardEndOfList == false) {
                                // BOTH lets a pull from the end request the next page at the new
                                // startPoint.
                                bundle.listView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                bundle.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }
						bundle.boardListAdapter.addAll_MessageList(arrTemp);
						bundle.boardListAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void OnDownloadFail(Object additionalData) {
				L.p("OnDownLoadFail!");
				if (additionalData instanceof BoardListBundle) {
					BoardListBundle bundle = (BoardListBundle) additionalData;
					threadFinishWork_NeedHandler(bundle);
					bundle.listView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}

			@Override
			public void OnEndOfList(Object additionalData) {}

			@Override
			public void OnThreadEnd(final Object additionalData) {
				// Posted to the handler because threadFinishWork calls view methods.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (additionalData instanceof BoardListBundle) {
							BoardListBundle bundle = (BoardListBundle) additionalData;
							threadFinishWork_NeedHandler(bundle);
						}
					}
				});

			}
		});
	}

	/**
	 * For ME, the request falls back to ALL's target when no user is logged in. For example, ME
	 * without login sends target=0 instead of -1. parentNum 0 is sent for these board lists.
	 */
	private PageDTO getPageDTO(BoardListBundle bundle) {
		PageDTO pageDTO = new PageDTO();
		pageDTO.startPoint = bundle.startPoint;
        pageDTO.parentNum = 0;
		pageDTO.pivotTime = bundle.pivotTime;

		if (bundle.postFilter == PostFilter.ME) {
			if (MainUserCtrl.getInstance(context).isLogon()) {
				pageDTO.target = PostFilter.ME.value;
			} else {
				pageDTO.target = PostFilter.ALL.value;
			}
		} else {
			pageDTO.target = bundle.postFilter.value;
		}

		return pageDTO;
	}

	/**
	 * onRefreshComplete is called only when a pull started the load. A list still DISABLED, for
	 * example after an empty or failed first load, becomes pullable from the start.
	 */
	private void threadFinishWork_NeedHandler(BoardListBundle bundle) {
		bundle.autoRefreshHelper.endRefresh();
		if (bundle.isPulltoRefresh) {
			bundle.isPulltoRefresh = false;
			bundle.listView.onRefreshComplete();
		}
		if (bundle.isAutoRefreshing) {
			bundle.isAutoRefreshing = false;
		}
		if (bundle.listView.getMode() == PullToRefreshBase.Mode.DISABLED) {
			bundle.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}

	}

	public PostFilter getCurrPostFilter() {
		return currPostFilter;
	}

	public void setCurrPostFilter(PostFilter currPostFilter) {
		this.currPostFilter = currPostFilter;
	}

	/**
	 * PauseOnScrollListener with (true, true) pauses image loading while the list is scrolled and
	 * while it is flung. It is applied only to bundles that already exist.
	 */
	public void applyScrollListener() {
		for (Map.Entry<PostFilter, BoardListBundle> entry : mpListBundle.entrySet()) {
			if (entry.getValue() != null && entry.getValue().listView != null) {
				entry.getValue().listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
			}
		}
	}

	public void applyScrollListener(BoardListBundle bundle) {
		if (bundle != null && bundle.listView != null) {
			bundle.listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		}
	}

	/**
	 * Only the bundles from getMyMessageBundles are reset and reloaded from offset 0.
	 */
	public void refreshForNewMessage() {
		// 자신의 글을 추가한 경우
		BoardListBundle[] myBundles = getMyMessageBundles();

		// After the user posts, the list is reset to offset 0 and the first page is loaded again.
		for (BoardListBundle bundle : myBundles) {
			if (bundle != null) {
				clearListToZero(bundle);
				startParseThread(bundle);
			}
		}
	}

	/**
	 * 자신의 글을 삭제하고 돌아온 경우
	 */
	public void removeMyMessage(MessageDTO messageDTO) {
		BoardListBundle[] myBundles = getMyMessageBundles();
		PostFilter deletedPostCategory = null;
		
		for (BoardListBundle bundle : myBundles) {
			if (bundle != null) {
				boolean isDeleted = bundle.boardListAdapter.arrMessage.remove(messageDTO);
				if (isDeleted) {
					deletedPostCategory = bundle.postFilter;
					bundle.boardListAdapter.notifyDataSetChanged();
				}
			}
		}

		if (deletedPostCategory != null) {
			for (BoardListBundle bundle : myBundles) {
				if (bundle != null && bundle.postFilter != deletedPostCategory) {
					clearListToZero(bundle);
					startParseThread(bundle);
				}
			}
		}

	}

	@Override
	public void notifyAllDataSetChanged() {
		for (Map.Entry<PostFilter, BoardListBundle> entry : mpListBundle.entrySet()) {
			BoardListBundle bundle = entry.getValue();
			if (bundle != null) {
				// Assumes each stored bundle has an adapter, which initListView sets.
				bundle.boardListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDeletedMyMessage(MessageBaseDTO messageDTO) {
		if (messageDTO instanceof MessageDTO) {
			removeMyMessage((MessageDTO) messageDTO);
		}
	}
    // 전체 탭(ALL)의 리스트뷰 번들만 가져온다
	private BoardListBundle[] getMyMessageBundles() {
		return new BoardListBundle[] { mpListBundle.get(PostFilter.ALL) };
	}

	public void setCurrListViewItemPos(int pos){
		if (mpListBundle.get(currPostFilter) != null) {
			mpListBundle.get(currPostFilter).listviewPos = pos;
		}
	}
	
	public int getCurrListViewItemPos(){
		return mpListBundle.get(currPostFilter) != null ? mpListBundle.get(currPostFilter).listviewPos : 0;
	}
	
	/**
	 * The saved position is shifted by one before it is selected. For example, a saved 4 selects
	 * 5, and only when the adapter holds more than 5 rows.
	 */
	public void setCurrListViewPosRestore(){
		BoardListBundle bundle = mpListBundle.get(currPostFilter);
		if (bundle != null) {
			int pos = getCurrListViewItemPos() + 1;
			
			if(bundle.boardListAdapter.getCount() > pos){
				bundle.listView.getRefreshableView().setSelection(pos);
			}
		}
	}
}
