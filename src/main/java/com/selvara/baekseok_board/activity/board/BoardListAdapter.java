/*
 * Backs one board tab's ListView and asks the shared BoardListManager for the next page when the
 * user scrolls near the end. For the ME filter, setMessageList and addAll_MessageList keep only
 * MessageDTO items and drop any whose num was already seen, tracked in setMessageNum. Other
 * filters take the given list as it is. Rows are drawn by the activity's
 * TimelineMessageShowHelper, with a view holder kept in each row's tag.
 */
package com.selvara.baekseok_board.activity.board;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.board.BoardListManager.BoardListBundle;
import com.selvara.baekseok_board.activity.board.BoardListManager.PostFilter;
import com.selvara.baekseok_board.activity.board.TimelineMessageShowHelper.TimeLineViewHolder;
import com.selvara.baekseok_board.base.UserPageHelper;
import com.selvara.baekseok_board.db.MessageDTO;

import java.util.ArrayList;
import java.util.HashSet;

public class BoardListAdapter extends BaseAdapter {

    /**
     * Replaced outright by setMessageList, so a reference taken earlier through getMessageList
     * does not see later lists.
     */
    public ArrayList<Object> arrMessage = new ArrayList<Object>();

    private LayoutInflater inflater;
    private BoardActivity activity;
    private BoardListBundle bundle;
    /**
     * Message numbers already listed under the ME filter; setMessageList and clear reset it, and
     * addAll_MessageList extends it.
     */
    private HashSet<Long> setMessageNum = new HashSet<Long>();

    public BoardListAdapter(BoardActivity activity, BoardListBundle bundle) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.bundle = bundle;
    }

    public ArrayList<Object> getMessageList() {
        return arrMessage;
    }

    /**
     * For ME a new list is built: nums 5, 7, 5 become 5, 7, and items that are not MessageDTO are
     * dropped. For other filters the caller's list object itself becomes the adapter's list, so
     * the caller's later edits show through.
     */
    public void setMessageList(ArrayList<Object> arrMessage) {
        ArrayList<Object> arrFiltered;
        if(bundle.postFilter == PostFilter.ME){
            arrFiltered = new ArrayList<Object>();
            setMessageNum.clear();

            Object obj;
            MessageDTO dto;
            for(int i = 0; i < arrMessage.size(); i++){
                obj = arrMessage.get(i);

                if(obj instanceof MessageDTO){
                    dto = (MessageDTO) obj;
                    if(setMessageNum.add(dto.num)){
                        arrFiltered.add(obj);
                    }
                }
            }
        }else{
            arrFiltered = arrMessage;
        }
        this.arrMessage = arrFiltered;
    }

    /**
     * Unlike setMessageList, the seen set is kept here, so under ME a page repeating earlier nums
     * adds only the new ones. With other filters everything is appended, duplicates included.
     */
    public void addAll_MessageList(ArrayList<Object> arrMessage) {
        ArrayList<Object> arrFiltered;
        if(bundle.postFilter == PostFilter.ME){
            arrFiltered = new ArrayList<Object>();

            Object obj;
            MessageDTO dto;
            for(int i = 0; i < arrMessage.size(); i++){
                obj = arrMessage.get(i);

                if(obj instanceof MessageDTO){
                    dto = (MessageDTO) obj;
                    if(setMessageNum.add(dto.num)){
                        arrFiltered.add(obj);
                    }
                }
            }
        }else{
            arrFiltered = arrMessage;
        }
        this.arrMessage.addAll(arrFiltered);
    }

    public void clear() {
        if(bundle.postFilter == PostFilter.ME) setMessageNum.clear();
        this.arrMessage.clear();
    }

    public int getCount() {
        return arrMessage.size();
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    public Object getItem(int position) {
        Object o = null;
        try {
            o = arrMessage.get(position);
        } catch (Exception e) {
        }
        return o;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        // Prefetch trigger: drawing any row among the last ten, such as position 41 of 50 (41 >
        // 40), starts the next load unless bundle.isAutoRefreshing or bundle.isBoardEndOfList is
        // set. With fewer than ten rows, every position qualifies.
        if(position > getCount() -10){
            if (!bundle.isAutoRefreshing && !bundle.isBoardEndOfList){
                activity.fm_BoardMain.boardListManager.startParseThread(bundle);
            }
        }

        TimeLineViewHolder viewHolder;
        // The holder from initView is kept in the row's tag and reused when the row is recycled;
        // if initView gives no holder, the row is returned unbound.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_message, parent, false);
            viewHolder = activity.showHelper.initView(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TimeLineViewHolder) convertView.getTag();
        }
        if (viewHolder == null) return convertView;


        Object obj = getItem(position);
        // Rows that are not MessageDTO are returned without binding.
        if (obj instanceof MessageDTO) {
            MessageDTO dto = (MessageDTO) obj;

            activity.showHelper.showMessage(viewHolder, dto, position);
            UserPageHelper.setIvUserClickListener(viewHolder.ivUser, dto, activity);
        }

        return convertView;
    }

}
