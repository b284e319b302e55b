/*
 * Draws a close button on a transparent surface layered over the ad contents and reports a tap on
 * it to the view loader. The button rectangle is recomputed from the current width and density on
 * each draw and each touch, so drawing and hit-testing agree.
 */
package kr.co.dravibex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import kr.co.dravibex.DravibexConstans.ContentsEvent;

/**
 * The menu over the contents: a clear surface with a "Close" button in its top right corner; a tap on it fires
 * CLOSE_BUTTON, other touches go through to the contents.
 */
class DravibexMenu extends SurfaceView implements SurfaceHolder.Callback {

	private final DravibexViewLoader loader;

	DravibexMenu(Context context, DravibexViewLoader loader) {
		super(context);
		this.loader = loader;
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		getHolder().addCallback(this);
	}

	private Rect button() {
		// The button is 24 dp tall and twice that wide, at the top right. For example, at density
		// 2 on a 720 px wide view it spans x 624 to 720 and y 0 to 48.
		int h = (int) (24 * getResources().getDisplayMetrics().density);
		return new Rect(getWidth() - 2 * h, 0, getWidth(), h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Returning false outside the button lets the touch reach the views below. Inside it,
		// every event is consumed, but only ACTION_UP fires the event.
		if (!button().contains((int) e.getX(), (int) e.getY()))
			return false;
		if (e.getAction() == MotionEvent.ACTION_UP)
			loader.triggerEvent(ContentsEvent.CLOSE_BUTTON);
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// lockCanvas returns null when the surface is not ready; nothing is drawn then.
		Canvas c = holder.lockCanvas();
		if (c == null)
			return;
		Rect r = button();
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLEAR wipes any earlier frame to full transparency before redrawing.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		p.setColor(0xCC000000);
		c.drawRect(r, p);
		p.setColor(Color.WHITE);
		p.setTextSize(r.height() / 2f);
		p.setTextAlign(Paint.Align.CENTER);
		// Lowering the baseline by a sixth of the height from the center makes the text sit near
		// the vertical middle.
		c.drawText("Close", r.exactCenterX(), r.exactCenterY() + r.height() / 6f, p);
		holder.unlockCanvasAndPost(c);
	}

	/**
	 * Drawing is done only in surfaceChanged, which follows creation with the first size.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {}
}
