/*
 * Holds one row of the app table: a temporary name and password, a time and an account id.
 * DbAdapter.insert writes these fields to the table, and DbAdapter.readAccount fills a new
 * instance from a cursor row.
 */
package com.welravia.wifiapp.db;

import java.io.Serializable;
import java.sql.Timestamp;

public final class AccountRecord implements Serializable {

	private Integer accountId;
	private String tmpName = null;
	private String tmpPass = null;
	/**
	 * DbAdapter.insert writes this as yyyyMMddHHmmss text, and a null time is stored as null.
	 */
	private Timestamp time = null;

	public AccountRecord() {
	}

	public AccountRecord(Integer accountId, String tmpName, String tmpPass, Timestamp time) {
		this.accountId = accountId;
		this.tmpName = tmpName;
		this.tmpPass = tmpPass;
		this.time = time;
	}

	public final Integer getAccountId() {
		return accountId;
	}

	public final void setAccountId(Integer id) {
		this.accountId = id;
	}

	public final String getTmpName() {
		return tmpName;
	}

	public final void setTmpName(String name) {
		this.tmpName = name;
	}

	public final String getTmpPass() {
		return tmpPass;
	}

	public final void setTmpPass(String pass) {
		this.tmpPass = pass;
	}

	public final Timestamp getTime() {
		return time;
	}

	public final void setTime(Timestamp time) {
		this.time = time;
	}
}
