/*
 * Note-message receiver whose onReceive body is empty, so an intent passed here triggers no
 * notification, sound or screen.
 */
package com.selvara.baekseok_board.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.selvara.baekseok_board.db.NoteDTO;

import java.util.HashMap;

public class ReceiverNote extends ReceiverInterface {
	NoteDTO noteDTO = new NoteDTO();
	HashMap<String, String> mapReceiveData;

	@Override
	public void onReceive(Context context, Handler handler, Intent intent ) {
	}
}
