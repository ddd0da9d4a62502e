/*
 * Lists system messages. item_pushinfo is inflated once per row view, and its title and status
 * TextViews are cached in a HolderView tag. Each row shows msgTitle plus a read or unread label.
 */
package com.solreren.workerhomemanager.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solreren.workerhomemanager.MainApplication;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.entity.MyselfInformation;

import java.util.ArrayList;

/**
 * One row per system message: its title and whether it was read (readFlg "1").
 */
public class MyselfInfoPushAdapter extends BaseAdapter {

	private ArrayList<MyselfInformation> data;

	public MyselfInfoPushAdapter(ArrayList<MyselfInformation> data) {
		// The list is held by reference. Callers that change it must call notifyDataSetChanged.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, not message ids.
		return position;
	}

	@Override
	public View getView(int pos, View currentView, ViewGroup parent) {
		HolderView holderView;
		if (currentView == null) {
			currentView = LayoutInflater.from(MainApplication.getContext())
					.inflate(R.layout.item_pushinfo, null);
			holderView = new HolderView(currentView);
			currentView.setTag(holderView);
		} else {
			holderView = (HolderView) currentView.getTag();
		}
		MyselfInformation info = data.get(pos);
		holderView.tv_msg_title.setText(info.msgTitle);
		// Calling equals on the literal keeps a null readFlg from throwing. Null, "0" or any value
		// other than "1" counts as unread.
		boolean read = "1".equals(info.readFlg);
		holderView.tv_read_flg.setText(read ? "已读" : "未读");
		// Both branches set the colour, so a recycled row never keeps the other state's colour:
		// read labels are grey and unread ones red.
		holderView.tv_read_flg.setTextColor(read ? Color.parseColor("#999999") : Color.parseColor("#E53935"));
		return currentView;
	}

	class HolderView {
		TextView tv_msg_title;
		TextView tv_read_flg;

		HolderView(View view) {
			tv_msg_title = (TextView) view.findViewById(R.id.tv_msg_title);
			tv_read_flg = (TextView) view.findViewById(R.id.tv_read_flg);
		}
	}
}
