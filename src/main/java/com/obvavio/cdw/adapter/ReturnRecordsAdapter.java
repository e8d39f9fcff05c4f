/*
 * Feeds a list widget with one row per FinancialDetailsResult.Data entry, showing the shop name
 * with a fixed suffix, the creation time and the coupon amount with a leading plus. Unlike
 * RefundRecordsAdapter it takes only the data list, since no status lookup is needed. getCount
 * returns 0 for a null list; getItem and getView index the list directly.
 */
package com.obvavio.cdw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.bean.result.FinancialDetailsResult;
import com.obvavio.cdw.tools.StringUtil;
import com.obvavio.cdw.tools.Tools;

import java.util.ArrayList;

public class ReturnRecordsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Shared by reference with the caller through the constructor and getData, so both see the
	 * same list.
	 */
	private ArrayList<FinancialDetailsResult.Data> data;
	public ArrayList<FinancialDetailsResult.Data> getData() {
		return data;
	}

	public ReturnRecordsAdapter(Context context,
			ArrayList<FinancialDetailsResult.Data> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches the child views only when no recycled row is passed in; otherwise
		// the ViewHolder stored in the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.activity_return_records_item, null);
			holder.tv_return_records_name = (TextView) convertView.findViewById(R.id.tv_return_records_name);
			holder.tv_return_records_time = (TextView) convertView.findViewById(R.id.tv_return_records_time);
			holder.tv_return_records_status = (TextView) convertView.findViewById(R.id.tv_return_records_status);
			holder.tv_return_records_price = (TextView) convertView.findViewById(R.id.tv_return_records_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The shop name is wrapped in square brackets and followed by a fixed message.
		holder.tv_return_records_name.setText("["
				+ Tools.getTextData(data.get(position).getShop_name())
				+ "]消费券已过使用期限");
		holder.tv_return_records_time.setText(StringUtil
				.formatDatetimeSecond(Tools.getTextData(data
						.get(position).getCreate_time())));
		holder.tv_return_records_price.setText("+"
				+ StringUtil.formatNumber(Tools.getTextData(data
						.get(position).getCoupon()), 2));
		return convertView;
	}

	static class ViewHolder {
		private TextView tv_return_records_name;
		private TextView tv_return_records_time;
		private TextView tv_return_records_status;
		private TextView tv_return_records_price;
		
	}
}
