/*
 * Creates the SQLite database that stores search history, with a single table whose rows each hold
 * an auto-increment id and the searched text.
 */
package com.obvavio.cdw.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @description 数据库(搜索历史)
 **/
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "cdw.db";
	/**
	 * Raising this triggers onUpgrade on devices that already have the database.
	 */
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 搜索历史表
		db.execSQL("create table history_info(_id integer primary key autoincrement, name text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and builds it again, so all saved history is lost.
		db.execSQL("drop table if exists history_info");
		onCreate(db);
	}
}
