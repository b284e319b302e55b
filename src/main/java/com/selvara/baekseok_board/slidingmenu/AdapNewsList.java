/*
 * Declares an empty class with no fields or methods.
 */
package com.selvara.baekseok_board.slidingmenu;

public class AdapNewsList {
}
