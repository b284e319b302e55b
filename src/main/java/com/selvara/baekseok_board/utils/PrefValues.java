package com.selvara.baekseok_board.utils;

public class PrefValues {
	/**
	 * Stored as a placeholder value meaning no entry; compare it with equals, not ==.
	 */
	public static final String Empty = "empty"; // .equal 비교.
	
	    
//    Facebook, KakaoStory
	public static final String ShareKakaoStory = "ShareKakaoStory";
	public static final String ShareFacebook = "ShareFacebook";
	
	
	
	/** 폰 내부에 프로필 사진이 있는 경우 사용 */
	public static final String Pref_MyProfileImg = "Pref_MyProfileImg";

	/** 폰 내부에 소속부서 사진이 있는 경우 사용 */
	public static final String Pref_StarImg = "Pref_StarImg";
	
	public static final String MyProfileImg_Main = "MyProfileImg_Main";
	public static final String StarImg_Main = "StarImg_Main";
	
	public static final String AdId = "AdId";
	public static final String FirstDate = "FirstDate";
	public static final String RetentionReportDay = "RetentionReportDay";
}
