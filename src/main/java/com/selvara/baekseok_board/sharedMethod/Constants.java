/*
 * Holds three shared string constants, which callers match exactly and case-sensitively.
 */
package com.selvara.baekseok_board.sharedMethod;

public class Constants {
	public static final String FOLLOW = "follow";

	public static final String UNFOLLOW = "unFollow";

	public static final String MY_STORE_LINK = "myStoreLink";
}
