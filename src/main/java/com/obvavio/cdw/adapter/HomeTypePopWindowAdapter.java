/*
 * Drives a single-choice list of category names taken from HomeResult.CateList items, tracking the
 * marked row in a position-to-Boolean map that is built once from the starting position. getView
 * shows each name through Tools.getTextData. The marked row gets the marker image and
 * home_red_color text; the others get a hidden image and forget_password_color text. Clicking a
 * row reports its position to the listener and, if the row was not yet marked, moves the mark to
 * it and redraws. Apart from clicks, only clearCurrSelected changes the map, and it unmarks every
 * row.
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
import com.obvavio.cdw.bean.result.HomeResult;
import com.obvavio.cdw.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页展开列表适配器
 * 
 */
public class HomeTypePopWindowAdapter extends BaseAdapter {
	private Context context;

	private LayoutInflater inflater;

	private ArrayList<HomeResult.CateList> cateList;

	private OnHomeTypePopAdapterClickListener listener;

	/**
	 * The map is sized to the list at construction, so entries added to cateList later have no key
	 * and keep whatever marker and color the recycled view had.
	 */
	private Map<Integer, Boolean> isSelected;

	public HomeTypePopWindowAdapter(Context context,
			ArrayList<HomeResult.CateList> cateList, int currPosition) {
		this.context = context;
		this.cateList = cateList;
		this.inflater = LayoutInflater.from(context);
		if (isSelected != null) {
			isSelected = null;
		}
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		for (int i = 0; i < cateList.size(); i++) {
			// With five categories and currPosition 0, key 0 is true and keys 1 to 4 are false.
			if (i == currPosition) {
				isSelected.put(i, true);
			} else {
				isSelected.put(i, false);
			}
		}
	}

	@Override
	public int getCount() {
		// A null list reads as empty here, while getItem and getView index cateList directly.
		return cateList == null ? 0 : cateList.size();
	}

	@Override
	public Object getItem(int position) {
		return cateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is passed in; its holder is stored in the
		// tag and read back on reuse.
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
		// The name is read by position at bind time, and the click handler below reads the map by
		// the same position.
		holder.tv_home_type_name.setText(Tools.getTextData(cateList.get(
				position).getCate_name()));
		if ((isSelected != null && isSelected.size() > 0)
				&& isSelected.get(position) != null) {
			// 初始化图标及字体颜色
			if (isSelected.get(position)) {
				// 显示图标
				holder.iv_home_type_img.setVisibility(View.VISIBLE);
				// 设置类型字体颜色
				holder.tv_home_type_name.setTextColor(context.getResources()
						.getColor(R.color.home_red_color));
			} else {
				// 隐藏图标
				holder.iv_home_type_img.setVisibility(View.GONE);
				// 设置类型字体颜色
				holder.tv_home_type_name.setTextColor(context.getResources()
						.getColor(R.color.forget_password_color));
			}
		}
		// The listener is replaced on every bind, so a recycled view always reports the position
		// it currently shows.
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
					// Clearing first and then putting true keeps a single marked row, and
					// notifyDataSetChanged repaints the row that lost its mark.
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
		// Only values are overwritten, so the key set keeps its size and iteration is not
		// disturbed.
		for (Integer key : isSelected.keySet()) {
			isSelected.put(key, false);
		}
	}

	/**
	 * 这里是 对外的监听接口
	 * 
	 */
	public interface OnHomeTypePopAdapterClickListener {
		void getAdapterPosition(int position);
	}

	/**
	 * 这里是 对接口的set方法
	 * 
	 */
	public void setHomeTypePopAdapterClickListener(
			OnHomeTypePopAdapterClickListener listener) {
		this.listener = listener;
	}

}
