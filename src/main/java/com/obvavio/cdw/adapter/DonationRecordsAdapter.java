/*
 * Binds received-coupon records into rows whose name and status are fixed resource strings; only
 * the time and amount come from each record. The adapter keeps the caller's list as is, exposes it
 * through getData, and reuses row views through a ViewHolder in the view tag.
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
 * 获赠记录适配器
 * 
 */
public class DonationRecordsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<FinancialDetailsResult.Data> data;

	public ArrayList<FinancialDetailsResult.Data> getData() {
		return data;
	}

	public DonationRecordsAdapter(Context context,
			ArrayList<FinancialDetailsResult.Data> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Null data is shown as zero rows rather than failing.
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
		ViewHolder holder;
		// Only a new row pays for inflation and the four findViewById lookups; recycled rows read
		// the holder back from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_donation_records,
					null);
			holder.tv_donation_records_name = (TextView) convertView
					.findViewById(R.id.tv_donation_records_name);
			holder.tv_donation_records_time = (TextView) convertView
					.findViewById(R.id.tv_donation_records_time);
			holder.tv_donation_records_status = (TextView) convertView
					.findViewById(R.id.tv_donation_records_status);
			holder.tv_donation_records_price = (TextView) convertView
					.findViewById(R.id.tv_donation_records_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The context stored by the constructor is needed here for the two resource strings, which
		// are the same on every row.
		holder.tv_donation_records_name.setText(context.getResources()
				.getString(R.string.give_coupons));
		holder.tv_donation_records_status.setText(context.getResources()
				.getString(R.string.give_coupons_success));
		// Time and amount are the only per-record values. The time is shown without a label, and
		// the amount is the coupon field formatted with 2 as the digit count, with a leading plus
		// sign added as text.
		holder.tv_donation_records_time.setText(StringUtil
				.formatDatetimeSecond(Tools.getTextData(data.get(position)
						.getCreate_time())));
		// 获赠为收入
		holder.tv_donation_records_price.setText("+"
				+ StringUtil.formatNumber(Tools.getTextData(data.get(position)
						.getCoupon()), 2));
		return convertView;
	}

	static class ViewHolder {
		/** 获赠名称 */
		private TextView tv_donation_records_name;
		/** 获赠时间 */
		private TextView tv_donation_records_time;
		/** 获赠状态 */
		private TextView tv_donation_records_status;
		/** 获赠金额 */
		private TextView tv_donation_records_price;
	}

}
