/*
 * Lists plain explanation strings, one text row each, for the payment discount and stored-value
 * explanations. Each row's TextView is cached in a ViewHolder on the view tag, so recycled rows
 * only have their text replaced.
 */
package com.obvavio.cdw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.tools.Tools;

/**
 * 说明列表适配器(付款优惠说明、储值详情说明)
 * 
 */
public class PayForBusinessAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] data;

	public PayForBusinessAdapter(Context context, String[] data) {
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null array is shown as zero rows.
		return data == null ? 0 : data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_pay_for_business, null);
			holder.tv_pay_business_explain = (TextView) convertView
					.findViewById(R.id.tv_pay_business_explain);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each string is passed through Tools.getTextData before it is shown, the same as the
		// fields in the other adapters.
		holder.tv_pay_business_explain.setText(Tools.getTextData(data[position]));
		return convertView;
	}

	static class ViewHolder {
		/** 说明 */
		private TextView tv_pay_business_explain;
	}

}
