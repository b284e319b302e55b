/*
 * Builds and drives paged, pull-to-refresh shop lists, one per filter tab, each kept as a
 * BoardListBundle in a map keyed by PostFilter. getListView creates a bundle on first request,
 * along with its list view, adapter and refresh helper, and then starts the first download.
 * startParseThread sends a PageDTO built from the bundle's paging state to DataCtrl_ShopList, and
 * the bundle travels along as the callback's additional object. A successful download advances
 * startPoint, fixes pivotTime on the first page and appends the rows. The thread-end callback,
 * posted to the handler, closes the refresh indicators, and clearListToZero resets paging so the
 * next fetch starts again from the first page.
 */
package com.selvara.baekseok_board.activity.shopinfo;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.board.MoreDialog;
import com.selvara.baekseok_board.db.MessageBaseDTO;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.db.PageDTO;
import com.selvara.baekseok_board.network.ArrayDataController.ArrayDataControllerListener;
import com.selvara.baekseok_board.sharedMethod.AutoRefreshHelper;
import com.selvara.baekseok_board.utils.DateUtil;
import com.selvara.baekseok_board.utils.DialogUtils;
import com.selvara.baekseok_board.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class ShopListManager implements MoreDialog.RedrawManager{
    /**
     * Static, so every instance shares it; the static block fills it with CHEONAN as the only tab.
     */
    public static ArrayList<PostFilter> arrTabList = new ArrayList<PostFilter>();
	/**
	 * Holds one bundle per filter, created lazily by getListView; nothing in this class removes
	 * entries.
	 */
	public Map<PostFilter, BoardListBundle> mpListBundle = new HashMap<PostFilter, BoardListBundle>();

	private ShopActivity activity;
	public Context context;

	public Handler handler;
	public MessageDTO messageDTO;

    /**
     * Selects the bundle that the list-position save and restore methods act on.
     */
    public PostFilter currPostFilter = PostFilter.CHEONAN;

    private ImageLoader imageLoader;
	public int userIndex = 0;
	
	private DataCtrl_ShopList dataCtrl_shopList;

    public enum PostFilter{
        /**
         * The value is sent as PageDTO.target in getPageDTO, so a CHEONAN request carries target
         * 4.
         */
        CHEONAN(4){
            @Override
            public int getStringId() {
                return R.string.cheonan_food;
            }

            @Override
            public int getIconId() {
                return R.drawable.icon_rice;
            }
        };

        public abstract int getStringId();
        public abstract int getIconId();
        public int value;

        PostFilter(int value){
            this.value = value;
        }

    }

    static{
        arrTabList.add(PostFilter.CHEONAN);
    }
	
	public ShopListManager(ShopActivity activity, ImageLoader imageLoader){
		this.activity = activity;	
		this.handler = activity.handler;
		this.imageLoader = imageLoader;
		dataCtrl_shopList = new DataCtrl_ShopList(activity, handler); 
	}

    /*외부 사용 메소드*/
	public PullToRefreshListView getListView(PostFilter key){
		// The new bundle is stored in the map before initBundle runs, so the map already holds it
		// when initListView starts the first fetch and when the listeners look it up later.
		BoardListBundle bundle = mpListBundle.get(key);
		if(bundle == null){
			bundle = new BoardListBundle();

			if(bundle != null)
				mpListBundle.put(key, bundle);
			initBundle(key, bundle);
		}
		return bundle.listView;
	}

    private void initBundle(PostFilter key, BoardListBundle bundle){
        PullToRefreshListView listView = makeListView();
        bundle.listView = listView;
        bundle.postFilter = key;
        // startParseThread calls startRefresh on this helper, and threadFinishWork_NeedHandler
        // calls endRefresh.
        bundle.autoRefreshHelper = new AutoRefreshHelper(this.activity, listView);
        initListView(key, bundle);
    }
	
	private void initListView(final PostFilter postFilter, final BoardListBundle bundle){
		PullToRefreshListView lv = bundle.listView;

		// Pulling stays off until the first fetch ends; afterwards the success path sets BOTH or
		// PULL_FROM_START, and threadFinishWork_NeedHandler turns DISABLED into PULL_FROM_START,
		// so an empty or failed first load still allows pulling from the top.
		lv.setMode(Mode.DISABLED);
		lv.getRefreshableView().setCacheColorHint(activity.getResources().getColor(R.color.dark_gray2));
		// Tags the inner ListView with its filter.
		lv.getRefreshableView().setTag(postFilter);
		lv.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Reload	
				//list최상단까지 스크롤된 상태
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),  DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// Only a pull from the top resets paging. A pull from the end keeps startPoint and
				// pivotTime and appends the next page.
				if(refreshView.getCurrentMode() == Mode.PULL_FROM_START){
					clearListToZero(bundle);
				}
				// This flag makes threadFinishWork_NeedHandler call onRefreshComplete, which
				// closes the pull indicator when the fetch ends.
				mpListBundle.get(postFilter).isPulltoRefresh = true;
				startParseThread(bundle);
			}
		});
		lv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if(mpListBundle.get(postFilter).isBoardEndOfList){
					// The end-of-list toast appears only when the list holds more than 10 rows: 11
					// rows shows it, 10 rows does not.
					if(bundle.boardListAdapter != null && bundle.boardListAdapter.getCount() > 10){
						DialogUtils.getInstance().showToast(activity, R.string.endOfMessage);
					}
					
				}
			}
		});
		
		// The adapter receives the whole bundle.
		bundle.boardListAdapter = new ShopListAdapter(activity, bundle);
		
		lv.setAdapter(bundle.boardListAdapter);
		// The first page is requested right away, with startPoint 0 and a null pivotTime.
		startParseThread(bundle);
	}

	
	private PullToRefreshListView makeListView(){
		PullToRefreshListView listView = new PullToRefreshListView(activity);
		listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		listView.getRefreshableView().setDivider(null);
		listView.getRefreshableView().setFastScrollEnabled(false);
		listView.getRefreshableView().setFooterDividersEnabled(false);
		listView.getRefreshableView().setHeaderDividersEnabled(false);
		listView.getRefreshableView().setFadingEdgeLength(0);	
		return listView;
	}

	
	//notifier 구현
	@Override
	public void redrawSingRow(final MessageBaseDTO target) {
		// The redraw runs through the handler, and each bundle's list redraws the row only when
		// the target is a MessageDTO.
		handler.post(new Runnable(){
			public void run(){
				for (Entry<PostFilter, BoardListBundle> i : mpListBundle.entrySet()) {
					BoardListBundle bundle = i.getValue();
					if(bundle != null && bundle.listView != null && bundle.listView.getRefreshableView() != null)
					{					
						if(target instanceof MessageDTO){
							ViewUtil.redrawRow(bundle.listView.getRefreshableView(), target);
						}	
					}	
				}
			}
		});
	}	

	//자동 전달 없는 개별 정보초기화 컨트롤러
	public void clearListToZero(PostFilter key){
		clearListToZero(mpListBundle.get(key));
	}
	/**
	 * A null bundle is ignored. Setting isFirst back to true makes the next non-empty batch choose
	 * a new pivotTime and set the pull mode again.
	 */
	public void clearListToZero(BoardListBundle bundle){
		if(bundle != null){
			bundle.isBoardEndOfList = false;
			bundle.lastBoardCount = 0;
			bundle.boardListAdapter.clear();
			bundle.arrTempMsgList.clear();
			bundle.startPoint = 0;
			bundle.isFirst = true; 
			bundle.pivotTime = null;
		}
	}
	

	public void startParseThread(PostFilter key){
		startParseThread(mpListBundle.get(key));
	}


	/**
	 * Does nothing for a null bundle, for example when startParseThread(PostFilter) is called for
	 * a filter whose list was never built.
	 */
	public void startParseThread(final BoardListBundle bundle){
		if(bundle != null){
			PageDTO pageDTO = getPageDTO(bundle);			
			// Cleared again in threadFinishWork_NeedHandler once the thread ends or the download
			// fails.
			bundle.isAutoRefreshing = true;
			bundle.autoRefreshHelper.startRefresh();
			dataCtrl_shopList.getData(pageDTO, bundle, new ArrayDataControllerListener<Object>() {

				@Override
				public void OnDownloadFail(Object additionalObject) {
					if(additionalObject instanceof BoardListBundle)
					{
						BoardListBundle bundle = (BoardListBundle)additionalObject;
						threadFinishWork_NeedHandler(bundle);
						// Runs after threadFinishWork_NeedHandler, so BOTH overrides the
						// PULL_FROM_START that method may set, and the user can then pull from
						// either end to retry.
						bundle.listView.setMode(Mode.BOTH);
					}	
				}


				@Override
				public void OnEndOfList(Object additionalObject) {
				}

				@Override
				public void OnDownloadSuccess(ArrayList<Object> arrTemp, Object additionalObject, Object parseObj) {
					if(additionalObject instanceof BoardListBundle){
						BoardListBundle bundle = (BoardListBundle)additionalObject;
						// An empty batch marks the end of the list; only pulling from the top
						// remains, and that clears paging before it fetches.
						if(arrTemp.size() == 0){ //리스트 끝
							bundle.isBoardEndOfList = true;
							bundle.listView.setMode(Mode.PULL_FROM_START);
							if(bundle.isFirst){
								bundle.isFirst = false;
							}
						} else { //2.받아온 Data 처리하기
							int newStartPoint = 0;
							for(Object obj : arrTemp){
								if(obj instanceof MessageDTO)
									newStartPoint++;
							}
							// The page offset grows only by the MessageDTO items in the batch, so
							// other item types in arrTemp do not move startPoint. For example, a
							// batch of 20 messages plus 2 other objects moves startPoint from 0 to 20.
							bundle.startPoint += newStartPoint;
							// On the first non-empty batch, pivotTime is taken from the first
							// item's registTime when that item is a MessageDTO, or else from the
							// current GMT time; later pages send this same pivotTime.
							if(bundle.isFirst){
								bundle.isFirst = false;
								if(arrTemp.size() > 0 && arrTemp.get(0) != null){
									Object obj = arrTemp.get(0);
									if(obj != null && obj instanceof MessageDTO)
										bundle.pivotTime = ((MessageDTO)obj).registTime;
									else
										bundle.pivotTime = DateUtil.getTodayAtGMT("yyyy-MM-dd HH:mm:ss");
								}

								// BOTH also allows pulling from the end, which fetches the next
								// page without clearing the list.
								if(bundle.isBoardEndOfList == false)
									bundle.listView.setMode(Mode.BOTH);
								else
									bundle.listView.setMode(Mode.PULL_FROM_START);
							}

							// Every object in the batch is appended, not only the MessageDTO items
							// counted above.
							bundle.boardListAdapter.addAll_MessageList(arrTemp);
							bundle.boardListAdapter.notifyDataSetChanged();	
						}
					}	
				}

				@Override
				public void OnThreadStart(ArrayList<Object> arrTemp,
						Object additionalObject) {
				}

				@Override
				public void OnThreadEnd(final Object additionalObject) {
					// Posted to the handler so that the list-view state changes in
					// threadFinishWork_NeedHandler run there.
					handler.post(new Runnable(){
						@Override
						public void run() {
							if(additionalObject instanceof BoardListBundle){
								BoardListBundle bundle = (BoardListBundle)additionalObject;
								threadFinishWork_NeedHandler(bundle);
							}	
						}
					});
				}
			});
		}
	}

	private PageDTO getPageDTO(BoardListBundle bundle){
		PageDTO pageDTO = new PageDTO();
		pageDTO.startPoint =  bundle.startPoint;
		// parentNum is always 0 for shop lists.
		pageDTO.parentNum = 0L;
		pageDTO.pivotTime = bundle.pivotTime;
		pageDTO.target = bundle.postFilter.value;
		return pageDTO;
	}

	private void threadFinishWork_NeedHandler(BoardListBundle bundle){
		bundle.autoRefreshHelper.endRefresh();
		if(bundle.isPulltoRefresh){
			bundle.isPulltoRefresh = false;
			bundle.listView.onRefreshComplete();
		}

		if(bundle.isAutoRefreshing)
			bundle.isAutoRefreshing = false;
		// Leaves PULL_FROM_START, BOTH or any other mode set earlier unchanged and only lifts the
		// initial DISABLED state.
		if(bundle.listView.getMode() == Mode.DISABLED)
			bundle.listView.setMode(Mode.PULL_FROM_START);
	}



	/*초기 설정된 계시물 리스트 관련, 복구용 변수 값*/

	public PostFilter getCurrPostFilter() {
		return currPostFilter;
	}


	public void setCurrPostFilter(PostFilter currPostFilter) {
		this.currPostFilter = currPostFilter;
	}
	
	/**
	 * PauseOnScrollListener with true, true pauses image loading during both scrolling and
	 * flinging. Only bundles that exist at call time get it; a bundle created later needs the
	 * single-bundle overload.
	 */
	public void applyScrollListener(){
		for (Map.Entry<PostFilter, BoardListBundle> entry : mpListBundle.entrySet()) {
			if(entry.getValue() != null
					&& entry.getValue().listView != null) {
				entry.getValue().listView
						.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
			}
		}
	}
	
	public void applyScrollListener(BoardListBundle listBundle){
		if(listBundle != null && listBundle.listView != null){
			listBundle.listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		}
	}


	/**
	 * The same reset-and-fetch sequence runs for every bundle that getMyMessageBundles returns.
	 */
	public void refreshForNewMessage(){
		// Each cleared list loads its first page again.
		BoardListBundle[] bundles= getMyMessageBundles();
		for(BoardListBundle b : bundles){
			if(b != null){
				clearListToZero(b);
				startParseThread(b);
			}
		}	
	}

	public void removeMyMessage(MessageDTO messageDTO) {
		BoardListBundle[] myBundles = getMyMessageBundles();
		PostFilter deletedPostCategory = null;
		for(BoardListBundle b : myBundles){
			if(b != null){
				// Removal goes through the adapter list's equals-based remove. Only a bundle that
				// actually held the message is redrawn, and its filter is remembered.
				boolean isDelete = b.boardListAdapter.arrMessage.remove(messageDTO);
				if(isDelete){
					deletedPostCategory = b.postFilter;
					b.boardListAdapter.notifyDataSetChanged();				
				}
			}
		}

		if(deletedPostCategory != null){
			//삭제된 계시물 속한 계시판 말고 나머지 초기화
			for(BoardListBundle b : myBundles){
				if(b != null && b.postFilter != deletedPostCategory){
					clearListToZero(b);
					startParseThread(b);
				}
			}	
		}
	}

	@Override
	public void onDeletedMyMessage(MessageBaseDTO messageDTO) {
	}

	@Override
	public void notifyAllDataSetChanged(){
		for(Entry<PostFilter, BoardListBundle> entry : mpListBundle.entrySet()){
			BoardListBundle bundle = entry.getValue();
			if(bundle != null){
				// Assumes every stored bundle has an adapter, which initListView always sets.
				bundle.boardListAdapter.notifyDataSetChanged();
			}
		}
	}
	private BoardListBundle[] getMyMessageBundles(){
		// Has a single slot for the CHEONAN bundle, which is null if its list was never built.
		BoardListBundle[] ret = new BoardListBundle[1];
		ret[0] = mpListBundle.get(PostFilter.CHEONAN);
		return ret;
	}
	
	public void setCurrListViewItemPos(int pos){
		// Stores the position for the current filter's bundle; if that bundle does not exist, the
		// call does nothing.
		if(this.mpListBundle.get(this.currPostFilter) != null){
			this.mpListBundle.get(this.currPostFilter).listviewPos = pos;
		}
	}

	public int getCurrListViewItemPos(){
		if(this.mpListBundle.get(this.currPostFilter) != null){
			return this.mpListBundle.get(this.currPostFilter).listviewPos;
		}
		// Returns 0 when the current filter has no bundle.
		return 0;
	}
	
	public void setCurrListViewPosRestore(){
		BoardListBundle bundle = this.mpListBundle.get(this.currPostFilter);
		if(bundle != null){
			// The saved position is shifted by one: a saved 5 selects row 6, and only when the
			// adapter holds more than 6 rows.
			int savedPos = this.getCurrListViewItemPos() + 1;
			if(bundle.boardListAdapter.getCount() > savedPos)
				bundle.listView.getRefreshableView().setSelection(savedPos);	
		}
	}


	/*각 계시판 별 번들로 나눔*/
	public class BoardListBundle
	{
		//UI Element
		PullToRefreshListView listView;
		/**
		 * Created in initListView; redraw, removal and notify calls all go through it.
		 */
		ShopListAdapter boardListAdapter;
		AutoRefreshHelper autoRefreshHelper;

		/**
		 * Only ever cleared here, in clearListToZero.
		 */
		ArrayList<Object> arrTempMsgList = new ArrayList<Object>();
		boolean isPulltoRefresh = false;
		boolean isAutoRefreshing = false;
		//작업용 변수
		boolean isBoardEndOfList = false;
		/**
		 * True until the first non-empty batch after creation or after a clear.
		 */
		boolean isFirst	= true;

		/**
		 * Only reset to 0 here, in clearListToZero.
		 */
		int lastBoardCount = 0;	
		/**
		 * Counts the MessageDTO items loaded so far and is sent as PageDTO.startPoint for the next
		 * page.
		 */
		int startPoint = 0;
		int listviewPos = 0;
		/**
		 * Fixed by the first batch and sent with every later page; it is null until then.
		 */
		String pivotTime = null;
		PostFilter postFilter = PostFilter.CHEONAN;	
	}



}
