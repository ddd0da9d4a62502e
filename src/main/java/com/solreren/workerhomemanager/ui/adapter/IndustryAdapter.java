/*
 * Lists a worker's trades. getView inflates item_industry once per row view and caches its two
 * TextViews in a HolderView tag, so recycled rows skip the lookups. It then fills them from the
 * UserEntity at that position.
 */
package com.solreren.workerhomemanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.entity.UserEntity;

import java.util.List;

/**
 * One row per trade of the worker: the trade's name and the years of experience in it.
 */
public class IndustryAdapter extends BaseAdapter {

	private Context context;
	private List<UserEntity> data;

	public IndustryAdapter(Context context, List<UserEntity> data) {
		this.context = context;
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
		// The id is just the position, so it does not follow an entity when the list changes.
		return position;
	}

	@Override
	public View getView(int pos, View currentView, ViewGroup parent) {
		HolderView holderView;
		if (currentView == null) {
			// Inflating with a null parent drops the layout_ attributes of the row's root from the
			// XML.
			currentView = LayoutInflater.from(context).inflate(R.layout.item_industry, null);
			holderView = new HolderView(currentView);
			currentView.setTag(holderView);
		} else {
			holderView = (HolderView) currentView.getTag();
		}
		UserEntity skill = data.get(pos);
		holderView.tv_category_name.setText(skill.categoryName);
		// The years get the 年 suffix, so skillYears 5 shows "5年".
		holderView.tv_skill_years.setText(skill.skillYears + "年");
		return currentView;
	}

	class HolderView {
		TextView tv_category_name;
		TextView tv_skill_years;

		HolderView(View view) {
			tv_category_name = (TextView) view.findViewById(R.id.tv_category_name);
			tv_skill_years = (TextView) view.findViewById(R.id.tv_skill_years);
		}
	}
}
