package com.selvara.baekseok_board.sharedMethod;

public class ServerValues {

	// The root comes from the system property baekseok.server (e.g. the stand-in's url()); it must end with "/".
	// The default is https, as logins carry the password and uploads the session id in their URLs.
	public static final String ROOT_WEB_URL = System.getProperty("baekseok.server", "https://api-server.example/baekseokboard/");
	/**
	 * The derived roots are fixed at class load. With the default root this one is
	 * ".../baekseokboard/uu/". Changing the property later has no effect.
	 */
	public static final String ROOT_IMAGE_URL = ROOT_WEB_URL + "uu/";
	public static final String ROOT_PROFILE_IMAGE_URL = ROOT_WEB_URL + "up/";
	public static final String ROOT_BG_IMAGE_URL = ROOT_WEB_URL + "upbg/";

}
