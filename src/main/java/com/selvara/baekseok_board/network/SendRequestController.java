/*
 * Sends one request on a new background thread for each sendRequest call, reads the reply as JSON
 * and passes its "result" string, or a failure, to a listener. A subclass sets mUrl and then calls
 * sendRequest. OnThreadStart and OnThreadEnd run on the worker thread, while OnDownloadComplete
 * and OnFail are posted to the Handler given at construction.
 */
package com.selvara.baekseok_board.network;

import android.content.Context;
import android.os.Handler;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.utils.DialogUtils;
import com.selvara.baekseok_board.utils.NetworkUtil;
import com.selvara.baekseok_board.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRequestController {

	/**
	 * isSuccess matches by substring, so any result that contains this text counts, for example
	 * "success" or "success_1".
	 */
	private static final String SUCCESS = "success";

	protected Context mContext;

	protected Handler mHandler;

	private SendRequestControllerListener listener;

	/**
	 * Null until a subclass sets it, and it must be set before sendRequest because the thread
	 * reads it when the request starts.
	 */
	protected String mUrl = null;

	/**
	 * When false, failures reach only the listener's OnFail and no toast is shown.
	 */
	private boolean mIsShowErrToast = true;

	public SendRequestController(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public SendRequestController(Context context, Handler handler, boolean isShowErrToast) {
		mContext = context;
		mHandler = handler;
		mIsShowErrToast = isShowErrToast;
	}

	protected void sendRequest(SendRequestControllerListener requestListener) {

		if (requestListener != null) {
			this.listener = requestListener;
		} else {
			this.listener = new DummySendRequestControllerListener();
		}

		Thread thread = new Thread() {
			// this request's own listener and url: a later sendRequest call replaces the controller's
			private final SendRequestControllerListener listener = SendRequestController.this.listener;
			private final String mUrl = SendRequestController.this.mUrl;
			// a failed download, or a reply that is no JSON or has no result
			private final Runnable connectFail = new Runnable() {
				@Override
				public void run() {
					listener.OnFail();

					if (mIsShowErrToast) {
						DialogUtils.getInstance().showToast(mContext, R.string.connectFail);
					}
				}
			};

			public void run() {
				listener.OnThreadStart();

				if (NetworkUtil.isConnected(mContext)) {
					String jsonData = DownloadHtml.get(mContext, mUrl);

					// A body is used only if it is non-null and the download's success flag is
					// also set.
					if (jsonData != null && DownloadHtml.isSuccessDownloadHtml.get()) {
						try {
							JSONObject jsonResult = new JSONObject(jsonData);

							String result = "parsingError";
							if (jsonResult != null) {
								result = jsonResult.getString("result");
							}

							final String finalResult = result;

							// Posting runs OnDownloadComplete on the Handler's thread, not the
							// worker.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.OnDownloadComplete(finalResult);
								}
							});

						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.post(connectFail);
						}

					} else {

						mHandler.post(connectFail);

					}

				} else {

					// With no connection, nothing is downloaded and the toast asks for internet
					// instead of reporting a connection failure.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.OnFail();

							if (mIsShowErrToast) {
								DialogUtils.getInstance().showToast(mContext, R.string.NeedInternet);
							}
						}
					});
				}

				// Runs on the worker thread right after posting, so it can run before the posted
				// OnDownloadComplete or OnFail.
				listener.OnThreadEnd();
			}
		};

		thread.start();
	}

	/**
	 * Empty input gives false; otherwise "ok_success" gives true and "fail" gives false.
	 */
	public boolean isSuccess(String result) {
		boolean isSuccess = false;
		if (!StringUtil.isEmpty(result)) {
			isSuccess = result.contains(SUCCESS);
		}

		return isSuccess;
	}

	public interface SendRequestControllerListener {
		public void OnThreadStart();

		public void OnThreadEnd();

		public void OnDownloadComplete(String result);

		public void OnFail();
	}

	public class DummySendRequestControllerListener implements SendRequestControllerListener {

		@Override
		public void OnThreadStart() {

		}

		@Override
		public void OnThreadEnd() {

		}

		@Override
		public void OnDownloadComplete(String result) {

		}

		@Override
		public void OnFail() {

		}

	}
}
