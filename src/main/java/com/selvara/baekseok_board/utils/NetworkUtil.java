/*
 * Answers whether the device has a connected active network. Using the last-update string
 * DBHandler stores per category, it also answers whether a category counts as a first update or
 * was updated today. Each date check has a name-keyed and a CategoryDTO-keyed overload with the
 * same logic.
 */
package com.selvara.baekseok_board.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selvara.baekseok_board.db.CategoryDTO;
import com.selvara.baekseok_board.db.DBHandler;

public class NetworkUtil 
{
	public static boolean isConnected( Context context )
	{
		// A null context, a missing connectivity service, or any throwable yields false instead of
		// an exception.
		if(context != null)
		{
			try {
		        ConnectivityManager connManager= (ConnectivityManager)
		        context.getSystemService(Context.CONNECTIVITY_SERVICE);
		        
		        NetworkInfo info = connManager.getActiveNetworkInfo();
		        
		        if (info != null) {
		            NetworkInfo.State state = info.getState();
		            if (state == NetworkInfo.State.CONNECTED) {
		               return true;
		            }
		         }
			} catch( Throwable th ) {
				
			}
		}

		return false;    
	}
	
	public static boolean isFirstUpdate(Context context, String categoryName) {
		boolean result = false;
		String localUpdateDay = DBHandler.getInstance(context).getLastUpdate(categoryName);
		// String.compareTo orders by characters, so it matches date order only when the stored
		// value uses the same zero-padded year-month-day layout as LIMIT_UPDATE_DAY. A stored day
		// equal to or before that limit counts as a first update.
		int isFecthedLately = localUpdateDay.compareTo(ShareValues.LIMIT_UPDATE_DAY);

		if(isFecthedLately <= 0) {
			result = true;
		}
		return result;
	}
	public static boolean isFirstUpdate(Context context, CategoryDTO categoryDTO) {
		boolean result = false;
		String localUpdateDay = DBHandler.getInstance(context).getLastUpdate(categoryDTO);
		int isFecthedLately = localUpdateDay.compareTo(ShareValues.LIMIT_UPDATE_DAY);

		if(isFecthedLately <= 0) {
			result = true;
		}
		return result;
	}
	
	public static boolean isUpdatedToday(Context context, String categoryName) {
		boolean result = false;
		
		String today = DateUtil.getToday();
		
		String localUpdateDay = DBHandler.getInstance(context).getLastUpdate(categoryName);
		// True when the stored day sorts equal to or after DateUtil.getToday(), so a later date
		// also counts as today.
		int isFecthedLately = localUpdateDay.compareTo(today);

		if(isFecthedLately >= 0) {
			result = true;
		}
		return result;
	}
	public static boolean isUpdatedToday(Context context, CategoryDTO categoryDTO) {
		boolean result = false;
		
		String today = DateUtil.getToday();
		
		String localUpdateDay = DBHandler.getInstance(context).getLastUpdate(categoryDTO);
		int isFecthedLately = localUpdateDay.compareTo(today);

		if(isFecthedLately >= 0) {
			result = true;
		}
		return result;
	}
}
