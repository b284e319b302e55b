package com.selvara.baekseok_board.utils;

import android.os.Build;
import android.os.Environment;

public class ShareValues {
	
	public static final String SUCCESS = "success";    
	public static final String FAIL = "fail"; 
	public static final String EMPTY = "empty";
	
	/**
	 * Sentinel date used by isFirstUpdate; a stored update day at or before it means the category
	 * was never fetched.
	 */
	public static final String LIMIT_UPDATE_DAY = "1991-01-30";
	
	public static final String COMPANYNAME = "devstudio";
	
	/**
	 * Resolved once at class load, so the storage root is fixed for the process lifetime.
	 */
	public static final String SD_CARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath(); 
	public static final String SAVE_ROOT_PATH = SD_CARD_PATH+"/"+COMPANYNAME+"/"+LocalValues.APP_TITLE;
	public static final String THUM_IMG_PATH = SD_CARD_PATH+"/"+COMPANYNAME+"/"+LocalValues.APP_TITLE+"_Images_Thum";
	public static final String SAVE_IMAGE_PATH = SD_CARD_PATH+"/"+COMPANYNAME+"/"+LocalValues.APP_TITLE+"_Images";
	
	public static final String cacheDir = SAVE_ROOT_PATH+"/cache/";
	
	public static final int BOARD_ACTIVITY = 100;
	
	public static enum StoreType { StoreType, PlayStore };

	public static final String APP_PACKAGE = "com.selvara."+LocalValues.APP_TITLE;

	/** 글을 불러와 화면에 뿌릴 때 기준점이 되는 글 */
	public static final long RESERVED_MESSAGE_INDEX = 1000;
	/** 글을 불러와 화면에 뿌릴 때 글 index기준으로 한 번에 20개씩만 가져오게...... */
	public static final int MESSAGE_DISPLAY_COUNT = 20;

	/* 개발 모드 체크 boolean. 개발 중엔 true, 베포 시에는 꼭 false로 바꾸기! */
	public final static boolean IS_DEBUG = false;
	public static final boolean useGA;
	
	private static final boolean useGAInternal = true;
	static {
		// Computed in a static block so useGA is off on API level 10 and lower regardless of
		// useGAInternal.
		useGA = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && useGAInternal;
	}
}
