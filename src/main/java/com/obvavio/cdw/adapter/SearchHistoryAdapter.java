/*
 * Shows saved search entries as one-line rows of their names. setList swaps in a new list and
 * redraws. getItem returns the typed HistoryInfo, so a click handler can read the entry without a
 * cast.
 */
package com.obvavio.cdw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.bean.model.HistoryInfo;
import com.obvavio.cdw.tools.Tools;

import java.util.List;

/**
 * 搜索历史适配器
 * 
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<HistoryInfo> list;

	public SearchHistoryAdapter(Context context, List<HistoryInfo> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 更新历史列表
	 */
	public void setList(List<HistoryInfo> list) {
		// Replacing the reference and calling notifyDataSetChanged is what makes the list redraw;
		// passing null shows zero rows.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public HistoryInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Only new rows are inflated; recycled rows read their cached TextView from the tag
			// and only have their text replaced.
			convertView = inflater.inflate(R.layout.item_search_history, null);
			holder.tv_search_history_name = (TextView) convertView
					.findViewById(R.id.tv_search_history_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_search_history_name.setText(Tools.getTextData(list.get(
				position).getName()));
		return convertView;
	}

	static class ViewHolder {
		/** 历史搜索内容 */
		private TextView tv_search_history_name;
	}

}
