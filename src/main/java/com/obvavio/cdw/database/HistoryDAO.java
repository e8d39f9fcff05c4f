/*
 * Declares the history operations: add a name, clear all entries, look one up, check existence,
 * list all.
 */
package com.obvavio.cdw.database;

import com.obvavio.cdw.bean.model.HistoryInfo;

import java.util.List;

public interface HistoryDAO {
	public void insertHistory(String name);

	public void deleteAllHistoryInfo();

	public HistoryInfo getHistoryInfo(String name);

	public boolean isExistsHistory(String name);

	public List<HistoryInfo> getAllHistoryInfo();
}
