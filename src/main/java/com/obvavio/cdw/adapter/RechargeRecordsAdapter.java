/*
 * Lists recharge records from FinancialDetailsResult.Data entries, the same entry type the
 * purchase list uses. Each status code becomes a name and a result label read from string
 * resources. Each row also shows the creation time to the second and the sum_coupon amount with a
 * leading plus sign.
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

/**
 * 充值记录列表适配器
 * 
 */
public class RechargeRecordsAdapter extends BaseAdapter {

	/**
	 * The context is used in getView only to read string resources.
	 */
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<FinancialDetailsResult.Data> data;

	public ArrayList<FinancialDetailsResult.Data> getData() {
		return data;
	}

	public RechargeRecordsAdapter(Context context,
			ArrayList<FinancialDetailsResult.Data> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows no rows; getItem and getView read data without that check.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows inflate the layout and cache their four TextViews in the tag; recycled rows
		// reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.activity_recharge_records_item, null);
			holder.tv_recharge_records_name = (TextView) convertView
					.findViewById(R.id.tv_recharge_records_name);
			holder.tv_recharge_records_time = (TextView) convertView
					.findViewById(R.id.tv_recharge_records_time);
			holder.tv_recharge_records_status = (TextView) convertView
					.findViewById(R.id.tv_recharge_records_status);
			holder.tv_recharge_records_price = (TextView) convertView
					.findViewById(R.id.tv_recharge_records_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Status "3" shows the recharge name and status text, and "7" shows the gift text. Any
		// other status shows neither. getStatus() must not return null here.
		if (data.get(position).getStatus().equals("3")) {
			holder.tv_recharge_records_name.setText(context.getResources()
					.getString(R.string.recharge_coupons));
			holder.tv_recharge_records_status.setText(context.getResources()
					.getString(R.string.recharge_coupons_success));
		} else if (data.get(position).getStatus().equals("7")) {
			holder.tv_recharge_records_name.setText(context.getResources()
					.getString(R.string.give_coupons));
			holder.tv_recharge_records_status.setText(context.getResources()
					.getString(R.string.give_coupons_success));
		} else {
			// Both texts are blanked so that a recycled view does not keep the labels of the
			// record it showed before.
			holder.tv_recharge_records_name.setText("");
			holder.tv_recharge_records_status.setText("");
		}
		// The time is formatted to the second after Tools.getTextData handles the raw create_time.
		holder.tv_recharge_records_time.setText(StringUtil
				.formatDatetimeSecond(Tools.getTextData(data.get(position)
						.getCreate_time())));
		// The plus sign is added whatever sum_coupon holds, so every amount reads as a credit.
		holder.tv_recharge_records_price.setText("+"
				+ StringUtil.formatNumber(Tools.getTextData(data.get(position)
						.getSum_coupon()), 2));
		return convertView;
	}

	static class ViewHolder {
		/** 充值记录名称 */
		private TextView tv_recharge_records_name;
		/** 充值记录时间 */
		private TextView tv_recharge_records_time;
		/** 充值记录状态 */
		private TextView tv_recharge_records_status;
		/** 充值记录价格 */
		private TextView tv_recharge_records_price;
	}

}
