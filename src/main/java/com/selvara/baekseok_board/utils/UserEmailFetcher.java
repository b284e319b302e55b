package com.selvara.baekseok_board.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class UserEmailFetcher {
	/** The first device account whose name is an email address, or null. */
	public static String getEmail(Context context) {
		// Accounts are checked in AccountManager's order; the first valid email wins.
		for (Account account : AccountManager.get(context).getAccounts()) {
			if (StringUtil.isValidEmail(account.name)) return account.name;
		}
		return null;
	}
}
