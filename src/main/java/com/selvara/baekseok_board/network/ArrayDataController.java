/*
 * Runs a list request on a background thread and hands the response to the subclass's parseJson,
 * which fills the target list. The subclass sets mUrl first; getJson then copies the url and the
 * listener into a new thread, which downloads through DownloadHtml and reports the outcome to the
 * listener. OnThreadStart and OnThreadEnd run on the worker thread. OnEndOfList, OnDownloadSuccess
 * and OnDownloadFail are posted to mHandler, so OnThreadEnd can run before them. Callers share the
 * public flags isEndOfList and isRefreshing: isCanWork reads them before another page is
 * requested, and clear resets them to start over.
 */
package com.selvara.baekseok_board.network;

import android.content.Context;
import android.os.Handler;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.utils.DialogUtils;
import com.selvara.baekseok_board.utils.NetworkUtil;

import java.util.ArrayList;

public abstract class ArrayDataController<T> {
	public static final int DiaplayCount = 30;
	public static final String ResultList = "resultList";
	private ArrayDataControllerListener<T> listener;
	/**
	 * Default target list, used when no list or a null list is passed; every request that uses it
	 * clears and refills the same object.
	 */
	private ArrayList<T> arrTemp = new ArrayList<T>();
	
	/**
	 * Set by parseJson on the worker thread and passed to OnDownloadSuccess as its third argument;
	 * it is never reset between requests, so a parser that leaves it alone passes on the previous
	 * value.
	 */
	protected Object additionalDataFromParsing = null;
	
	protected String mUrl = null;
	protected Handler mHandler;
	protected Context mContext;

	protected boolean isStopThread = false;

	public boolean isFirst = true;
	public boolean isEndOfList = false;
	public boolean isRefreshing = false;
	protected long lastTargetID = 0;
	public String pivotTime = null;
	public boolean isPulltoRefresh = false;
	public int startPoint;
	
	private boolean mIsShowErrToast = true;
	
	/**
	 * Error toasts are shown with this constructor; pass false to the other one to suppress them.
	 */
	public ArrayDataController(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mIsShowErrToast = true;
	}

	public ArrayDataController(Context context, Handler handler, boolean isShowErrToast) {
		mContext = context;
		mHandler = handler;
		mIsShowErrToast = isShowErrToast;
	}
	
	protected void getJson(final ArrayDataControllerListener<T> param) {
		getJson(arrTemp, null, param);
	}
	
	protected void getJson(
			final ArrayList<T> arr,
			final Object additionalObject,
			final ArrayDataControllerListener<T> param) {

		final ArrayList<T> list;
		if (arr == null) {
			list = arrTemp;
		} else {
			list = arr;
		}
		
		// A null listener is replaced by one that ignores every callback, so the thread never has
		// to check for null.
		if (param != null) {
			listener = param;
		} else {
			listener = new DummyArrayDataControllerListener();
		}

		// Set before the thread starts so isCanWork() reports busy at once, until the thread ends.
		// The early-return paths clear it again themselves.
		isRefreshing = true;
		new Thread() {
			// this request's own listener and url: a later getJson call replaces the controller's
			private final ArrayDataControllerListener<T> listener = ArrayDataController.this.listener;
			private final String mUrl = ArrayDataController.this.mUrl;

			@Override
			public void run() {
				
				// Once isEndOfList is set, no download is made: only OnEndOfList and OnThreadEnd
				// fire, and OnThreadStart is skipped.
				if (isEndOfList) {
					isRefreshing = false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.OnEndOfList(additionalObject);
						}
					});
					listener.OnThreadEnd(additionalObject);
					return;
				}
				
				/**
				 * 성공실패 와 상관없이 모두 호출한다. 화면을 초기화. 화면을 부딛히기 위함
				 */
				listener.OnThreadStart(list, additionalObject);
				// A stop request is checked only here, after OnThreadStart; a download that has
				// already begun is not interrupted.
				if (isStopThread) {
					listener.OnThreadEnd(additionalObject);
					return;
				}

				if (NetworkUtil.isConnected(mContext)) {
					String jsonData = DownloadHtml.get(mContext, mUrl);
					// An empty body is treated like no body, so it takes the failure path with the
					// connectFail toast.
					if ("".equals(jsonData)) {
						jsonData = null;
					}

					if ((jsonData != null)
						&& (DownloadHtml.isSuccessDownloadHtml.get())) {
						// The list is emptied before parsing so it holds only this response's
						// items; OnThreadStart received the same list object, so that reference
						// sees the new contents as well.
						list.clear();
						// parseJson runs on the worker thread, not on the handler's thread, so
						// parsing work stays off the thread that delivers the callbacks.
						parseJson(list, jsonData);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.OnDownloadSuccess(list, additionalObject, additionalDataFromParsing);
							}
						});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.OnDownloadFail(additionalObject);
								if (mIsShowErrToast) {
									DialogUtils.getInstance().showToast(
											mContext, R.string.connectFail);
								}
							}
						});
					}
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.OnDownloadFail(additionalObject);
							if (mIsShowErrToast) {
								DialogUtils.getInstance().showToast(
										mContext, R.string.NeedInternet);
							}
						}
					});
				}
				// OnThreadEnd is called directly on the worker thread, so it may run before the
				// callbacks posted above have run on mHandler.
				listener.OnThreadEnd(additionalObject);
				isRefreshing = false;
			}
		}.start();
	}
	
	public abstract void parseJson(ArrayList<T> arr, String result);

	public boolean isStopThread() {
		return isStopThread;
	}

	public void setStopThread(boolean isStopThread) {
		this.isStopThread = isStopThread;
	}

	/**
	 * True only when no request has set isRefreshing and the end of the list has not been reached.
	 */
	public boolean isCanWork() {
		if (isEndOfList || isRefreshing)
			return false;
		else
			return true;
	}
	
	/**
	 * Resets paging so the next getJson downloads again; isFirst, pivotTime, startPoint and
	 * isStopThread keep their current values.
	 */
	public void clear() {
		isEndOfList = false;
		isRefreshing = false;
		lastTargetID = 0;
	}

	/**
	 * OnThreadStart and OnThreadEnd are called on the worker thread; the other three run on the
	 * thread of the Handler given to the constructor.
	 */
	public interface ArrayDataControllerListener<T> {

		void OnThreadStart(ArrayList<T> tempArr, Object additionalObject);
		
		void OnDownloadSuccess(ArrayList<T> tempArr, Object additionalObject, Object parseObj);

		void OnDownloadFail(Object additionalObject);

		void OnEndOfList(Object additionalObject);

		void OnThreadEnd(Object additionalObject);
	}

	public class DummyArrayDataControllerListener implements ArrayDataControllerListener<T> {
		@Override
		public void OnDownloadFail(Object additionalObject) {
		}

		@Override
		public void OnDownloadSuccess(ArrayList<T> tempArr, Object additionalObject, Object parseObj) {
		}

		@Override
		public void OnEndOfList(Object additionalObject) {
		}
		
		@Override
		public void OnThreadStart(ArrayList<T> tempArr, Object additionalObject) {
		}

		@Override
		public void OnThreadEnd(Object additionalObject) {
		}
	}
}
