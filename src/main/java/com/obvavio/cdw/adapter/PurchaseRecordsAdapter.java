/*
 * Lists purchase records from FinancialDetailsResult.Data entries. Each row shows a circular shop
 * logo, a second shop picture, the shop name, a time formatted to the second, and the coupon
 * amount. Rows get no click handling. Images are requested through the shared ImageLoader instance
 * on every bind.
 */
package com.obvavio.cdw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.bean.result.FinancialDetailsResult;
import com.obvavio.cdw.tools.StringUtil;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 购买记录适配器
 * 
 */
public class PurchaseRecordsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<FinancialDetailsResult.Data> data;

	public ArrayList<FinancialDetailsResult.Data> getData() {
		return data;
	}

	public PurchaseRecordsAdapter(Context context,
			ArrayList<FinancialDetailsResult.Data> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list reads as empty; getItem and getView use data without that check.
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
		// The row layout is inflated only when no recycled view is given, and its six views are
		// cached in the holder set as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_purchase_records_item,
					null);
			holder.riv_purchase_logo = (RoundImageView) convertView
					.findViewById(R.id.riv_purchase_logo);
			holder.tv_purchase_name = (TextView) convertView
					.findViewById(R.id.tv_purchase_name);
			holder.tv_purchase_status = (TextView) convertView
					.findViewById(R.id.tv_purchase_status);
			holder.iv_purchase_img = (ImageView) convertView
					.findViewById(R.id.iv_purchase_img);
			holder.tv_purchase_time = (TextView) convertView
					.findViewById(R.id.tv_purchase_time);
			holder.tv_purchase_price = (TextView) convertView
					.findViewById(R.id.tv_purchase_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Setting the circle type on each bind keeps reused logo views circular.
		holder.riv_purchase_logo.setType(RoundImageView.TYPE_CIRCLE);
		// The logo comes from shop_pic, while shop_photo below fills iv_purchase_img, so the two
		// images come from separate fields.
		ImageLoader.getInstance().displayImage(
				Tools.getTextData(data.get(position).getShop_pic()),
				holder.riv_purchase_logo);
		ImageLoader.getInstance().displayImage(
				Tools.getTextData(data.get(position).getShop_photo()),
				holder.iv_purchase_img);
		holder.tv_purchase_name.setText(Tools.getTextData(data.get(position)
				.getShop_name()));
		// The second-precision formatter is used here, the same one the recharge list uses for its
		// times.
		holder.tv_purchase_time.setText("时间:"
				+ StringUtil.formatDatetimeSecond(Tools.getTextData(data
						.get(position).getCreate_time())));
		// The coupon amount is shown with the precision argument 2 and no sign prefix.
		holder.tv_purchase_price.setText(StringUtil.formatNumber(Tools
				.getTextData(data.get(position).getCoupon()), 2));
		return convertView;
	}

	static class ViewHolder {
		/** 商家头像 */
		private RoundImageView riv_purchase_logo;
		/** 商家名称 */
		private TextView tv_purchase_name;
		/** 商家状态 */
		private TextView tv_purchase_status;
		/** 商家图标标示 */
		private ImageView iv_purchase_img;
		/** 商家时间 */
		private TextView tv_purchase_time;
		/** 商家购买/获赠价格 */
		private TextView tv_purchase_price;
	}

}
