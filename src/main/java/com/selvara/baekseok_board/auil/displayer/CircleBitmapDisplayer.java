package com.selvara.baekseok_board.auil.displayer;

/** Circular image, drawn by UIL's own circle displayer. */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {
}
