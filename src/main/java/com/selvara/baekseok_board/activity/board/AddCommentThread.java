/*
 * Posts a new comment from a background thread and reports back through the activity's handler.
 * run first checks connectivity and that the MessageDTO is not null. It then sends the comment
 * through JSonParser.insertMessage and, on the handler's thread, acts on the result. On "fail" it
 * re-enables the send button and shows a toast. On "parent_delete" it does nothing. On any other
 * result it empties the comment box and posts OnSuccess.
 */
package com.selvara.baekseok_board.activity.board;

import android.os.Handler;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.base.TimeLineBaseActivity;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.network.JSonParser;
import com.selvara.baekseok_board.utils.DialogUtils;
import com.selvara.baekseok_board.utils.NetworkUtil;

public class AddCommentThread extends Thread{
	
	TimeLineBaseActivity activity;
	MessageDTO addMessageDTO;
	Runnable OnSuccess;
	Handler handler;
	
	public AddCommentThread(TimeLineBaseActivity activity, MessageDTO addMessageDTO, Runnable OnSuccess){
		this.activity = activity;
		this.addMessageDTO = addMessageDTO;
		this.OnSuccess = OnSuccess;
		handler = activity.handler;
	}

	@Override
	public void run() {
		
		if(NetworkUtil.isConnected(activity) && addMessageDTO != null){
			JSonParser parser = new JSonParser(activity);
			final String result = parser.insertMessage(addMessageDTO);
	    	
	    	handler.post(new Runnable() {
				public void run() {
			    	if("fail".equals(result)){
			    		activity.butInput.setEnabled(true);
			    		DialogUtils.getInstance().showToast(activity, R.string.connectFail);
			    		return;
			    	}else if("parent_delete".equals(result)){
			    		return;
			    	}
					
					activity.etComment.setText("");
					handler.post(OnSuccess);
				}
			});
		}
		// Sent on every run, including when the connectivity check fails and nothing is posted.
		handler.sendEmptyMessage(1001);
	}
}
