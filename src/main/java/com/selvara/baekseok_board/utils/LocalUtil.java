/*
 * Turns a stored profile image name into a full URL in a size-specific folder.
 */
package com.selvara.baekseok_board.utils;

import com.selvara.baekseok_board.sharedMethod.ServerValues;

public class LocalUtil {
	public enum Size { Large, Medium, Small }
	
	public static String getFullProfileImgPath(String profileImg, Size size) {
		if(profileImg == null || profileImg.length() == 0) {
			profileImg = null;
		} else if(!profileImg.startsWith("http")) {
			switch (size) {
			case Large:
				profileImg = ServerValues.ROOT_PROFILE_IMAGE_URL + "l/" + profileImg;
				break;
			case Medium:
				profileImg = ServerValues.ROOT_PROFILE_IMAGE_URL + "m/" + profileImg;
				break;
			case Small:
				profileImg = ServerValues.ROOT_PROFILE_IMAGE_URL + "s/" + profileImg;
				break;
			}
		}
		return profileImg;
	}
	
	
}
