/*
 * Supplies a list that is always empty: getCount returns 0, so the list never asks for items or
 * row views.
 */
package com.obvavio.cdw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 赠送记录适配器(暂无赠送记录接口, 列表为空)
 * 
 */
public class GiveRecordAdapter extends BaseAdapter {

	private Context context;

	public GiveRecordAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

}
