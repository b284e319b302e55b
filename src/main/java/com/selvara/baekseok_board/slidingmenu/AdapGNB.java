/*
 * Supplies the five fixed navigation menu rows to a list view, drawing each GnbItem's label, icon
 * and color resource onto a row layout. The constructor fills the item list once, in display
 * order. getCount, getItem and getView then read that list by position. getView reuses recycled
 * rows and keeps their child views in a ViewHolder stored as the view tag.
 */
package com.selvara.baekseok_board.slidingmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvara.baekseok_board.R;

import java.util.ArrayList;

public class AdapGNB extends BaseAdapter {

	LayoutInflater inflater;
	ArrayList<GnbItem> arrGnbItems = new ArrayList<GnbItem>();

	public AdapGNB(Context context) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The order of these adds is the on-screen order, and getItemId returns the list index as
		// the row id.
		arrGnbItems.add(GnbItem.Board);
		arrGnbItems.add(GnbItem.ShopList);
		arrGnbItems.add(GnbItem.InfoList);
		arrGnbItems.add(GnbItem.Setting);
		arrGnbItems.add(GnbItem.ContactUs);

	}

	@Override
	public int getCount() {
		return arrGnbItems.size();
	}

	@Override
	public GnbItem getItem(int position) {
		return arrGnbItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_gnb, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.vFlag = convertView.findViewById(R.id.vFlag);
			viewHolder.ivIcon = convertView.findViewById(R.id.ivIcon);
			viewHolder.tvCategory = convertView.findViewById(R.id.tvCategory);

			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries the ViewHolder tagged above, so findViewById runs
			// only once per inflated row.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		GnbItem gnb = getItem(position);

		if (gnb != null) {
			viewHolder.tvCategory.setText(gnb.getStringId());
			viewHolder.ivIcon.setImageResource(gnb.getIconId());
			viewHolder.vFlag.setBackgroundResource(gnb.getColorId());
		}

		return convertView;
	}


	public class ViewHolder {
		View vFlag;
		ImageView ivIcon;
		TextView tvCategory;
	}
}
