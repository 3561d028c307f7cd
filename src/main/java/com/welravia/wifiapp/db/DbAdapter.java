/*
 * Gives the app one shared SQLite access point for the account, log and login tables. getInstance
 * builds the single adapter, choosing the database file by the default language. open must run
 * before insert, delete or query, since those use the database field that open sets. insert maps
 * an AccountRecord, LogDto or AccessResultDto onto column values by type. query hands back a raw
 * cursor, and readAccount turns an account row back into an AccountRecord. open, close, insert,
 * delete and query each lock on the adapter, so calls from different threads run one at a time.
 */
package com.welravia.wifiapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welravia.wifiapp.db.Table.TableAccount;
import com.welravia.wifiapp.db.Table.TableLog;
import com.welravia.wifiapp.db.Table.TableLogin;
import com.welravia.wifiapp.information.AccessResultDto;
import com.welravia.wifiapp.information.LogDto;
import com.welravia.wifiapp.util.DateUtil;
import com.welravia.wifiapp.util.FFCSException;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DbAdapter {

	/**
	 * Made in the constructor and kept for the adapter's whole life. close closes it but keeps the
	 * reference, so open can get a database from it again.
	 */
	private MyDatabaseHelper helper = null;
	private SQLiteDatabase database = null;
	private Context m_context;

	/**
	 * Only the first successful call's Context and the language at that moment take effect. Later
	 * calls return the same adapter whatever Context they pass. If construction throws, the stack
	 * trace is printed and null is returned, and the next call tries again.
	 */
	public static synchronized DbAdapter getInstance(Context argContext) {
		if (instance == null) {
			try {
				instance = new DbAdapter(argContext);
			} catch (FFCSException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	private static DbAdapter instance = null;

	private DbAdapter(Context argContext) throws FFCSException {
		if (instance != null) {
			throw new FFCSException("DbAdapter cann't be Initializated");
		}
		// Chinese gets its own file and every other language the English one, so switching
		// between them shows a separate data set.
		if (Locale.getDefault().getLanguage().equals("zh")) {
			helper = new MyDatabaseHelper(argContext, Table.TABLE_CHINESE);
		} else {
			helper = new MyDatabaseHelper(argContext, Table.TABLE_ENGLISH);
		}
		 m_context = argContext;
	}

	public final DbAdapter open() throws FFCSException {
		synchronized (this) {
			// Asks the helper for a database when none exists yet or after close. On first use of
			// the file, the helper creates the tables.
			if (database == null || !database.isOpen()) {
				database = helper.getWritableDatabase();
			}
			if (database == null) {
				throw new FFCSException(ErroType.EXPT_DATABASE_OPEN_ERROR, "DbAdapter open()");
			}
		}
		return this;
	}

	/**
	 * Closing the helper also closes the database it handed out, so the second check normally
	 * finds it already closed. After this, open opens it again.
	 */
	public final void close() {
		synchronized (this) {
			if (helper != null) {
				helper.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
	}

	/**
	 * 插入记录
	 * 
	 * @param tableName
	 *            数据库表名
	 * @param a_value
	 *            待插入的数据对象
	 */
	public final long insert(String tableName, Object a_value) {
		// This only reopens a database that was opened before and then closed. database must
		// already be set by open.
		synchronized (this) {
			if (!database.isOpen()) {
				database = helper.getWritableDatabase();
			}
			ContentValues initialValues = new ContentValues();
			if (a_value instanceof AccountRecord) {
				AccountRecord account = (AccountRecord) a_value;
				initialValues.put(Table.accountColumns[TableAccount.TMPNAME_ID], account.getTmpName());
				initialValues.put(Table.accountColumns[TableAccount.TMPASS_ID], account.getTmpPass());
				
				// The time is written as 14 digits: four for the year, then two each for month,
				// day, 24-hour hour, minute and second. A null time stores null, which the app
				// table's not-null time column turns down.
				Timestamp time = account.getTime();
				initialValues.put(Table.accountColumns[TableAccount.TIME_ID],
						time == null ? null : new SimpleDateFormat("yyyyMMddHHmmss").format(time));
				initialValues.put(Table.accountColumns[TableAccount.ACCOUNTID_ID], account.getAccountId());
			} else if (a_value instanceof LogDto){
				LogDto log = (LogDto) a_value;
				initialValues.put(Table.logColumns[TableLog.MAC_ID], log.getMac());
				initialValues.put(Table.logColumns[TableLog.IP_ID], log.getIp());
				initialValues.put(Table.logColumns[TableLog.MODEL_ID], log.getModel());
				initialValues.put(Table.logColumns[TableLog.APP_ID], log.getApp());
				initialValues.put(Table.logColumns[TableLog.TAG_ID], log.getTag());
				initialValues.put(Table.logColumns[TableLog.TIME_ID], log.getTime());
				initialValues.put(Table.logColumns[TableLog.MSG_ID], log.getMsg());
				initialValues.put(Table.logColumns[TableLog.LEVEL_ID], log.getLevel());
			} else if (a_value instanceof AccessResultDto){
				AccessResultDto loginlog = (AccessResultDto) a_value;
				initialValues.put(Table.loginColumns[TableLogin.MAC_ID], loginlog.getMac());
				initialValues.put(Table.loginColumns[TableLogin.IP_ID], loginlog.getIp());
				initialValues.put(Table.loginColumns[TableLogin.MODEL_ID], loginlog.getModel());
				initialValues.put(Table.loginColumns[TableLogin.APP_ID], loginlog.getApp());
				initialValues.put(Table.loginColumns[TableLogin.TOTALCOUNT_ID], loginlog.getTotal());
				initialValues.put(Table.loginColumns[TableLogin.SUCCESSCOUNT_ID], loginlog.getSuccess());
				initialValues.put(Table.loginColumns[TableLogin.FAULTCOUNT_ID], loginlog.getFault());
				initialValues.put(Table.loginColumns[TableLogin.TYPE_ID], loginlog.getType());
				initialValues.put(Table.loginColumns[TableLogin.TIME_ID], loginlog.getTime());
				initialValues.put(Table.loginColumns[TableLogin.ACCOUNTID_ID], loginlog.getAccountId());
			}

			// Here -1 means the value was none of the three types. SQLiteDatabase.insert also
			// returns -1 when the row is refused, and otherwise returns the new row id.
			if (initialValues.size() == 0) {
				return -1;
			} else {
				return database.insert(tableName, null, initialValues);
			}
		}
	}

	public final boolean delete(String tableName) {
		// 如果不使用 1 参数，你将无法得到表中删除数据的条数，返回的是 0。使用 1 参数，返回的是删除数据的条数

		synchronized (this) {
			// The where clause "1" deletes every row and counts them. The result is false when the
			// table was already empty.
			int rowCount = database.delete(tableName, "1", null);
			if (rowCount <= 0) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Returns every row with no filter or order, and a null columnsName gives all columns in table
	 * order. The caller owns the cursor and closes it. Unlike insert, this method tries no reopen
	 * after close.
	 */
	public final Cursor query(String tableName, String[] columnsName) {
		// database.query 返回 Cursor 对象
		synchronized (this) {
			Cursor cursor = database.query(tableName, columnsName, null, null, null, null, null);
			return cursor;
		}
	}

	/**
	 * The cursor must sit on a row whose columns follow the accountColumns order, as a query on
	 * the app table with accountColumns or null columns gives. The reads go by TableAccount
	 * positions, not by column names.
	 */
	public static AccountRecord readAccount(Cursor cursor) throws FFCSException {
		AccountRecord record = new AccountRecord();
		record.setTmpName(cursor.getString(Table.TableAccount.TMPNAME_ID));
		record.setTmpPass(cursor.getString(Table.TableAccount.TMPASS_ID));
		record.setTime(DateUtil.parseTimestamp(cursor.getString(Table.TableAccount.TIME_ID)));
		record.setAccountId(cursor.getInt(Table.TableAccount.ACCOUNTID_ID));
		return record;
	}

}
