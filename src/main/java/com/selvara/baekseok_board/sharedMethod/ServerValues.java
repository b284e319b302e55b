package com.selvara.baekseok_board.sharedMethod;

public class ServerValues {

	public static final String ROOT_WEB_URL = "http://api-server.example/baekseokboard/";
	public static final String ROOT_IMAGE_URL = "http://api-server.example/baekseokboard/uu/";
	public static final String ROOT_PROFILE_IMAGE_URL = "http://api-server.example/baekseokboard/up/";
	public static final String ROOT_BG_IMAGE_URL = "http://api-server.example/baekseokboard/upbg/";

}
