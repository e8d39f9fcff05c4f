/*
 * Response for the message centre, a list of notices each with title, content and time.
 */
package com.obvavio.cdw.bean.result;

import com.obvavio.cdw.bean.model.Result;

import java.util.ArrayList;

/**
 * 消息中心返回
 */
public class NoticeResult extends Result {
	private ArrayList<Data> data;

	public ArrayList<Data> getData() {
		return data;
	}

	/**
	 * True when the list is null or has no entries.
	 */
	public boolean isEmpty() {
		return getData() == null || getData().size() == 0;
	}

	public static class Data {
		/** 标题 */
		private String title;
		/** 内容 */
		private String content;
		/** 时间 */
		private String create_time;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getCreate_time() {
			return create_time;
		}

	}

}
