/*
 * Drives a single-choice list of mode names from a String array, with a position-to-Boolean map
 * recording which row is marked. getView shows the marker image and home_red_color text on the
 * marked row, and hides the image and uses forget_password_color text on every other row. A row
 * click first reports its position to the registered listener. Then, only if that row was
 * unmarked, it clears every entry, marks that row and redraws the list. setCurrPosition moves the
 * mark from outside without redrawing.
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
 * 首页模式选择列表适配器
 * 
 */
public class HomeModePopWindowAdapter extends BaseAdapter {
	private Context context;

	private LayoutInflater inflater;

	private String[] modes;

	private OnHomeModePopAdapterClickListener listener;

	/**
	 * Keys run from 0 to modes.length - 1. At most one value is true, and none is if the
	 * constructor's currPosition falls outside that range.
	 */
	private Map<Integer, Boolean> isSelected;

	public HomeModePopWindowAdapter(Context context, String[] modes,
			int currPosition) {
		this.context = context;
		this.modes = modes;
		this.inflater = LayoutInflater.from(context);
		if (isSelected != null) {
			isSelected = null;
		}
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		for (int i = 0; i < modes.length; i++) {
			// For three modes and currPosition 1 the map becomes {0=false, 1=true, 2=false}.
			if (i == currPosition) {
				isSelected.put(i, true);
			} else {
				isSelected.put(i, false);
			}
		}
	}

	@Override
	public int getCount() {
		return modes.length;
	}

	@Override
	public Object getItem(int position) {
		return modes[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the list hands over no recycled view; the holder kept in its
		// tag spares the findViewById calls on later binds.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.activity_home_type_popwindow_item, null);
			holder.tv_home_type_name = (TextView) convertView
					.findViewById(R.id.tv_home_type_name);
			holder.iv_home_type_img = (ImageView) convertView
					.findViewById(R.id.iv_home_type_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_home_type_name.setText(modes[position]);
		// A position with no map entry skips both branches, so a recycled view keeps the marker
		// and color it last had.
		if ((isSelected != null && isSelected.size() > 0)
				&& isSelected.get(position) != null) {
			if (isSelected.get(position)) {
				holder.iv_home_type_img.setVisibility(View.VISIBLE);
				// 设置类型字体颜色
				holder.tv_home_type_name.setTextColor(context.getResources()
						.getColor(R.color.home_red_color));
			} else {
				holder.iv_home_type_img.setVisibility(View.GONE);
				// 设置类型字体颜色
				holder.tv_home_type_name.setTextColor(context.getResources()
						.getColor(R.color.forget_password_color));
			}
		}
		// A fresh listener is attached on every bind, capturing this position, so a reused view
		// always reports the row it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			private boolean newState;

			@Override
			public void onClick(View v) {
				// 调用对外的接口方法
				listener.getAdapterPosition(position);
				// 判断是否是点击的本身
				if (isSelected.get(position) != true) {
					//普通简单判断，就是true false取反
					if (isSelected.get(position) != true) {
						newState = true;
					} else {
						newState = false;
					}
					// Clearing before the put leaves exactly one true entry, and the redraw
					// removes the highlight from the previously marked row; clicking the already
					// marked row only reaches the listener.
					clearCurrSelected();
					isSelected.put(position, newState);
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		private TextView tv_home_type_name;

		private ImageView iv_home_type_img;
	}

	/**
	 * 清除所有选中状态
	 */
	public void clearCurrSelected() {
		// Only values are replaced, never keys, so iterating keySet while putting does not change
		// the map's structure.
		for (Integer key : isSelected.keySet()) {
			isSelected.put(key, false);
		}
	}

	/**
	 * 这里是 对外的监听接口
	 * 
	 */
	public interface OnHomeModePopAdapterClickListener {
		void getAdapterPosition(int position);
	}

	/**
	 * 这里是 对接口的set方法
	 * 
	 */
	public void setHomeModePopAdapterClickListener(
			OnHomeModePopAdapterClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置当前position
	 */
	public void setCurrPosition(int currPosition) {
		// Only the map changes here, so the caller must call notifyDataSetChanged for rows to show
		// it. A position outside the array adds a key that no row reads.
		clearCurrSelected();
		isSelected.put(currPosition, true);
	}

}
