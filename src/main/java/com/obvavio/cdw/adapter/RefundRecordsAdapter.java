/*
 * Feeds a list widget with one row per entry of a FinancialDetailsResult, showing creation time, a
 * minus-signed coupon amount, status text and, for status "4" only, remarks. The adapter keeps the
 * whole result rather than just its list because getView also needs status_info to turn each row's
 * status key into text. getCount guards against a null list, but getItem and getView index the
 * list directly and rely on being asked only for positions below getCount.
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

public class RefundRecordsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds both the row list and the status_info lookup used by getView; only the constructor
	 * assigns it.
	 */
	private FinancialDetailsResult result;
	/**
	 * Returns whatever result.getData() gives, the same source getCount and getView read.
	 */
	public ArrayList<FinancialDetailsResult.Data> getData() {
		return result.getData();
	}

	public Context getContext() {
		return context;
	}

	public RefundRecordsAdapter(Context context,
			FinancialDetailsResult result) {
		this.context = context;
		this.result = result;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return result.getData() == null ? 0 : result.getData().size();
	}

	@Override
	public Object getItem(int position) {
		return result.getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not tied to entries and shift if the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// child views are cached in a ViewHolder stored as the tag, letting recycled rows skip
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.activity_refund_records_item, null);
			holder.tv_refund_records_name = (TextView) convertView.findViewById(R.id.tv_refund_records_name);
			holder.tv_refund_records_time = (TextView) convertView.findViewById(R.id.tv_refund_records_time);
			holder.tv_refund_records_status = (TextView) convertView.findViewById(R.id.tv_refund_records_status);
			holder.tv_refund_records_price = (TextView) convertView.findViewById(R.id.tv_refund_records_price);
			holder.tv_refund_records_remarks= (TextView) convertView.findViewById(R.id.tv_refund_records_remarks);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Status text is set only for a non-empty status; a row with no status shows none. The
		// status is the key into status_info.
		if (result.getData().get(position).getStatus() != null&&!result.getData().get(position).getStatus().equals(""))
			holder.tv_refund_records_status.setText(Tools.getTextData(result.getStatus_info().get(result.getData().get(position).getStatus())));
		else
			holder.tv_refund_records_status.setText("");
		holder.tv_refund_records_time.setText(StringUtil
				.formatDatetimeSecond(Tools.getTextData(result.getData()
						.get(position).getCreate_time())));
		holder.tv_refund_records_price.setText("-"
				+ StringUtil.formatNumber(Tools.getTextData(result.getData()
						.get(position).getCoupon()), 2));
		// Remarks are only shown for status "4"
		if ("4".equals(result.getData().get(position).getStatus())) {
			holder.tv_refund_records_remarks.setVisibility(View.VISIBLE); 
			holder.tv_refund_records_remarks.setText("备注:"+result.getData()
				.get(position).getBeizhu());
		 }
		else {
			// Rows are recycled, so each field must be set on every call; hiding the remarks here
			// stops a status-4 row's remarks from showing on a reused row.
			holder.tv_refund_records_remarks.setVisibility(View.GONE); 
		}
		return convertView;
	}

	static class ViewHolder {
		private TextView tv_refund_records_name;
		private TextView tv_refund_records_time;
		private TextView tv_refund_records_status;
		private TextView tv_refund_records_price;
		private TextView tv_refund_records_remarks;
		
	}
}
