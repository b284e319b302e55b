/*
 * Fetches a single raw response on a background thread and hands it to a listener as a string,
 * with no parsing, paging or busy flag, so calls can overlap. getJson copies the listener and mUrl
 * into the thread, so the url must be set before each call. OnThreadStart and OnThreadEnd run on
 * the worker thread, while OnDownloadSuccess and OnFail are posted to mHandler, so OnThreadEnd may
 * run before them.
 */
package com.selvara.baekseok_board.network;

import android.content.Context;
import android.os.Handler;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.utils.DialogUtils;
import com.selvara.baekseok_board.utils.NetworkUtil;

public class DataController {
	public static final String ResultList = "resultList";
	private DataControllerListener listener;

	protected String mUrl = null;
	protected Handler mHandler;
	protected Context mContext;
	
	/**
	 * The two-argument constructor leaves this at its initial true, so that constructor shows the
	 * error toasts.
	 */
	private boolean mIsShowErrToast = true;
	
	public DataController(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	

	public DataController(Context context, Handler handler, boolean isShowErrToast) {
		mContext = context;
		mHandler = handler;
		mIsShowErrToast = isShowErrToast;
	}
	
	protected void getJson(final DataControllerListener param) {
		
		// Null is replaced by a no-op listener so the thread can call it unconditionally.
		if (param != null) {
			listener = param;
		} else {
			listener = new DummyDataControllerListener();
		}

		new Thread() {
			// this request's own listener and url: a later getJson call replaces the controller's
			private final DataControllerListener listener = DataController.this.listener;
			private final String mUrl = DataController.this.mUrl;

			@Override
			public void run() {
				
				listener.OnThreadStart();

				// Without a connection no request is made, and OnFail comes with the NeedInternet
				// toast instead of connectFail.
				if (NetworkUtil.isConnected(mContext)) {
					final String jsonData = DownloadHtml.get(mContext, mUrl);
					// Unlike ArrayDataController, an empty string still counts as success here.
					// Success also depends on this thread's flag in DownloadHtml.
					if ((jsonData != null) && (DownloadHtml.isSuccessDownloadHtml.get())) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.OnDownloadSuccess(jsonData);
							}
						});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.OnFail();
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
							listener.OnFail();
							if (mIsShowErrToast) {
								DialogUtils.getInstance().showToast(
										mContext, R.string.NeedInternet);
							}
						}
					});
				}
				listener.OnThreadEnd();
			}
		}.start();
	}
	
	public interface DataControllerListener {

		void OnDownloadSuccess(String result);

		void OnFail();
		
		void OnThreadStart();
		
		void OnThreadEnd();
		
	}
	
	public class DummyDataControllerListener implements DataControllerListener {
		@Override
		public void OnDownloadSuccess(String result) {
			
		}

		@Override
		public void OnFail() {
			
		}
		
		@Override
		public void OnThreadStart() {
			
		}

		@Override
		public void OnThreadEnd() {
			
		}
	}
}
