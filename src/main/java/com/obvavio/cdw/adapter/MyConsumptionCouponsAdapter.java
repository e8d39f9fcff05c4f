/*
 * Lists the user's consumption coupons, one row per MyConsumptionCouponsResult.Data entry, showing
 * the shop image, name, expiry, spent amount and balance. Each field passes through
 * Tools.getTextData before it is formatted. The shop image is requested through the shared
 * ImageLoader instance into a circular RoundImageView. Each row's payment button opens
 * PayForBusinessActivity for that row's shop id. getData returns the list the adapter reads from,
 * so changes made through it show only after notifyDataSetChanged.
 */
package com.obvavio.cdw.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.PayForBusinessActivity;
import com.obvavio.cdw.bean.result.MyConsumptionCouponsResult;
import com.obvavio.cdw.tools.StringUtil;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 我的消费券适配器
 * 
 */
public class MyConsumptionCouponsAdapter extends BaseAdapter {

	private Activity context;
	private LayoutInflater inflater;
	private ArrayList<MyConsumptionCouponsResult.Data> data;

	public ArrayList<MyConsumptionCouponsResult.Data> getData() {
		return data;
	}

	public MyConsumptionCouponsAdapter(Activity context,
			ArrayList<MyConsumptionCouponsResult.Data> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty; getItem and getView, though, read data directly.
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
		// Inflation and view lookups happen only for a new row; reused rows get their holder back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.activity_my_consumption_coupons_item, null);
			holder.riv_my_consumption_coupons_img = (RoundImageView) convertView
					.findViewById(R.id.riv_my_consumption_coupons_img);
			holder.tv_my_consumption_coupons_name = (TextView) convertView
					.findViewById(R.id.tv_my_consumption_coupons_name);
			holder.tv_my_consumption_coupons_time = (TextView) convertView
					.findViewById(R.id.tv_my_consumption_coupons_time);
			holder.tv_my_consumption_coupons_money = (TextView) convertView
					.findViewById(R.id.tv_my_consumption_coupons_money);
			holder.tv_my_consumption_coupons_balance = (TextView) convertView
					.findViewById(R.id.tv_my_consumption_coupons_balance);
			holder.tv_my_consumption_coupons_payment = (TextView) convertView
					.findViewById(R.id.tv_my_consumption_coupons_payment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The circle type is set on every bind, whether the view is new or reused.
		holder.riv_my_consumption_coupons_img.setType(RoundImageView.TYPE_CIRCLE);
		// The image is requested on every bind because the same ImageView is reused for different
		// rows.
		ImageLoader.getInstance().displayImage(
				Tools.getTextData(data.get(position).getShop_photo()),
				holder.riv_my_consumption_coupons_img);
		holder.tv_my_consumption_coupons_name
				.setText(Tools.getTextData(data.get(position).getShop_name()));
		holder.tv_my_consumption_coupons_time.setText("有效期: "
				+ StringUtil.formatDatetime(Tools.getTextData(data
						.get(position).getExpiry_time())));
		// The "已消费" label is paired with the is_coupon field, and the balance line below is paired
		// with coupon; both pass 2 to StringUtil.formatNumber.
		holder.tv_my_consumption_coupons_money.setText("已消费: "
				+ StringUtil.formatNumber(
						Tools.getTextData(data.get(position).getIs_coupon()), 2));
		holder.tv_my_consumption_coupons_balance.setText(StringUtil
				.formatNumber(Tools.getTextData(data.get(position).getCoupon()),
						2));
		// A new listener is set on every bind with the position captured. It reads data when
		// clicked, so it opens whatever entry holds that position at that moment.
		holder.tv_my_consumption_coupons_payment
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Appending "" turns the shop id into the String the launch call receives.
						PayForBusinessActivity.launch(
								MyConsumptionCouponsAdapter.this.context,
								data.get(position).getShop_id() + "");
					}
				});
		return convertView;
	}

	static class ViewHolder {

		/** 商家头像 */
		private RoundImageView riv_my_consumption_coupons_img;
		/** 商家名称 */
		private TextView tv_my_consumption_coupons_name;
		/** 消费券有效期 */
		private TextView tv_my_consumption_coupons_time;
		/** 已消费金额 */
		private TextView tv_my_consumption_coupons_money;
		/** 消费券余额 */
		private TextView tv_my_consumption_coupons_balance;
		/** 立即支付按钮 */
		private TextView tv_my_consumption_coupons_payment;
	}

}
