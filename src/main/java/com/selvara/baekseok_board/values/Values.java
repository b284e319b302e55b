package com.selvara.baekseok_board.values;

/**
 * Holds app-wide timing and count constants; the times are in milliseconds, as the splash comment
 * states.
 */
public class Values {
	public final static int BACKPRESS_TIME =1000;	/** 뒤로가기 시간 */
	public final static int SPLASH_TIME =2200;  	/** 스플래시 화면 표시 시간(ms) */
	public final static int DEFAULT_NUM =	0;			/** 상수 0의 의미를 담은 이름...**/
	public final static int HistoryDisplayCount = 20; /** 리스트 ROW 개수 **/
}
