/*
 * Runs off the main thread to replace the locally stored public accounts with those in the
 * DistributeResult given to the constructor. saveAccounts clears the "app" table, then handles
 * each account in turn. It decrypts the name and password with DesHelper, re-encrypts them with
 * encrypt, parses the update date and inserts an AccountRecord. onPostExecute only logs the
 * Boolean that saveAccounts returns. The database is opened and closed around the delete and
 * around every single insert.
 */
package com.welravia.wifiapp.communiction;

import android.content.Context;
import android.os.AsyncTask;

import com.welravia.wifiapp.db.AccountRecord;
import com.welravia.wifiapp.db.DbAdapter;
import com.welravia.wifiapp.information.AccountDto;
import com.welravia.wifiapp.util.Base64Util;
import com.welravia.wifiapp.util.DateUtil;
import com.welravia.wifiapp.util.DesHelper;
import com.welravia.wifiapp.util.FFCSException;
import com.welravia.wifiapp.util.Logger;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import unnamed.HexEncoder;

/**
 * 描述：将公共帐号列表保存到本地数据库
 */

public final class PublicAccountSaveTask  extends AsyncTask {

	private Context context = null;
	/** 公共帐号底层实现类 */
	private DistributeResult accountProvider = null;
	private DbAdapter dbHelper;

	@Override
	protected final Object doInBackground(Object... params) {
		return saveAccounts();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// saveAccounts always returns a non-null Boolean, so this unboxing cast never meets null.
		boolean success = (Boolean) result;
		if (success) {
			Logger.debug("保存公共账号成功");
		} else {
			Logger.debug("保存公共账号失败");
		}
	}

	public PublicAccountSaveTask(Context c, DistributeResult aAccount) {
		this.context = c;
		accountProvider = aAccount;
		dbHelper = DbAdapter.getInstance(context);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	private Boolean saveAccounts() {
		boolean success = false;
		try {
			List<AccountDto> accountList = accountProvider.getResult()
					.getPublicAccount();
			// 公共账号列表信息存入到本地数据库中请读get使用
			if (accountList != null && accountList.size() > 0) {
				// 先清空表，再全部重新插入
				Logger.debug("删除数据库中已有的记录.");
				// An open failure is only logged; delete still runs, and any exception it throws
				// ends the whole save as false.
				try {
					dbHelper.open();
				} catch (FFCSException e) {
					Logger.error("数据库打开失败：" + e.getMessage());
				} 
				// Because the table is cleared before any insert, an exception partway through
				// leaves only the accounts inserted so far.
				dbHelper.delete("app");
				dbHelper.close();
				int iLeng = accountList.size();
				Logger.debug("循环添加公共账号列表中的公共账号到数据库中.");
				for (int i = 0; i < iLeng; i++) {
					AccountDto actDto = accountList.get(i);
					// 解密规则为：com.welravia.wifiapp
					String encrCode = "com.welravia.wifiapp";
					String notceAccount = DesHelper.decrypt(
							actDto.getAccount(), encrCode);
					String noticePwd = DesHelper.decrypt(
							actDto.getPassword(), encrCode);
					notceAccount = encrypt(notceAccount);
					noticePwd = encrypt(noticePwd);
					String accountData = actDto.getUpdateDate();
					Logger.debug("保存的公共账号列表对应的时间:" + accountData);
					long accontDateLong = DateUtil.parseDate(accountData).getTime();
					
					AccountRecord ar = new AccountRecord(actDto
							.getAccountId(), notceAccount, noticePwd,new Timestamp(
									accontDateLong));
					// 公共账号信息存入到本地数据库中
					Logger.debug("把公共账号插入到数据库中.");
					try {
						dbHelper.open();
					} catch (FFCSException e) {
						Logger.error("数据库打开失败：" + e.getMessage());
					}
					dbHelper.insert("app", ar);
					dbHelper.close();
				}
			}

			// Also reached when the list is null or empty, so that case counts as success and
			// leaves the table untouched.
			success = true;
		} catch (Exception e) {
			success = false;
			Logger.error(e.getMessage());
		}
		return success;
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}
	
	/**
	 * 先Base64编码，再用DES加密并编码为字符串
	 * @throws FFCSException 
	 */
	private static String encrypt(String s) throws FFCSException {
			s = Base64Util.encode(s.getBytes());
			
		try{
			String key = "com.welravia.wifiapp";
			byte[] osrc = s.getBytes();
			byte[] bKey = key.getBytes();
			
			SecureRandom sr = new SecureRandom();
			// DESKeySpec reads only the first 8 bytes of the key string's bytes.
			DESKeySpec dks = new DESKeySpec(bKey);
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			SecretKey sk = skf.generateSecret(dks);

			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, sk, sr);
			byte[] bt = cipher.doFinal(osrc);
			// The cipher bytes are returned as hex text, so the stored string is twice the
			// ciphertext length.
			return new HexEncoder().encode(bt);
		}catch(Exception e){
			// Any crypto failure is rethrown as FFCSException carrying e's own cause rather than e
			// itself.
			throw new FFCSException(e.getMessage(),e.getCause());
		}
	}

}
