/*
 * Holds a target user index, start point, parent number, pivot time and target value, and prints
 * them in toString.
 */
package com.selvara.baekseok_board.db;

public class PageDTO {
    public int targetUserIndex;
    public int startPoint;
    public long parentNum;
    public String pivotTime;
    public int target;

    @Override
    public String toString() {
        return "PageDTO[" + "targetUserIndex=" + targetUserIndex
                + ", startPoint=" + startPoint + ", parentNum=" + parentNum
                + ", pivotTime=\'" + pivotTime
                + ", " + "target=" + target + "]";
    }
}
