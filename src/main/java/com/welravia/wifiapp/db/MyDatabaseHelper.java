/*
 * Opens the per-language database file at Table.DATABASE_VERSION and creates the app, log and
 * login tables when the file is new. When the stored version is lower, it drops all three tables
 * and creates them again, losing every stored row.
 */
package com.welravia.wifiapp.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welravia.wifiapp.util.Logger;

public final class MyDatabaseHelper extends SQLiteOpenHelper {

	private Context m_context;
	private String dbName;
	private SQLiteDatabase writableDatabase;

	public MyDatabaseHelper(Context context, String name) {
		super(context.getApplicationContext(), name, null, Table.DATABASE_VERSION);
		m_context = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// An SQLException is logged and not rethrown, so opening goes on even if a table was not
		// made.
		try {
			Logger.debug("MyDatabaseHelper onCreate :" + dbName);
			// 创建表格
			db.execSQL(Table.CREATE_TABLE_ACCOUNT);
			db.execSQL(Table.CREATE_TABLE_LOG);
			db.execSQL(Table.CREATE_TABLE_LOGIN);
		} catch (final SQLException e) {
			Logger.error("数据库表格创建出错" + e.getMessage());
		}
	}

	@Override
	public final SQLiteDatabase getWritableDatabase() {
		writableDatabase = super.getWritableDatabase();
		return writableDatabase;
	}

	@Override
	public final void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// 升级数据库
			Logger.debug("版本变更 旧版本为" + oldVersion + "新版本为：" + newVersion);
			// 删除表，重新建立（数据全部丢失）：
			db.execSQL("DROP TABLE IF EXISTS app");
			db.execSQL("DROP TABLE IF EXISTS log");
			db.execSQL("DROP TABLE IF EXISTS login");
			onCreate(db);
			// newVersion is the version this helper was built with, so the static keeps its value.
			Table.DATABASE_VERSION = newVersion;
			Logger.debug("Table.DATABASE_VERSION：" + Table.DATABASE_VERSION);
		} catch (final SQLException e) {
			Logger.error("数据库表格删除出错" + e.getMessage());
		} catch (final Exception e) {
			Logger.error("数据库表格删除出错" + e.getMessage());
		}
	}
}
