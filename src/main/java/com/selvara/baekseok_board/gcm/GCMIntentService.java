/*
 * Takes each incoming push intent on the IntentService worker thread and passes it to
 * ReceiverBoardComment. It also passes a Handler created when the service is built, which lets the
 * receiver post its toast back to the main thread.
 */
package com.selvara.baekseok_board.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class GCMIntentService extends IntentService {

	private static final String tag = "GCMIntentService";

	private static Object mutex = new Object();

	public Handler handler = new Handler();

	private enum MessageType {
		Board_Comment, Note_Sent
	}
	// 테스트용 type. 사용하지 않음.
	private String TestMessageType ="TestPush";

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// 수신받은 메시지의 타입을 추출한다. 
		Bundle bundle = intent.getExtras();
		String messageType = bundle.getString("messageType");
	
		// 게시판 댓글
		ReceiverInterface BoardCommentReceiver;
		BoardCommentReceiver = new ReceiverBoardComment();
		BoardCommentReceiver.onReceive( this, handler, intent );
	}

}
