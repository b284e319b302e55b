/*
 * Feeds a tab strip and its ViewPager from ShopListManager.arrTabList. Each filter in that list
 * gets a tab view, showing an icon and a name, for the strip. It also gets a page, which is the
 * list view that ShopListManager returns for that filter. getItemPosition answers POSITION_NONE,
 * so notifyDataSetChanged rebuilds every page.
 */
package com.selvara.baekseok_board.activity.shopinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.CustomTabPagerAdapter;
import com.selvara.baekseok_board.R;

import java.util.ArrayList;

public class AdapterShopVpBoard extends CustomTabPagerAdapter {

    private ArrayList<View> arrTransport = new ArrayList<View>();
    private ArrayList<View> arrTabViews = new ArrayList<View>();
    private LayoutInflater inflater;
    private ShopListManager shopListManager;

    public AdapterShopVpBoard(Context context, ShopListManager shopListManager) {
        this.shopListManager = shopListManager;

        inflater = LayoutInflater.from(context);

        refreshTabList();
    }

    /**
     * Rebuilds one tab view per filter in arrTabList order. Because getCount reads arrTabList
     * directly, this must be called after that list changes so getCustomTab positions stay
     * aligned.
     */
    public void refreshTabList() {
        arrTransport.clear();

        for (ShopListManager.PostFilter pf : ShopListManager.arrTabList) {
            arrTransport.add(getTabView(pf));
        }
        arrTabViews.clear();
        arrTabViews.addAll(arrTransport);

    }
    
    private View getTabView(ShopListManager.PostFilter pf) {
        // Inflated with no parent; the tab strip attaches the view later through getCustomTab.
        View v = inflater.inflate(R.layout.listitem__tab_board, null);
        ImageView ivIcon = v.findViewById(R.id.ivIcon);
        ivIcon.setImageResource(pf.getIconId());
        TextView tvName = v.findViewById(R.id.tvName);
        tvName.setText(pf.getStringId());
        return v;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and recreate all pages on each data
        // change, so a changed filter list is picked up.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return ShopListManager.arrTabList.size();
    }

    @Override
    public View getCustomTab(int position) {
        return arrTabViews.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ShopListManager.PostFilter postFilter = ShopListManager.arrTabList.get(position);

        View v;
        // The adapter does not create pages itself; it only attaches the manager's view for this
        // filter, and destroyItem detaches it again.
        v = shopListManager.getListView(postFilter);

        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself as the page key, so identity comparison is
        // enough.
        return view == o;
    }

}
