/*
 * Serializable holder of a user's page data; NAME is the canonical class name.
 */
package com.selvara.baekseok_board.db;

import java.io.Serializable;

public class UserPageInfoDTO implements Serializable {
	static final long serialVersionUID = -5157403017804942163L;

	public static final String NAME = UserPageInfoDTO.class.getCanonicalName();
	public String name, imgUrl, bgImgUrl;
	public int userIndex, postCount;
}
