/*
 * Keeps history names in the history_info SQLite table through a DBHelper, and each method opens
 * its own database and closes it before returning. insertHistory calls isExistsHistory first, so a
 * name already stored is not added a second time. The name is always bound as a query argument
 * rather than joined into the SQL text.
 */
package com.obvavio.cdw.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvavio.cdw.bean.model.HistoryInfo;

import java.util.ArrayList;
import java.util.List;

public class HistoryDAOImpl implements HistoryDAO {
	private DBHelper mHelper = null;

	public HistoryDAOImpl(Context context) {
		mHelper = new DBHelper(context);
	}

	/**
	 * 插入新的历史记录
	 */
	@Override
	public void insertHistory(String name) {
		// The check opens and closes its own database before the write below opens another one, so
		// the check and the insert are two separate steps.
		if (!isExistsHistory(name)) {
			SQLiteDatabase db = mHelper.getWritableDatabase();
			db.execSQL("insert into history_info(name) values(?) ",
					new Object[] { name });

			db.close();
		}
	}

	@Override
	public void deleteAllHistoryInfo() {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.execSQL("delete from history_info");
		db.close();
	}

	/**
	 * 获取历史记录
	 */
	@Override
	public HistoryInfo getHistoryInfo(String name) {
		HistoryInfo info = new HistoryInfo();
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from history_info where name = ?",
				new String[] { name });
		// When no row matches, the caller still gets a new HistoryInfo, just without a name set,
		// so this method never returns null.
		if (cursor.moveToFirst()) {
			info.setName(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		db.close();
		return info;
	}

	/**
	 * 判断该历史是否存在
	 * 
	 * @return true 栈中是有历史 false 栈中没有历史
	 */
	@Override
	public boolean isExistsHistory(String name) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from history_info where name = ?",
				new String[] { name });
		// On a fresh cursor moveToNext lands on the first row, so this is true when at least one
		// row matched and false when none did.
		boolean exists = cursor.moveToNext();
		cursor.close();
		db.close();
		return exists;
	}

	@Override
	public List<HistoryInfo> getAllHistoryInfo() {
		List<HistoryInfo> list = new ArrayList<HistoryInfo>();
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// No ORDER BY is given, so the list follows whatever order the query returns the rows in.
		Cursor cursor = db.rawQuery("select * from history_info", null);
		while (cursor.moveToNext()) {
			HistoryInfo historyInfo = new HistoryInfo();
			String name = cursor.getString(cursor.getColumnIndex("name"));
			historyInfo.setName(name);
			list.add(historyInfo);
		}
		cursor.close();
		db.close();
		return list;
	}

}
