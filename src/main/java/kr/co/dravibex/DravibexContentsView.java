/*
 * Decides which touches the content view accepts. Outside touch-ad mode the touchable flag
 * decides. Once setTouchAdMode sets a rectangle, only touches inside it are accepted.
 */
package kr.co.dravibex;

import android.content.Context;
import android.view.MotionEvent;

import com.mocoplex.adlib.adrra.trid.OnNotifyListener;
import com.mocoplex.adlib.adrra.trid.TriDContentsView;

public class DravibexContentsView extends TriDContentsView
{
  public DravibexContentsView(Context context, OnNotifyListener onNotifyListener, String useropt)
  {
    super(context, null, null, null, onNotifyListener, useropt, false, false);
  }
  
  private boolean touchable = true;
  private boolean touchAdMode = false;
  private float touchX = -1.0F;
  private float touchY = -1.0F;
  private float touchWidth = 0.0F;
  private float touchHeight = 0.0F;
  
  @Override
  public boolean canProcessTouchEvent(MotionEvent e)
  {
    boolean result = false;
    
    int moveX = (int)e.getX();
    int moveY = (int)e.getY();
    if (touchAdMode) {
      // Any unset bound, meaning x or y still -1 or a zero width or height, falls back to the
      // touchable flag.
      if ((touchX == -1.0F) || (touchY == -1.0F) || (touchWidth == 0.0F) || (touchHeight == 0.0F)) {
        result = touchable;
      }
      else if ((touchX <= moveX) && (moveX <= touchX + touchWidth) && (touchY <= moveY) && (moveY <= touchY + touchHeight)) {
        result = true;
      } else {
        result = false;
      }
    } else
      result = touchable;
    return result;
  }
  
  public void setTouchAdMode(float x, float y, float w, float h)
  {
    // Arguments are fractions of the current view size. For example, with width 1000 and height
    // 500, the values 0.1, 0.2, 0.5 and 0.4 give x 100 to 600 and y 100 to 300. Before layout the
    // size is 0, and the zero width sends touches back to the touchable flag.
    float containerWidth = getWidth();
    float containerHeight = getHeight();
    
    touchAdMode = true;
    touchX = (containerWidth * x);
    touchY = (containerHeight * y);
    touchWidth = (containerWidth * w);
    touchHeight = (containerHeight * h);
  }
}
