/*
 * Holds one liking user's index, image URL, name and registration date; toString leaves out
 * userIndex.
 */
package com.selvara.baekseok_board.db;

public class LikeUserDTO {
	public int userIndex;
	public String imgUrl, name, regDate;

	@Override
	public String toString() {
		return "LikeUserDTO [imgUrl=" + imgUrl + ", name=" + name
				+ ", regDate=" + regDate + "]";
	}
}
