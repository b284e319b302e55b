/*
 * Sends one reaction on a board message to the server and reports the outcome back on the UI
 * thread. The constructor copies the message's user, number and parent number into a new reaction
 * record. Once the user is logged on, it starts a background thread that posts the record through
 * JSonParser. The static isWorking flag keeps a second request from starting while one is marked
 * busy. Success reaches callers through InsertMessageListener, while failures end in a toast.
 */
package com.selvara.baekseok_board.thread;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.db.MessageBaseDTO;
import com.selvara.baekseok_board.db.MessageReactionDTO;
import com.selvara.baekseok_board.db.MessageReactionDTO.MessageReactionType;
import com.selvara.baekseok_board.db.MessageReactionDTO.ReactionCategory;
import com.selvara.baekseok_board.network.JSonParser;
import com.selvara.baekseok_board.utils.DialogUtils;
import com.selvara.baekseok_board.utils.NetworkUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class InsertMessageReaction
{	
	/**
	 * Shared by every request: while it is true, a new thread exits at once without sending
	 * anything. It is cleared by the timer 500 ms after a request starts, or at the end of run,
	 * whichever comes first.
	 */
	static final AtomicBoolean isWorking = new AtomicBoolean(false);
	public InsertMessageReaction(
			final FragmentActivity activity, 
			final MessageBaseDTO messageDTO,
			final MessageReactionType messageReactionType,
			final InsertMessageListener listener
			)
	{
		MessageReactionDTO reactionDTO = new MessageReactionDTO();		
		reactionDTO.targetUserIndex = messageDTO.userIndex;
		reactionDTO.messageIndex = messageDTO.num;		
		reactionDTO.parentIndex = messageDTO.parentNum;
		reactionDTO.messageReactionType = messageReactionType;
		reactionDTO.reactionCategory = ReactionCategory.Board;
		
		// A Share is sent only when the user is already logged on; any other type also proceeds
		// when logonCheck returns true.
		if(MainUserCtrl.getInstance(activity).isLogon() || (messageReactionType != MessageReactionType.Share && MainUserCtrl.getInstance(activity).logonCheck(activity)))
			new InsertMessageReactionThread(activity, reactionDTO, listener).start();
	}

	/**
	 * Both callbacks run on the UI thread. onDeleted is used when a successful reply also reports
	 * removal, and onAdded otherwise.
	 */
	public interface InsertMessageListener
	{
		public void onAdded();
		public void onDeleted();
	}
	
	public class InsertMessageReactionThread extends Thread
	{
		Activity activity;
		/**
		 * Created on the thread that builds this object, so the delayed flag reset is posted to
		 * that thread's looper, not run on the worker.
		 */
		Handler handler = new Handler();
		MessageReactionDTO reactionDTO;
		InsertMessageListener listener;
		JSonParser parser;
		public InsertMessageReactionThread(Activity activity, MessageReactionDTO reactionDTO, InsertMessageListener listener) 
		{
			setDaemon(true);
			this.activity = activity;
			this.reactionDTO = reactionDTO;
			this.listener = listener;
		}

		@Override
		public void run() 
		{
			// A thread that finds the flag already set returns silently, so a tap during a busy
			// request is dropped.
			if(isWorking.compareAndSet(false, true))
			{
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						isWorking.set(false);
					}
				}, 500);
				
				parser = new JSonParser(activity);
				if(NetworkUtil.isConnected(activity))
				{
					int errorMsgId = 0;
					final String result = parser.insertMessageReaction(reactionDTO);

					// A failed download or a null reply is handled like a reply without
					// insertSuccess and shows connectFail.
					if(JSonParser.isSuccessDownloadHtml && result != null)
					{
						if(reactionDTO.messageReactionType == MessageReactionType.Share)
						{
							// For Share, a reply without "insertSuccess" shows no toast.
							if(result.contains("insertSuccess") && listener != null)
							{
								activity.runOnUiThread(new Runnable()
								{
									@Override
									public void run() {
										listener.onAdded();
									}
								});
							}
						}
						else 
						{
							if(result.contains("insertSuccess"))
							{
								if(listener != null)
								{
									activity.runOnUiThread(new Runnable()
									{
										@Override
										public void run() {
											// A successful reply that also contains RectDelete
											// means the reaction was removed, so onDeleted is
											// called instead of onAdded.
											if(result.contains("RectDelete"))
											{
												listener.onDeleted();
											}
											else
											{
												listener.onAdded();
											}
										}
										
									});
								}
							}
							else
							{
								errorMsgId = R.string.connectFail; 
							}
						}
					}
					else
					{
						errorMsgId = R.string.connectFail;
					}

					// Success returns here, so in that case only the delayed timer clears
					// isWorking.
					if(errorMsgId == 0)
					{
						return;
					}

					if(errorMsgId != 0)
					{
						final String text = activity.getString(errorMsgId);
						activity.runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								DialogUtils.getInstance().showToast(activity, text);
							}
						});
					}
				}
				else
				{
					activity.runOnUiThread(new Runnable() 
					{					
						@Override
						public void run()
						{
							DialogUtils.getInstance().showToast(activity, R.string.NeedInternet);
						}
					});
				}
				isWorking.set(false);
			}
		}
	}
}
