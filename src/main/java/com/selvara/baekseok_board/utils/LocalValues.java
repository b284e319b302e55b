/*
 * Per-app constants, plus lookups that map the StringID and DrawID enums to resource text and
 * drawable ids.
 */
package com.selvara.baekseok_board.utils;

import android.content.Context;

import com.selvara.baekseok_board.R;

public class LocalValues {

	/** getString의 매개변수로 쓰임 */
	public static enum StringID { BBS, SHARETITLE, INTRODUCTIONAPP, APP_NAME, STAR_NAME, APPHOSTNAMELOWER }

	/** getDrawID의 매개변수로 쓰임 */
	public static enum DrawID { CHARACTER_IMG, IMG_MAIN, LOGO_512, LOGO_72 }
	
	public static final ShareValues.StoreType STORE_TYPE = ShareValues.StoreType.PlayStore;

	public static final int APP_ID = 19910130;
	public static final String APP_TITLE = "hoseoboard";
	public static final int ADMIN_INDEX = 1;

	/** 리소스에서 string을 가져오는 함수 */
	public static String getString(final Context context, final StringID id) {
		// Only APP_NAME is mapped. Every other StringID returns the empty string.
		String res = "";
		switch (id) {
		case APP_NAME:
			res = context.getString(R.string.app_name);
			break;
		default:
			break;
		}
		return res;
	}

	/** 리소스에서 DrawableID를 가져오는 함수 */
	public static int getDrawID(DrawID drawID) {
		// A DrawID without a case, such as IMG_MAIN, returns 0, which is not a valid resource id.
		int id = 0;

		switch (drawID) {
		case LOGO_512:
			id = R.drawable.icon_hb_512;
			break;
		case LOGO_72:
			id = R.drawable.icon_hb_96;
			break;
		case CHARACTER_IMG:
			id = R.drawable.icon_character;
			break;
		}
		return id;
	}

}
