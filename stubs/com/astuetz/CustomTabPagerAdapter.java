// Stand-in for com.astuetz.CustomTabPagerAdapter (tab strip fork, not served): a PagerAdapter that gives each page its own tab view.
package com.astuetz;

import android.support.v4.view.PagerAdapter;
import android.view.View;

public abstract class CustomTabPagerAdapter extends PagerAdapter {

    public abstract View getCustomTab(int position);
}
