/*
 * Binds shop records into home-page rows with photo, name, coupon, address and distance, and makes
 * each row open ShopDetailsActivity for its shop. The adapter keeps the caller's list and returns
 * the same object from getData, so callers can add rows and refresh. ShopDetailsAdapter reuses it
 * unchanged.
 */
package com.obvavio.cdw.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.ShopDetailsActivity;
import com.obvavio.cdw.bean.result.HomeResult;
import com.obvavio.cdw.tools.StringUtil;
import com.obvavio.cdw.tools.Tools;

import java.util.ArrayList;

/**
 * 首页商家列表适配器
 * 
 */
public class HomeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<HomeResult.Data> data;

	public ArrayList<HomeResult.Data> getData() {
		return data;
	}

	public HomeAdapter(Context context, ArrayList<HomeResult.Data> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is reported as empty, so no row is ever bound against it.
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
		// A row is inflated once and its five child views are cached in a ViewHolder stored as the
		// tag; recycled rows skip both steps.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_home, null);
			holder.iv_home_shop_img = (ImageView) convertView
					.findViewById(R.id.iv_home_shop_img);
			holder.tv_home_shop_name = (TextView) convertView
					.findViewById(R.id.tv_home_shop_name);
			holder.tv_home_shop_coupon = (TextView) convertView
					.findViewById(R.id.tv_home_shop_coupon);
			holder.tv_home_shop_address = (TextView) convertView
					.findViewById(R.id.tv_home_shop_address);
			holder.tv_home_shop_distance = (TextView) convertView
					.findViewById(R.id.tv_home_shop_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(
				Tools.getTextData(data.get(position).getShop_photo()),
				holder.iv_home_shop_img);
		holder.tv_home_shop_name.setText(Tools.getTextData(data.get(position)
				.getShop_name()));
		// The coupon is formatted with 2 as the digit count after a fixed label. The distance gets
		// the same formatting with "Km" appended, so the record's value is shown as kilometres
		// without conversion.
		holder.tv_home_shop_coupon.setText("消费券: ¥"
				+ StringUtil.formatNumber(
						Tools.getTextData(data.get(position).getCoupon()), 2));
		holder.tv_home_shop_address.setText(Tools.getTextData(data.get(
				position).getAddress()));
		holder.tv_home_shop_distance.setText(StringUtil.formatNumber(
				Tools.getTextData(data.get(position).getDistance()), 2)
				+ "Km");
		// 点击进入商家详情
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each bind sets a new listener, replacing the one a recycled row carried, so the
				// captured position always picks the shop currently shown.
				Intent newIntent = new Intent(context, ShopDetailsActivity.class);
				newIntent.putExtra("shop_id", data.get(position).getId());
				// The context must be an Activity, because the fade transition right after casts
				// it to one; any other context fails with a ClassCastException after the start.
				context.startActivity(newIntent);
				((Activity) context).overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		/** 商家图片 */
		private ImageView iv_home_shop_img;
		/** 商家名称 */
		private TextView tv_home_shop_name;
		/** 消费券 */
		private TextView tv_home_shop_coupon;
		/** 商家地址 */
		private TextView tv_home_shop_address;
		/** 距离 */
		private TextView tv_home_shop_distance;
	}

}
