/*
 * Binds consumption records into list rows showing the shop picture, shop name, time and a
 * negative amount. The adapter keeps the caller's list, and getData returns that same object, so a
 * caller can change rows and then call notifyDataSetChanged. Row views are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.obvavio.cdw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvavio.cdw.R;
import com.obvavio.cdw.bean.result.FinancialDetailsResult;
import com.obvavio.cdw.tools.StringUtil;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.view.RoundImageView;

import java.util.ArrayList;

/**
 * 消费记录适配器
 * 
 */
public class ConsumptionRecordsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<FinancialDetailsResult.Data> data;

	public ArrayList<FinancialDetailsResult.Data> getData() {
		return data;
	}

	public ConsumptionRecordsAdapter(Context context,
			ArrayList<FinancialDetailsResult.Data> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, which also keeps the list from calling getItem or getView
		// against it.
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
		// A fresh row is inflated and its four child views are looked up once; recycled rows reuse
		// the holder from the tag instead.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_consumption_records,
					null);
			holder.riv_consumption_records_logo = (RoundImageView) convertView
					.findViewById(R.id.riv_consumption_records_logo);
			holder.tv_consumption_records_name = (TextView) convertView
					.findViewById(R.id.tv_consumption_records_name);
			holder.tv_consumption_records_time = (TextView) convertView
					.findViewById(R.id.tv_consumption_records_time);
			holder.tv_consumption_records_price = (TextView) convertView
					.findViewById(R.id.tv_consumption_records_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The circle shape is set on every bind, and the picture, name, time and amount are all
		// rewritten, so nothing from the row the view showed before remains visible.
		holder.riv_consumption_records_logo.setType(RoundImageView.TYPE_CIRCLE);
		ImageLoader.getInstance().displayImage(
				Tools.getTextData(data.get(position).getShop_pic()),
				holder.riv_consumption_records_logo);
		holder.tv_consumption_records_name.setText(Tools.getTextData(data.get(
				position).getShop_name()));
		// The create_time field goes through StringUtil.formatDatetimeSecond before the literal
		// label is prepended. Below, the coupon is formatted with 2 as the digit count, and the
		// minus sign is added as text rather than as part of the number.
		holder.tv_consumption_records_time.setText("时间:"
				+ StringUtil.formatDatetimeSecond(Tools.getTextData(data
						.get(position).getCreate_time())));
		// 消费为支出
		holder.tv_consumption_records_price.setText("-"
				+ StringUtil.formatNumber(Tools.getTextData(data.get(position)
						.getCoupon()), 2));
		return convertView;
	}

	static class ViewHolder {
		/** 商家头像 */
		private RoundImageView riv_consumption_records_logo;
		/** 商家名称 */
		private TextView tv_consumption_records_name;
		/** 消费时间 */
		private TextView tv_consumption_records_time;
		/** 消费金额 */
		private TextView tv_consumption_records_price;
	}

}
