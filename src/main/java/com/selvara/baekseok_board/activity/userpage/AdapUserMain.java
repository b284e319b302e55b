/*
 * Backs the user page's message list, keeping only MessageDTO items and dropping any message whose
 * num was already seen. setMessageList replaces the content and addAll_MessageList appends to it.
 * setMessageNum must always hold the nums of arrMessage, so every change goes through these
 * methods. getView binds rows through the activity's showHelper and asks the fragment for more
 * timeline data as the user nears the end.
 */
package com.selvara.baekseok_board.activity.userpage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.board.TimelineMessageShowHelper;
import com.selvara.baekseok_board.base.UserPageHelper;
import com.selvara.baekseok_board.db.MessageBaseDTO;
import com.selvara.baekseok_board.db.MessageDTO;

import java.util.ArrayList;
import java.util.HashSet;

public class AdapUserMain extends BaseAdapter{
	private UserPageActivity activity;
	public ArrayList<Object> arrMessage = new ArrayList<>();
	/**
	 * Holds the num of every message now in arrMessage; a duplicate is detected when add returns
	 * false.
	 */
	private HashSet<Long> setMessageNum = new HashSet<>();
	private LayoutInflater inflater;
	private Fm_UserPageMain fm;

	/**
	 * Starts as Post; this adapter only stores it for callers, and getView draws rows the same way
	 * for any type.
	 */
	private Fm_UserPageMain.TimeLineType timeLineType = Fm_UserPageMain.TimeLineType.Post;

	public AdapUserMain(UserPageActivity activity, Fm_UserPageMain fm) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.fm = fm;
	}

	public void setTimeLineType(Fm_UserPageMain.TimeLineType timeLineType) {
		this.timeLineType = timeLineType;
	}

	public Fm_UserPageMain.TimeLineType getTimelineType() {
		return timeLineType;
	}

	public ArrayList<Object> getMessageList() {
		return arrMessage;
	}
	/**
	 * Drops the num from the set as well as the object from the list, so the same message can be
	 * added again later.
	 */
	public void remove(MessageBaseDTO messageDTO) {
		setMessageNum.remove(messageDTO.num);
		arrMessage.remove(messageDTO);
	}
	/**
	 * Clears the set first, so only the new list is deduplicated: nums 5, 7, 5 keep the first 5
	 * and 7. A filtered copy replaces arrMessage, not the caller's list.
	 */
	public void setMessageList(ArrayList<Object> arrMessage) {
		ArrayList<Object> arrFiltered = new ArrayList<>();
		setMessageNum.clear();

		for(Object obj : arrMessage) {
			if(obj instanceof MessageDTO) {
				MessageDTO dto = (MessageDTO) obj;
				if(setMessageNum.add(dto.num)) // 중복되는게 없다면
					arrFiltered.add(obj);
			}
		}
		this.arrMessage = arrFiltered;
	}

	/**
	 * Keeps the existing set, unlike setMessageList, so messages already shown are skipped: with 5
	 * and 7 present, adding 7 and 8 appends only 8.
	 */
	public void addAll_MessageList(ArrayList<Object> arrMessage) {
		ArrayList<Object> arrFiltered = new ArrayList<>();

		for(Object obj : arrMessage) {
			if(obj instanceof MessageDTO) {
				MessageDTO dto = (MessageDTO) obj;
				if(setMessageNum.add(dto.num)) // 중복되는게 없다면
					arrFiltered.add(obj);
			}
		}
		this.arrMessage.addAll(arrFiltered);
	}

	public void clear() {
		setMessageNum.clear();
		arrMessage.clear();
	}


	@Override
	public int getCount() {
		return arrMessage.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position is swallowed here and yields null, which getView then leaves
		// unbound.
		Object o = null;
		try {
			o = arrMessage.get(position);
		}
		catch (Exception e) {
		}

		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//마지막 인덱스의 10개 이전 항목까지 진입했을때, 타임라인을 갱신한다.
		if(position > getCount() - 10) {
			// With 30 items, positions 21 to 29 call this, and it runs again on every bind there;
			// with fewer than 10 items, every row triggers it.
			fm.refreshTimeLine();
		}

		TimelineMessageShowHelper.TimeLineViewHolder viewHolder;
		// initView runs once per inflated row; recycled rows reuse the holder stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_message, parent, false);
			viewHolder = activity.showHelper.initView(convertView);
			convertView.setTag(viewHolder);
		}
		else
			viewHolder = (TimelineMessageShowHelper.TimeLineViewHolder) convertView.getTag();

		if(viewHolder != null) {
			Object obj = getItem(position);
			if(obj instanceof MessageDTO) {
				MessageDTO dto = (MessageDTO) obj;
				activity.showHelper.showMessage(viewHolder, dto, position);
				UserPageHelper.setIvUserClickListener(viewHolder.ivUser, dto, activity);
			}
		}


		return convertView;
	}
}
