// Stand-in for com.astuetz.PagerSlidingFixedTabStrip (tab strip fork, not served): fixed equal-width tabs from a CustomTabPagerAdapter.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class PagerSlidingFixedTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    private boolean onlyShowIndicator;

    public PagerSlidingFixedTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingFixedTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(0xFF666666);
        setMinimumHeight(indicatorHeight);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void notifyDataSetChanged() {
        removeAllViews();
        CustomTabPagerAdapter adapter = (CustomTabPagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = adapter.getCustomTab(i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setOnlyShowIndicator(onlyShowIndicator);
        select(pager.getCurrentItem());
    }

    /** true hides the tabs, leaving the strip as a bar with the indicator of the current page. */
    public void setOnlyShowIndicator(boolean onlyShowIndicator) {
        this.onlyShowIndicator = onlyShowIndicator;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setVisibility(onlyShowIndicator ? GONE : VISIBLE);
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setSelected(i == position);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pager == null || getChildCount() == 0) return;
        int w = getWidth() / getChildCount(), x = w * pager.getCurrentItem();
        canvas.drawRect(x, getHeight() - indicatorHeight, x + w, getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
