/*
 * Supplies a ViewPager and its custom tab strip with one page and one tab view per entry of the
 * static BoardListManager.arrTabList. The constructor builds the tab views at once through
 * refreshTabList, which inflates one layout per PostFilter showing its icon and string. Page views
 * come from the BoardListManager instance passed in, through getListView for the filter at that
 * position, and are added to and removed from the container directly. Because getItemPosition
 * always answers POSITION_NONE, every page is rebuilt whenever the pager is notified of a data
 * change.
 */
package com.selvara.baekseok_board.activity.board;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.CustomTabPagerAdapter;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.board.BoardListManager.PostFilter;

import java.util.ArrayList;

public class AdapterVpBoard extends CustomTabPagerAdapter {

    private ArrayList<View> arrTabViews = new ArrayList<View>();
    /**
     * Scratch list that refreshTabList fills first, so arrTabViews is replaced only after every
     * tab view has been inflated.
     */
    private ArrayList<View> arrTransport = new ArrayList<View>();

    private BoardListManager boardListManager;

    private LayoutInflater inflater;

    public AdapterVpBoard(Context context, BoardListManager boardListManager) {
        this.boardListManager = boardListManager;
        this.inflater = LayoutInflater.from(context);
        refreshTabList();
    }

    /**
     * Call again whenever BoardListManager.arrTabList changes: getCount reads the live list size,
     * while getCustomTab indexes arrTabViews as it stood at the last refresh.
     */
    public void refreshTabList(){

        PostFilter pf = null;
        arrTransport.clear();
        for (int i = 0; i < BoardListManager.arrTabList.size(); i++){
            pf = BoardListManager.arrTabList.get(i);
            arrTransport.add(getTabView(pf));
        }

        arrTabViews.clear();
        arrTabViews.addAll(arrTransport);
    }

    private View getTabView(PostFilter pf) {
        // Inflated without a parent, so the view is not attached here and the root's layout
        // attributes are not applied.
        View v = inflater.inflate(R.layout.listitem__tab_board, null);
        ImageView ivIcon = v.findViewById(R.id.ivIcon);
        ivIcon.setImageResource(pf.getIconId());
        TextView tvName = v.findViewById(R.id.tvName);
        tvName.setText(pf.getStringId());
        return v;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return BoardListManager.arrTabList.size();
    }

    @Override
    public View getCustomTab(int position) {
        return arrTabViews.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages and tabs share the same index into BoardListManager.arrTabList, so page i and tab
        // i show the same PostFilter.
        PostFilter postFilter = BoardListManager.arrTabList.get(position);
        View v = boardListManager.getListView(postFilter);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object returned by instantiateItem is the page view itself, which is why this cast
        // holds and isViewFromObject can compare by identity.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }


}
