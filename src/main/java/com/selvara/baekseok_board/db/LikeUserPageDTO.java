/*
 * Carries a start point, display count, index, pivot time and a LikeUserCategory from
 * Fm_LikeUserList, and prints them all in toString.
 */
package com.selvara.baekseok_board.db;

import com.selvara.baekseok_board.activity.home.Fm_LikeUserList;

public class LikeUserPageDTO {
	public int startPoint, displayCount;
	public long index;
	public Fm_LikeUserList.LikeUserCategory category;
	public String pivotTime;

	@Override
	public String toString() {
		return "LikeUserPageDTO [startPoint=" + startPoint + ", displayCount="
				+ displayCount + ", index=" + index + ", category=" + category
				+ ", pivotTime=" + pivotTime + "]";
	}
}
