/*
 * Backs the shop list view with a list of objects, drawing each MessageDTO through the activity's
 * show helper and attaching a user-image click listener. Under the CHEONAN filter, both replacing
 * and appending drop entries that are not messages or whose num was already seen. The seen numbers
 * persist across appends until the list is replaced or cleared. Drawing a row near the end asks
 * the list manager to load more.
 */
package com.selvara.baekseok_board.activity.shopinfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.base.UserPageHelper;
import com.selvara.baekseok_board.db.MessageDTO;

import java.util.ArrayList;
import java.util.HashSet;

public class ShopListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    public ArrayList<Object> arrMessage = new ArrayList<Object>();
    private ShopActivity activity;
    private ShopListManager.BoardListBundle bundle;
    /**
     * Holds the message numbers seen so far, and is only updated under the CHEONAN filter.
     */
    private HashSet<Long> setMessageNum = new HashSet<Long>();

    public ShopListAdapter(ShopActivity activity, ShopListManager.BoardListBundle bundle) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.bundle = bundle;
    }

    public ArrayList<Object> getMessageList() {
        return this.arrMessage;
    }

    public void setMessageList(ArrayList<Object> list) {
        // Under CHEONAN the seen set is reset and rebuilt, so nums 5, 7, 5 keep only the first 5
        // and 7, and entries that are not MessageDTOs are dropped. Under other filters the list is
        // stored as given.
        if (bundle.postFilter == ShopListManager.PostFilter.CHEONAN) {
            ArrayList<Object> arrFiltered = new ArrayList<Object>();
            setMessageNum.clear();
            for (Object msg : list) {
                if (msg instanceof MessageDTO) {
                    MessageDTO msgDTO = (MessageDTO) msg;
                    if (setMessageNum.add(msgDTO.num)) {
                        arrFiltered.add(msg);
                    }
                }
            }
            list = arrFiltered;
        }
        this.arrMessage = list;
    }

    public void addAll_MessageList(ArrayList<Object> list) {
        // Keeps the existing seen set, so a message already loaded on an earlier page is skipped.
        // With {5, 7} seen, a new page of 7 and 9 appends only 9.
        if (bundle.postFilter == ShopListManager.PostFilter.CHEONAN) {
            ArrayList<Object> arrFiltered = new ArrayList<Object>();
            for (Object msg : list) {
                if (msg instanceof MessageDTO) {
                    MessageDTO msgDTO = (MessageDTO) msg;
                    if (setMessageNum.add(msgDTO.num)) {
                        arrFiltered.add(msg);
                    }
                }
            }
            list = arrFiltered;
        }

        this.arrMessage.addAll(list);
    }

    public void clear() {
        if (bundle.postFilter == ShopListManager.PostFilter.CHEONAN) {
            setMessageNum.clear();
        }
        arrMessage.clear();
    }

    @Override
    public int getCount() {
        return arrMessage.size();
    }

    @Override
    public Object getItem(int index) {
        // An out-of-range index returns null instead of throwing.
        Object ret = null;
        try {
            ret = arrMessage.get(index);
        } catch (Exception e) {

        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Starts loading more once a row within the last nine is drawn: with 30 items, positions
        // 21 to 29 trigger it unless an auto refresh is running or the end of the board was
        // reached.
        if (position > getCount() - 10 && !bundle.isAutoRefreshing && !bundle.isBoardEndOfList) {
            activity.fm_ShopMain.shopListManager.startParseThread(bundle);
        }

        ShopTimelineMessageShowHelper.ShopTimeLineViewHolder viewHolder = null;
        // New rows get a view holder from the show helper that is stored in the tag, and recycled
        // rows reuse that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_message, parent, false);
            viewHolder = activity.shopshowHelper.initView(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ShopTimelineMessageShowHelper.ShopTimeLineViewHolder) convertView.getTag();
        }

        if (viewHolder != null) {
            Object obj = getItem(position);
            // Entries that are not MessageDTOs are left undrawn.
            if (obj instanceof MessageDTO) {
                MessageDTO msg = (MessageDTO) obj;
                activity.shopshowHelper.showMessage(viewHolder, msg, position);

                //보드 유저 터치
                UserPageHelper.setIvUserClickListener(viewHolder.ivUser, msg, activity);
            }
        }

        return convertView;
    }

}
