package com.selvara.baekseok_board.sharedMethod;

public class ServerValues {

	// The root comes from the system property baekseok.server (e.g. the stand-in's url()); it must end with "/".
	public static final String ROOT_WEB_URL = System.getProperty("baekseok.server", "http://api-server.example/baekseokboard/");
	public static final String ROOT_IMAGE_URL = ROOT_WEB_URL + "uu/";
	public static final String ROOT_PROFILE_IMAGE_URL = ROOT_WEB_URL + "up/";
	public static final String ROOT_BG_IMAGE_URL = ROOT_WEB_URL + "upbg/";

}
