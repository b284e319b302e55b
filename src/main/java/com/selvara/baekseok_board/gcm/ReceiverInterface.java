package com.selvara.baekseok_board.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * 
 *  GCMIntentService 에서 받은 메시지의 type 에 따라 핸들링하는 클래스를 설계하기 위한 인터페이스
 */
public abstract class ReceiverInterface {

	/**
	 * Called on the service worker thread; the handler is used for anything that must run on a
	 * Looper thread.
	 */
	public abstract void onReceive(Context context, Handler handler, Intent intent);

}
