// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (not served): content with a left menu and a right secondary menu, opened by call.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_CONTENT = 1;
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    private View content, menu, secondaryMenu, shown;
    private Drawable shadow, secondaryShadow;
    private int shadowWidth, behindWidth = LayoutParams.MATCH_PARENT;
    private OnOpenListener secondaryOpenListener;

    public SlidingMenu(Context context) {
        super(context);
    }

    // Menus sit left and right (LEFT_RIGHT) and open only through the show calls, so there is
    // no swipe for the touch mode to gate and no part-way opening to fade.
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setFadeDegree(float fadeDegree) {
    }

    public void setShadowDrawable(int resId) {
        shadow = ContextCompat.getDrawable(getContext(), resId);
    }

    public void setSecondaryShadowDrawable(int resId) {
        secondaryShadow = ContextCompat.getDrawable(getContext(), resId);
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setBehindWidthRes(int resId) {
        // Only menus added after this call take this width, because putMenu reads it when it adds
        // them; SlidingMenu applies a new behind width to menus already set.
        behindWidth = getResources().getDimensionPixelSize(resId);
    }

    /** Moves the activity's content view into this menu, which takes its place in the content frame. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored and the content view is always moved, as SLIDING_CONTENT does in
        // SlidingMenu; there SLIDING_WINDOW moves the window's whole decor child instead.
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        if (content.getBackground() == null) {
            // the content slides over the menus, so it must not be see-through
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            content.setBackgroundResource(a.getResourceId(0, 0));
            a.recycle();
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View v) {
        menu = putMenu(v, Gravity.LEFT);
    }

    public void setSecondaryMenu(View v) {
        secondaryMenu = putMenu(v, Gravity.RIGHT);
    }

    private View putMenu(View v, int gravity) {
        v.setVisibility(GONE);
        addView(v, 0, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, gravity));
        return v;
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOpenListener = listener;
    }

    public boolean isMenuShowing() {
        return shown != null;
    }

    public void showMenu() {
        show(menu);
    }

    public void showSecondaryMenu() {
        if (secondaryMenu == null || shown == secondaryMenu) return;
        show(secondaryMenu);
        if (secondaryOpenListener != null) secondaryOpenListener.onOpen();
    }

    public void showContent() {
        show(null);
    }

    private void show(View v) {
        // Menus switch at once with no slide, whereas SlidingMenu's showMenu, showSecondaryMenu
        // and showContent animate by default.
        shown = v;
        if (menu != null) menu.setVisibility(v == menu ? VISIBLE : GONE);
        if (secondaryMenu != null) secondaryMenu.setVisibility(v == secondaryMenu ? VISIBLE : GONE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (content != null)
            content.setTranslationX(shown == null ? 0 : shown == menu ? shown.getWidth() : -shown.getWidth());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // a touch on the content beside an open menu closes the menu
        if (shown != null && ev.getAction() == MotionEvent.ACTION_DOWN
                && (ev.getX() < shown.getLeft() || ev.getX() >= shown.getRight())) {
            showContent();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Drawable d = shown == null ? null : shown == menu ? shadow : secondaryShadow;
        if (d == null) return;
        int x = shown == menu ? shown.getRight() - shadowWidth : shown.getLeft();
        d.setBounds(x, 0, x + shadowWidth, getHeight());
        d.draw(canvas);
    }
}
