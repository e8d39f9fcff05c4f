/*
 * Binds notice records into message-center rows of title, time and content. The adapter keeps the
 * caller's list and returns that same list from getData. It caches each row's three text views in
 * a ViewHolder on the view tag, so recycled rows skip the lookups.
 */
package com.obvavio.cdw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.bean.result.NoticeResult;
import com.obvavio.cdw.tools.StringUtil;
import com.obvavio.cdw.tools.Tools;

import java.util.ArrayList;

/**
 * 消息中心适配器
 * 
 */
public class MessageCenterAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<NoticeResult.Data> data;

	public ArrayList<NoticeResult.Data> getData() {
		return data;
	}

	public MessageCenterAdapter(Context context,
			ArrayList<NoticeResult.Data> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list means no rows, so the list never reaches data.get.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only brand-new rows are inflated, and with a null parent the layout width and height
		// attributes on the row's root are ignored.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_message_center, null);
			holder.tv_message_center_title = (TextView) convertView
					.findViewById(R.id.tv_message_center_title);
			holder.tv_message_center_time = (TextView) convertView
					.findViewById(R.id.tv_message_center_time);
			holder.tv_message_center_content = (TextView) convertView
					.findViewById(R.id.tv_message_center_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_message_center_title.setText(Tools.getTextData(data.get(
				position).getTitle()));
		// The stored create_time is passed through StringUtil.formatDatetimeSecond, so its display
		// format is set there, not here.
		holder.tv_message_center_time.setText(StringUtil
				.formatDatetimeSecond(Tools.getTextData(data.get(position)
						.getCreate_time())));
		holder.tv_message_center_content.setText(Tools.getTextData(data.get(
				position).getContent()));
		return convertView;
	}

	static class ViewHolder {
		/** 消息标题 */
		private TextView tv_message_center_title;
		/** 消息时间 */
		private TextView tv_message_center_time;
		/** 消息内容 */
		private TextView tv_message_center_content;
	}

}
