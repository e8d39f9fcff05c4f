/*
 * Bean for one search-history entry, holding only the searched text.
 */
package com.obvavio.cdw.bean.model;

/**
 * 搜索历史记录
 */
public class HistoryInfo {
	/** 搜索内容 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
