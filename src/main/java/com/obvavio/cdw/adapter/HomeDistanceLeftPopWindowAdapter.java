/*
 * Shows the left column of the home range filter and tracks one selected row. isSelected maps each
 * index to a flag, built in the constructor with only currPosition set. A click reports the
 * position to the registered listener and, if the row was not already selected, clears every flag,
 * sets that one and redraws.
 */
package com.obvavio.cdw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvavio.cdw.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页范围筛选左侧列表适配器
 * 
 */
public class HomeDistanceLeftPopWindowAdapter extends BaseAdapter {
	private Context context;

	private LayoutInflater inflater;

	private String[] distanceLefts;

	private OnHomeDistancesLeftPopAdapterClickListener listener;

	private Map<Integer, Boolean> isSelected;

	public HomeDistanceLeftPopWindowAdapter(Context context,
			String[] distanceLefts, int currPosition) {
		this.context = context;
		this.distanceLefts = distanceLefts;
		this.inflater = LayoutInflater.from(context);
		// Example: three entries and currPosition 1 give {0:false, 1:true, 2:false}, while a
		// currPosition outside 0..2 leaves every flag false.
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		for (int i = 0; i < distanceLefts.length; i++) {
			if (i == currPosition) {
				isSelected.put(i, true);
			} else {
				isSelected.put(i, false);
			}
		}
	}

	@Override
	public int getCount() {
		return distanceLefts.length;
	}

	@Override
	public Object getItem(int position) {
		return distanceLefts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.item_home_distance_left, null);
			holder.tv_home_distance_left_name = (TextView) convertView
					.findViewById(R.id.tv_home_distance_left_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_home_distance_left_name.setText(distanceLefts[position]);
		// Selected rows get a white background and red text, others grey; both branches set the
		// colours, so a recycled row never keeps the look of the previous row.
		if ((isSelected != null && isSelected.size() > 0)
				&& isSelected.get(position) != null) {
			if (isSelected.get(position)) {
				// 选中: 白底红字
				convertView.setBackgroundColor(Color.WHITE);
				holder.tv_home_distance_left_name.setTextColor(context
						.getResources().getColor(R.color.home_red_color));
			} else {
				// 未选中: 灰底
				convertView.setBackgroundColor(Color.parseColor("#F2F2F2"));
				holder.tv_home_distance_left_name.setTextColor(context
						.getResources().getColor(R.color.forget_password_color));
			}
		}
		// The listener is called first and unguarded, so
		// setHomeDistancesLeftPopAdapterClickListener must run before any click. Example: with row
		// 1 selected, clicking row 2 clears 1, sets 2 and redraws; clicking row 1 again only
		// notifies the listener.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用对外的接口方法
				listener.getLeftAdapterPosition(position);
				// 判断是否是点击的本身
				if (isSelected.get(position) != true) {
					clearCurrSelected();
					isSelected.put(position, true);
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		private TextView tv_home_distance_left_name;
	}

	/**
	 * 清除所有选中状态
	 */
	public void clearCurrSelected() {
		// Only the values of existing keys are replaced, so the map's structure never changes
		// while its key set is being iterated.
		for (Integer key : isSelected.keySet()) {
			isSelected.put(key, false);
		}
	}

	/**
	 * 这里是 对外的监听接口
	 * 
	 */
	public interface OnHomeDistancesLeftPopAdapterClickListener {
		void getLeftAdapterPosition(int position);
	}

	/**
	 * 这里是 对接口的set方法
	 * 
	 */
	public void setHomeDistancesLeftPopAdapterClickListener(
			OnHomeDistancesLeftPopAdapterClickListener listener) {
		this.listener = listener;
	}

}
