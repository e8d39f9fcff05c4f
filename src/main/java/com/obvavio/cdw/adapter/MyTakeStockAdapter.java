/*
 * Lists stored-value top-ups, one row per MyTakeStockResult.Data entry. Each row shows the payment
 * channel with its amount, and the creation time. Tapping a row opens TakeStockDetailActivity with
 * that entry's id under the "alleat_id" extra and applies the fade_in and fade_out transition.
 */
package com.obvavio.cdw.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.TakeStockDetailActivity;
import com.obvavio.cdw.bean.result.MyTakeStockResult;
import com.obvavio.cdw.tools.StringUtil;
import com.obvavio.cdw.tools.Tools;

import java.util.ArrayList;

/**
 * 我的储值适配器
 * 
 */
public class MyTakeStockAdapter extends BaseAdapter {

	/**
	 * Declared as Context, but the click handler casts it to Activity, so the adapter has to be
	 * built with an Activity.
	 */
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<MyTakeStockResult.Data> data;

	public ArrayList<MyTakeStockResult.Data> getData() {
		return data;
	}

	public MyTakeStockAdapter(Context context,
			ArrayList<MyTakeStockResult.Data> data) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated and their two TextViews cached in the tag; reused rows read the
		// holder back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_my_take_stock_item,
					null);
			holder.tv_my_take_stock_money = (TextView) convertView
					.findViewById(R.id.tv_my_take_stock_money);
			holder.tv_my_take_stock_time = (TextView) convertView
					.findViewById(R.id.tv_my_take_stock_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For orderfrom "wechat" the text is "微信充值:" followed by the formatted money and "(含赠送)".
		// An unrecognised channel leaves the text starting with ":".
		holder.tv_my_take_stock_money.setText(formatPayType(Tools
				.getTextData(data.get(position).getOrderfrom()))
				+ ":"
				+ StringUtil.formatNumber(
						Tools.getTextData(data.get(position).getMoney()), 2)
				+ "(含赠送)");
		holder.tv_my_take_stock_time.setText(StringUtil
				.formatDatetime(Tools.getTextData(data.get(position)
						.getCreate_time())));
		// The listener is replaced on each bind, and the entry is read when clicked, using the
		// captured position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent(context,
						TakeStockDetailActivity.class);
				newIntent.putExtra("alleat_id", data.get(position).getId());
				context.startActivity(newIntent);
				((Activity) context).overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		/** 储值金额 */
		private TextView tv_my_take_stock_money;
		/** 储值时间 */
		private TextView tv_my_take_stock_time;
	}

	/**
	 * 格式化支付
	 */
	private CharSequence formatPayType(String orderfrom) {
		// Only the exact lowercase strings "alipay" and "wechat" match; anything else yields an
		// empty label.
		return orderfrom.equals("alipay") ? "支付宝充值"
				: orderfrom.equals("wechat") ? "微信充值" : "";
	}

}
