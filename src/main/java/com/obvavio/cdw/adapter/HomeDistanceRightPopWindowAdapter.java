/*
 * Shows the ranges for the current left-column choice, with a check image on the one selected row.
 * Selection works as in the left adapter: isSelected holds one flag per index, set from
 * currPosition. A click notifies the listener and, when the row was not yet selected, moves the
 * single true flag there and redraws.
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

import java.util.HashMap;
import java.util.Map;

/**
 * 首页范围筛选右侧列表适配器
 * 
 */
public class HomeDistanceRightPopWindowAdapter extends BaseAdapter {
	private Context context;

	private LayoutInflater inflater;

	/** 当前左侧选项下的范围 */
	private String[] distances;

	private OnHomeDistancesRightPopAdapterClickListener listener;

	private Map<Integer, Boolean> isSelected;

	/**
	 * @param distanceLefts 左侧列表(显示只用distances)
	 * @param distances 当前左侧选项下的范围
	 */
	public HomeDistanceRightPopWindowAdapter(Context context,
			String[] distanceLefts, String[] distances, int currPosition) {
		this.context = context;
		// Only distances is kept; the row count, the flags and the displayed text all come from
		// it.
		this.distances = distances;
		this.inflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		for (int i = 0; i < distances.length; i++) {
			if (i == currPosition) {
				isSelected.put(i, true);
			} else {
				isSelected.put(i, false);
			}
		}
	}

	@Override
	public int getCount() {
		return distances.length;
	}

	@Override
	public Object getItem(int position) {
		return distances[position];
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
					R.layout.item_home_distance_right, null);
			holder.tv_home_distance_right_name = (TextView) convertView
					.findViewById(R.id.tv_home_distance_right_name);
			holder.iv_home_distance_right_img = (ImageView) convertView
					.findViewById(R.id.iv_home_distance_right_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_home_distance_right_name.setText(distances[position]);
		// The check image is hidden explicitly for unselected rows, because a recycled row may
		// still show the image from the row it displayed before.
		if ((isSelected != null && isSelected.size() > 0)
				&& isSelected.get(position) != null) {
			if (isSelected.get(position)) {
				// 显示图标
				holder.iv_home_distance_right_img.setVisibility(View.VISIBLE);
				holder.tv_home_distance_right_name.setTextColor(context
						.getResources().getColor(R.color.home_red_color));
			} else {
				// 隐藏图标
				holder.iv_home_distance_right_img.setVisibility(View.GONE);
				holder.tv_home_distance_right_name.setTextColor(context
						.getResources().getColor(R.color.forget_password_color));
			}
		}
		// A listener must be registered through setHomeDistancesRightPopAdapterClickListener
		// before any click, since it is called first and unguarded. A click on the row already
		// marked still reaches the listener but changes nothing locally.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用对外的接口方法
				listener.getRightAdapterPosition(position);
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
		private TextView tv_home_distance_right_name;

		private ImageView iv_home_distance_right_img;
	}

	/**
	 * 清除所有选中状态
	 */
	public void clearCurrSelected() {
		// Putting a new value for a key that already exists does not change the map's structure,
		// so updating while iterating the key set is allowed.
		for (Integer key : isSelected.keySet()) {
			isSelected.put(key, false);
		}
	}

	/**
	 * 这里是 对外的监听接口
	 * 
	 */
	public interface OnHomeDistancesRightPopAdapterClickListener {
		void getRightAdapterPosition(int position);
	}

	/**
	 * 这里是 对接口的set方法
	 * 
	 */
	public void setHomeDistancesRightPopAdapterClickListener(
			OnHomeDistancesRightPopAdapterClickListener listener) {
		this.listener = listener;
	}

}
