package com.selvara.baekseok_board.utils;

public class LocalUtil {
	public enum Size { Large, Medium, Small }
	
	public static String getFullProfileImgPath(String profileImg, Size size) {
		// Empty becomes null; names already starting with "http" are returned unchanged, otherwise
		// prefixed with the folder for the size.
		if(profileImg == null || profileImg.length() == 0) {
			profileImg = null;
		} else if(!profileImg.startsWith("http")) {
			switch (size) {
			case Large:
				profileImg = "http://board-server.example/baekseokboard/up/l/" + profileImg;
				break;
			case Medium:
				profileImg = "http://board-server.example/baekseokboard/up/m/" + profileImg;
				break;
			case Small:
				profileImg = "http://board-server.example/baekseokboard/up/s/" + profileImg;
				break;
			}
		}
		return profileImg;
	}
	
	
}
