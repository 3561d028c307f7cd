/*
 * Defines the schema in one place. Each column array lists a table's column names, each nested
 * class gives the index of each name in its array, and the create statements are built from both.
 * DbAdapter uses these indexes to pick column names for insert and as cursor positions in
 * readAccount. So an array, its index class and its create statement have to change together.
 */
package com.welravia.wifiapp.db;

public final class Table {

	// 数据库版本
	public static int DATABASE_VERSION = 2;

	/** 账号列表明细字段信息 **/
	public static final String[] accountColumns = { "id", "tmpname", "tmpass", "time", "accountid" };
	/** 日志字段信息 **/
	public static final String[] logColumns = { "id", "mac", "ip", "model", "app", "tag", "time", "msg", "level" };
	public static final String[] loginColumns = { "id", "mac", "ip", "model", "app", "total", "success", "fault", "type",
			"time", "accountid" };

	/*** 数据库表 */
	// 中文
	public final static String TABLE_CHINESE = "temp_zh.db";
	// 英文
	public final static String TABLE_ENGLISH = "temp_en.db";

	/** 账号列表记录字段 **/
	public static class TableAccount {
		public static final int ID_ID = 0;
		public static final int TMPNAME_ID = 1;
		public static final int TMPASS_ID = 2;
		public static final int TIME_ID = 3;
		public static final int ACCOUNTID_ID = 4;
	}

	/** 日志表 **/
	public static class TableLog {
		public static final int ID_ID = 0;
		public static final int MAC_ID = 1;
		public static final int IP_ID = 2;
		public static final int MODEL_ID = 3;
		public static final int APP_ID = 4;

		public static final int TAG_ID = 5;
		public static final int TIME_ID = 6;
		public static final int MSG_ID = 7;
		public static final int LEVEL_ID = 8;
	}

	/** 登录记录表 **/
	public static class TableLogin {
		public static final int ID_ID = 0;
		public static final int MAC_ID = 1;
		public static final int IP_ID = 2;
		public static final int MODEL_ID = 3;
		public static final int APP_ID = 4;
		public static final int TOTALCOUNT_ID = 5;
		public static final int SUCCESSCOUNT_ID = 6;
		public static final int FAULTCOUNT_ID = 7;
		public static final int TYPE_ID = 8;
		public static final int TIME_ID = 9;
		public static final int ACCOUNTID_ID = 10;
	}

	/**
	 * Builds the app table with its columns in the same order as accountColumns, which
	 * readAccount's positional reads need. Only accountid may be null.
	 */
	public static String CREATE_TABLE_ACCOUNT = "create table if not exists " + "app" + "(" + accountColumns[TableAccount.ID_ID]
			+ " INTEGER primary key AUTOINCREMENT," + accountColumns[TableAccount.TMPNAME_ID]
			+ " text not null," + accountColumns[TableAccount.TMPASS_ID]
			+ " text not null," + accountColumns[TableAccount.TIME_ID]
			+ " TIMESTAMP not null," + accountColumns[TableAccount.ACCOUNTID_ID] + " INTEGER" + ");";

	/**
	 * Columns are created in the order id, ip, model, app, mac, tag, time, msg, level. So a query
	 * with null columns returns ip, model and app before mac, which differs from the TableLog
	 * indexes.
	 */
	public static String CREATE_TABLE_LOG = "create table if not exists " + "log" + "(" + logColumns[TableLog.ID_ID]
			+ " INTEGER primary key AUTOINCREMENT," + logColumns[TableLog.IP_ID]
			+ " text not null," + logColumns[TableLog.MODEL_ID]
			+ " text not null," + logColumns[TableLog.APP_ID]
			+ " text not null," + logColumns[TableLog.MAC_ID]
			+ " text not null," + logColumns[TableLog.TAG_ID]
			+ " text not null," + logColumns[TableLog.TIME_ID]
			+ " TIMESTAMP not null," + logColumns[TableLog.MSG_ID]
			+ " text not null," + logColumns[TableLog.LEVEL_ID] + " INTEGER not null" + ");";

	/**
	 * Every column but accountid is not null, so an inserted AccessResultDto needs all of its
	 * other values set.
	 */
	public static String CREATE_TABLE_LOGIN = "create table if not exists " + "login" + "(" + loginColumns[TableLogin.ID_ID]
			+ " INTEGER primary key AUTOINCREMENT," + loginColumns[TableLogin.MAC_ID]
			+ " text not null," + loginColumns[TableLogin.IP_ID]
			+ " text not null," + loginColumns[TableLogin.MODEL_ID]
			+ " text not null," + loginColumns[TableLogin.APP_ID]
			+ " text not null," + loginColumns[TableLogin.TOTALCOUNT_ID]
			+ " INTEGER not null," + loginColumns[TableLogin.SUCCESSCOUNT_ID]
			+ " INTEGER not null," + loginColumns[TableLogin.FAULTCOUNT_ID]
			+ " INTEGER not null," + loginColumns[TableLogin.TYPE_ID]
			+ " INTEGER not null," + loginColumns[TableLogin.TIME_ID]
			+ " TIMESTAMP not null," + loginColumns[TableLogin.ACCOUNTID_ID] + " INTEGER" + ");";

}
