package com.welravia.wifiapp;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.preference.PreferenceManager;

import com.welravia.wifiapp.communiction.AccountQueryTask;
import com.welravia.wifiapp.communiction.CallbackListener;
import com.welravia.wifiapp.communiction.DistributeResult;
import com.welravia.wifiapp.communiction.LoginTask;
import com.welravia.wifiapp.communiction.LogoutTask;
import com.welravia.wifiapp.communiction.OnlineService;
import com.welravia.wifiapp.communiction.PayloadTask;
import com.welravia.wifiapp.communiction.PublicAccountSaveTask;
import com.welravia.wifiapp.communiction.RecordsTask;
import com.welravia.wifiapp.communiction.ReportTask;
import com.welravia.wifiapp.communiction.SaveLoginTask;
import com.welravia.wifiapp.communiction.ServerUrls;
import com.welravia.wifiapp.communiction.UploadConfigTask;
import com.welravia.wifiapp.db.AccountRecord;
import com.welravia.wifiapp.db.DbAdapter;
import com.welravia.wifiapp.db.ErroType;
import com.welravia.wifiapp.db.Table;
import com.welravia.wifiapp.information.AccessResultDto;
import com.welravia.wifiapp.information.AccountDto;
import com.welravia.wifiapp.information.AccountType;
import com.welravia.wifiapp.information.ApAnalysisDto;
import com.welravia.wifiapp.information.FlowStatDto;
import com.welravia.wifiapp.information.PortalConfig;
import com.welravia.wifiapp.information.ProvinceGateway;
import com.welravia.wifiapp.util.AppProcessState;
import com.welravia.wifiapp.util.AppUtils;
import com.welravia.wifiapp.util.Base64Util;
import com.welravia.wifiapp.util.DesHelper;
import com.welravia.wifiapp.util.FFCSException;
import com.welravia.wifiapp.util.HotspotState;
import com.welravia.wifiapp.util.Logger;
import com.welravia.wifiapp.util.NetworkState;
import com.welravia.wifiapp.util.NetworkUtils;
import com.welravia.wifiapp.util.PrefsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import unnamed.ContextRegistry;
import unnamed.LoginStatusChecker;

public final class OnLineCommand {
	static AccountQueryTask accountTask = null;
	/** 应用APPUSERID */
	String appUserId = "";
	OnLineCallBack callback = null;
	Context context;
	long lastTime;
	InstallDialogListener installDialogListener = null;
	private static OnLineCommand instance;

	public final OnLineCallBack getCallback() {
		return callback;
	}

	public static OnLineCommand getInstance() {
		if (instance == null) {
			try {
				instance = new OnLineCommand();
			} catch (final FFCSException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	/** 账号登陆信息 */
	AccountDto accountInfo = new AccountDto();
	/** 获取登陆状态 */
	LoginStatusChecker loginChecker = null;
	PackageAddedReceiver packageReceiver;
	/** 获取平台状态.. */
	int platformState = Integer.MIN_VALUE;
	/** 上网时长 */
	private long useTime = 0;
	/** 账号最大可用流量 */
	private long maxFlow = 0;
	/** 最多循环尝试登陆次数,循环登陆的次数 */
	int retryCount = 1;
	MessageHandler loginHandler = null;
	int serviceType;

	/**
	 * 初始化，校验appkey后开始连接。
	 * 
	 * @param context
	 *            :应用的Context
	 * @param serviceType
	 *            :服务类型
	 * @param appUserId
	 *            :应用用户ID
	 * @param onlinecallback
	 *            :在线状态回调接口。
	 * @param dialogListener
	 *            :插件安装对话框监听
	 */
	public final void initialize(final Context context, final int serviceType,
			final String appUserId, final OnLineCallBack onlinecallback,
			final InstallDialogListener dialogListener) {
		try {
			this.appUserId = appUserId;
			this.serviceType = serviceType;
			final OnLineCommand command = getInstance();
			if (context == null) {
				throw new FFCSException("context不能为空");
			}
			if (onlinecallback == null) {
				throw new FFCSException("onlinecallback不能为空");
			}
			if (dialogListener == null) {
				throw new FFCSException("InstallDialogListener对象不能为空");
			}
			command.context = context;
			command.callback = onlinecallback;
			command.installDialogListener = dialogListener;
			Logger.setContext(context);
			if (command.loginChecker == null) {
				command.loginChecker = new LoginStatusChecker(command.context);
			}
			ContextRegistry.getInstance().init(command.context);
			final String apname = HotspotState.getHotspotName();
			final String ssid = ((WifiManager) command.context
					.getSystemService("wifi")).getConnectionInfo().getSSID();
			if (ssid != null
					&& !ssid.equals(new StringBuilder(String.valueOf(apname))
							.toString())) {
				if (ssid.equals("\"ChinaNet\"")) {
					HotspotState.setHotspotName("ChinaNet");
				} else {
					HotspotState.setHotspotName(ssid);
				}
			}
			command.retryCount = 1;
			command.attemptCount = 1;
			// appkey校验失败时抛出异常
			if (command.verifyAppKey()) {
				Logger.debug("appkey验证通过！");
				command.checkConnection();
			}
		} catch (final FFCSException e) {
			e.printStackTrace();
			if (onlinecallback != null) {
				onlinecallback.onException(e);
			}
		}
	}

	/**
	 * 能连上平台时直接向平台请求账号，否则以公共账号登陆。
	 */
	final void checkConnection() throws FFCSException {
		platformState = AppUtils.ping(ServerUrls.getServerIp(), "平台");
		if (platformState == 0) {
			Logger.debug("可以连接平台,直接向平台请求账号，不需要借助公共账号登陆。");
			final String apname = HotspotState.getHotspotName();
			if (HotspotState.getNetworkName().equals(apname)) {
				final int baiduState = AppUtils.ping(PortalConfig.baiduHost, "百度");
				if (PrefsStore.isOnline(context) && baiduState == 0) {
					throw new FFCSException("ChinaNet已经登录");
				}
				requestAccount(1, true);
			} else {
				requestAccount(1, false);
			}
		} else {
			PrefsStore.setOnline(context, false);
			if (checkWifiCondition()) {
				commonRxCount = 0;
				commonTxCount = 0;
				loginWithCommonAccount();
			}
		}
	}

	/**
	 * 处理登陆结果，失败时按账号类型重试。
	 */
	public final void handleLoginFailure(final Message msg,
			final boolean isUsePublicAccount) throws FFCSException {
		String descriptionText;

		// 公共账号登陆
		if (isUsePublicAccount) {
			descriptionText = "公共账号";
		}
		// 分发账号登陆
		else {
			descriptionText = "分发账号";
		}
		if (msg.arg1 == 1) {
			Logger.error(descriptionText + "登陆时:天翼WiFi无法登陆, 请检查账号和密码!");
			AppUtils.onLoginFailed();
			if (this.attemptCount == 2
					&& this.retryCount == 3) {
				this.callback.onFail(AppProcessState.ACCOUT_SERCERT_ERROR);
			}

			retryLogin(isUsePublicAccount);
		} else if (msg.arg1 == 3) {
			Logger.error(descriptionText + "登陆时:ChinaNet未连接!");
			AppUtils.onLoginFailed();
			if (this.attemptCount == 2
					&& this.retryCount == 3) {
				this.callback.onFail(AppProcessState.CHINANET_UNCONNECTION);
			}

			retryLogin(isUsePublicAccount);
		} else if (msg.arg1 == 5) {
			Logger.error(descriptionText + "登陆时:已经有" + descriptionText + "登陆.");
			AppUtils.onLoginFailed();
			if (this.attemptCount == 2
					&& this.retryCount == 3) {
				this.callback.onFail(AppProcessState.ACCOUT_AREADY_LOGIN);
			}

			retryLogin(isUsePublicAccount);
		} else if (msg.arg1 == 2) {
			Logger.error(descriptionText + "登陆时:Portal异常");
			AppUtils.onLoginFailed();
			if (this.attemptCount == 2
					&& this.retryCount == 3) {
				this.callback.onFail(AppProcessState.PORTAL_FAULT);
			}

			retryLogin(isUsePublicAccount);
		} else {
			Logger.error(descriptionText + "登陆时:ChinaNet暂时无法登陆, 其他原因！");
			AppUtils.onLoginFailed();
			if (this.attemptCount == 2
					&& this.retryCount == 3) {
				this.callback.onFail(AppProcessState.CHINANET_LOGIN_FAULT);
			}

			retryLogin(isUsePublicAccount);
		}
	}

	/** 公共账号登陆次数</br>分发账号登陆次数 */
	int attemptCount = 1;
	private RetryHandler retryHandler = null;

	private void retryLogin(final boolean accountType) {
		// 如果登陆失败， 间隔1秒，再启动登陆。
		if (retryCount >= 3) {
			retryCount = 1;
			if (accountType) {
				if (attemptCount <= 7) {
					retryHandler.sendEmptyMessageDelayed(0, 1000);
					++attemptCount;
				} else {
					reportCommonUsage();
				}
				return;
			} else {
				reportDistributionUsage();
				if (attemptCount <= 2) {
					retryHandler.sendEmptyMessageDelayed(2, 1000);
					++attemptCount;
				}
				return;
			}
		} else {
			++retryCount;
			if (accountType) {
				retryHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				retryHandler.sendEmptyMessageDelayed(1, 1000);
			}
		}
	}

	/** 分发账号登陆成功次数 */
	int distRxCount = 0;
	/** 分发账号登陆失败次数 */
	int distTxCount = 0;

	Intent serviceIntent = null;

	/**
	 * 公共账号登陆成功次数
	 */
	int commonRxCount = 0;

	/**
	 * 公共账号登陆失败次数
	 */
	int commonTxCount = 0;

	private AccountRecord getRandomAccount() throws FFCSException {
		final String[] columns = Table.accountColumns;
		final String table = Table.CREATE_TABLE_ACCOUNT;
		final DbAdapter dbadapter = DbAdapter.getInstance(this.context);
		dbadapter.open();
		Cursor cursor = null;
		cursor = dbadapter.query("app", columns);
		AccountRecord account = null;
		if (cursor != null) {
			final int count = cursor.getCount();
			if (count > 0) {
				cursor.moveToPosition(Double.valueOf(
						Math.floor(Math.random() * count)).intValue());
				account = DbAdapter.readAccount(cursor);
				if (account != null) {
					final String name = account.getTmpName();
					final String psd = account.getTmpPass();
					account.setTmpName(decodeString(name));
					account.setTmpPass(decodeString(psd));
				}
			}
			cursor.close();
		}
		dbadapter.close();
		if (account == null) {
			JniClient.SDK_SIGNATURE = 972385604;
			final Object[] dataList = JniClient.DEString();
			if (dataList == null) {
				throw new FFCSException("非法调用so库");
			}
			final int length = dataList.length;
			final int descripter = Double.valueOf(
					Math.floor(Math.random() * length)).intValue();
			if (descripter < 0 || descripter > length) {
				throw new FFCSException("读取公共账号索引错误");
			}
			final int[] datas = (int[]) dataList[descripter];
			final StringBuffer sb = new StringBuffer();
			for (final int data : datas) {
				sb.append((char) data);
			}
			String realData = null;
			try {
				realData = DesHelper.decrypt(sb.toString(), "com.welravia.wifiapp");
			} catch (final Exception e) {
				throw new FFCSException(ErroType.EXPT_DECRYPT_ERROR,
						e.getCause());
			}
			final byte[] bret = Base64Util.decode(realData);
			final StringBuffer accountStr = new StringBuffer();
			for (final byte i : bret) {
				accountStr.append((char) i);
			}
			final String[] temp = accountStr.toString().split("-");
			if (temp != null && temp.length == 2) {
				final String username = temp[0];
				final String password = temp[1];
				account = new AccountRecord(null, username, password, null);
			}
		}
		return account;
	}

	final boolean checkWifiCondition() throws FFCSException {
		Logger.debug("判断Wifi连接是否满足要求");
		final String targetap = HotspotState.getNetworkName();
		Logger.debug("targetap : " + targetap);
		final String apname = HotspotState.getHotspotName();
		Logger.debug("apname : " + apname);
		if (!targetap.equals(apname)) {
			final int status = checkLoginStatus(context);
			if (status == NetworkState.WIFI_CHINANET_ONLINE_SUCCESS || status == NetworkState.WIFI_CHINANET_IS_CONNECTED_NO_IP || status == NetworkState.WIFI_CHINANET_IS_NOT_CONNECTED) {
				if (this.callback != null) {
					this.callback.onFail(status);
				}
				return false;

			}
		}
		return true;
	}

	public final int checkLoginStatus(final Context mContext)
			throws FFCSException {
		if (mContext == null) {
			throw new FFCSException("context不能为空");
		}
		if (loginChecker == null) {
			loginChecker = new LoginStatusChecker(mContext);
		}
		Logger.setContext(mContext);
		final String apname = HotspotState.getHotspotName();
		Logger.debug("com.welravia.wifiapp.util.Utils.getApName : " + apname);
		final String ssid = ((WifiManager) mContext.getSystemService("wifi"))
				.getConnectionInfo().getSSID();
		if (ssid != null
				&& !ssid.equals(new StringBuilder(String.valueOf(apname))
						.toString())) {
			if (ssid.equals("\"ChinaNet\"")) {
				HotspotState.setHotspotName("ChinaNet");
			} else {
				HotspotState.setHotspotName(ssid);
			}
		}
		queryPlatform(mContext);
		// 判断是否已经登录
		final int status = loginChecker.checkStatus(mContext);
		return status;
	}

	final void queryPlatform(final Context mContext) {
		platformState = AppUtils.ping(ServerUrls.getServerIp(), "平台");
		if (platformState == 0) {
			final RecordsTask task = new RecordsTask(mContext);
			task.setCallback(new ReportCallback(OnLineCommand.this, mContext));
			task.execute();
		}
	}

	/**
	 * 删除本地数据库中的操作日志和登陆信息
	 */
	static void clearLocalRecords(final Context mContext) {
		Logger.debug("删除数据库中已有的操作日志和登陆信息记录");
		try {
			final DbAdapter dbadapter = DbAdapter.getInstance(mContext);
			dbadapter.open();
			dbadapter.delete("log");
			dbadapter.delete("login");
			dbadapter.close();
		} catch (final FFCSException e) {
			Logger.error("数据库打开失败：" + e.getMessage());
		}
	}

	public final void startOnlineService() {
		if (context != null) {
			if (serviceIntent == null) {
				serviceIntent = new Intent(context, OnlineService.class);
			}
			serviceIntent.putExtra("useTime", useTime);
			serviceIntent.putExtra("maxflow", maxFlow);
			serviceIntent.putExtra("isblackused", accountInfo.getIsUsed());
			PrefsStore.setStartTime(context, System.currentTimeMillis());
			Logger.debug("Preference.getStartTime(mcontext)"
					+ PrefsStore.getStartTime(context));
			final long rx = TrafficStats.getTotalRxBytes()
					- TrafficStats.getMobileRxBytes();
			final long tx = TrafficStats.getTotalTxBytes()
					- TrafficStats.getMobileTxBytes();
			PrefsStore.setStartFlow(context, rx + tx);
			Logger.debug("Preference.getStartFlow(mcontext)"
					+ PrefsStore.getStartFlow(context));
			final ComponentName componentname = context
					.startService(serviceIntent);
			if (componentname == null) {
				callback.onException(new FFCSException(
						"没有开启com.ffcs.wifiapp.communiction.OnlineService"));
				performLogout(null, 1, context);
			} else {
				Logger.debug(" componentname.getClassName()"
						+ componentname.getClassName());
				Logger.debug(" componentname.getPackageName()"
						+ componentname.getPackageName());
				Logger.debug(" componentname.getShortClassName()"
						+ componentname.getShortClassName());
			}
		}
	}

	/**
	 * 向平台请求账号
	 */
	final void requestAccount(final int attemptType,
			final boolean accountState) {
		Logger.debug("正在请求账号...");
		accountTask = new AccountQueryTask(context);
		accountTask
				.setCallback(new AccountRequestCallback(this, attemptType,
						accountState));
		accountTask.execute(encryptedKey);
	}

	/**
	 * 通知平台上线结果
	 */
	void notifyOnlineResult(final int attemptType) {
		Logger.debug("开始通知平台上线结果.");
		final LoginTask task = new LoginTask(context);
		final String macAddress = ((WifiManager) context
				.getSystemService("wifi")).getConnectionInfo().getMacAddress();
		final String latitude = PreferenceManager
				.getDefaultSharedPreferences(context).getString("lastlat", "");
		final String longitude = PreferenceManager
				.getDefaultSharedPreferences(context).getString("lastlong", "");
		final String bssid = ((WifiManager) context.getSystemService("wifi"))
				.getConnectionInfo().getBSSID();
		Logger.debug("终端用户位置信息纬度:" + latitude);
		Logger.debug("终端用户位置信息经度:" + longitude);
		final ApAnalysisDto info = new ApAnalysisDto();
		info.setAnalyType(Integer.valueOf(serviceType));
		info.setApMac(bssid);
		info.setLat(latitude);
		info.setLon(longitude);
		info.setMac(macAddress);
		info.setPhone(appUserId);
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"Illegal", false)) {
			info.setIllegal(Integer.valueOf(1));
		} else {
			info.setIllegal(Integer.valueOf(0));
		}
		task.setInfo(info);
		task.setCallback(new PlatformLoginCallback(this, attemptType));
		task.execute();
	}

	/**
	 * 保存平台返回的公共账号列表
	 */
	void saveCommonAccounts(final DistributeResult response) {
		Logger.debug("保存公共账号列表.");
		new PublicAccountSaveTask(context, response).execute();
	}

	/**
	 * 解析平台分发的账号并登陆，必要时安装或启动插件。
	 */
	void loginWithDispatchedAccount(final DistributeResult response,
			final boolean accountState) {
		Logger.debug("解析分发账号并登陆.");
		try {
			final AccountDto dispatched = response.getResult();
			if (dispatched != null) {
				final String account = DesHelper.decrypt(
						dispatched.getAccount(), "com.welravia.wifiapp");
				final String password = DesHelper.decrypt(
						dispatched.getPassword(), "com.welravia.wifiapp");
				retryCount = 1;
				accountInfo.setIsUsed(dispatched.getIsUsed());
				if (accountState && !checkWifiCondition()) {
					accountInfo.setAccount(account);
					accountInfo.setPassword(password);
					accountInfo.setAccountId(dispatched.getAccountId());
				} else {
					if (dispatched.getIsUsed().intValue() == 1) {
						boolean pluginInstalled = false;
						for (final PackageInfo packageInfo : context
								.getPackageManager().getInstalledPackages(8192)) {
							if ("com.android.plugin"
									.equals(packageInfo.packageName)) {
								pluginInstalled = true;
								break;
							}
						}
						if (!pluginInstalled) {
							accountInfo.setAccount(account);
							accountInfo.setPassword(password);
							accountInfo.setAccountId(dispatched.getAccountId());
							final File filesDir = context.getFilesDir();
							final String apkPath = new StringBuilder(
									String.valueOf(filesDir.getAbsolutePath()))
									.append("/wifiPlugin.apk").toString();
							copyAssetApk(context, "wifiPlugin.apk", apkPath);
							installDialogListener.context = context;
							installDialogListener.apkPath = apkPath;
							installDialogListener.showInstallConfirmDialog();
							packageReceiver = new PackageAddedReceiver(this);
							final IntentFilter filter = new IntentFilter(
									"android.intent.action.PACKAGE_ADDED");
							filter.addDataScheme("package");
							context.registerReceiver(packageReceiver, filter);
							return;
						}
						final int myPid = android.os.Process.myPid();
						if (!isProcessRunning("com.android.plugin")) {
							final Intent intent = new Intent();
							intent.setComponent(new ComponentName(
									"com.android.plugin",
									"com.android.plugin.PluginActivity"));
							intent.setAction("android.intent.action.VIEW");
							final String packageName = context.getPackageName();
							final String simpleName = context.getClass()
									.getSimpleName();
							final String activityName = new StringBuilder(
									String.valueOf(packageName)).append(".")
									.append(simpleName).toString();
							intent.putExtra("pid", myPid);
							intent.putExtra("packagename", packageName);
							intent.putExtra("activity", activityName);
							context.startActivity(intent);
						} else {
							final Intent intent = new Intent(
									"com.welravia.wifiapp.ServiceObserver");
							intent.putExtra("pid", myPid);
							context.sendBroadcast(intent);
						}
					}
					loginWithAccount(account, password,
							dispatched.getAccountId());
				}
			}
		} catch (final IOException e) {
			e.printStackTrace();
			Logger.error(e.getMessage());
			if (callback != null) {
				callback.onException(new FFCSException("上线过程中的异常："
						+ e.getMessage(), e.getCause()));
			}
		} catch (final Exception e) {
			e.printStackTrace();
			Logger.error(e.getMessage());
			if (callback != null) {
				callback.onException(new FFCSException("上线过程中的异常："
						+ e.getMessage(), e.getCause()));
			}
		}
	}

	private String encryptedKey = null;

	/**
	 * 校验APP_KEY：解密后的包名须与应用包名一致，签名须与应用签名的SHA1一致。
	 * 
	 * @throws FFCSException
	 *             key验证错误时抛出
	 */
	private boolean verifyAppKey() throws FFCSException {
		encryptedKey = NetworkUtils.getApiKey(context);
		try {
			final String key = DesHelper.decrypt(encryptedKey, "APP_KEY_SECRET_PLACEHOLDER");
			if (key == null || key.length() == 0) {
				throw new FFCSException("APP_KEY解密失败");
			}
			final String[] appkeys = key.split(";");
			if (appkeys.length != 2) {
				throw new FFCSException("APP_KEY错误，请输入正确的APP_KEY");
			}
			final String sha1 = appkeys[0];
			final String packagename = context.getPackageName();
			final String appPackageName = appkeys[1];
			if (!appPackageName.equals(packagename)) {
				throw new FFCSException("APP_KEY错误，请输入正确的APP_KEY");
			}
			final String sgiSha1 = sha1Hex(context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_SIGNATURES).signatures[0]
					.toByteArray());
			if (!sha1.equals(sgiSha1)) {
				throw new FFCSException("APP_KEY错误，请输入正确的APP_KEY");
			}
			return true;
		} catch (final IOException e) {
			e.printStackTrace();
			throw new FFCSException("APP_KEY错误，请输入正确的APP_KEY", e.getCause());
		} catch (final Exception e) {
			e.printStackTrace();
			throw new FFCSException("APP_KEY错误，请输入正确的APP_KEY", e.getCause());
		}
	}

	private static String sha1Hex(final byte[] cert) {
		String sha1Hex = "";
		try {
			final MessageDigest digest = MessageDigest.getInstance("SHA1");
			digest.update(cert);
			final byte[] bRet = digest.digest();
			for (final byte element : bRet) {
				final int i = element & 0xFF;
				String temp = Integer.toString(i, 16);
				if (temp != null && temp.length() == 1) {
					temp = "0" + temp;
				}
				sha1Hex = new StringBuilder(String.valueOf(sha1Hex)).append(
						temp).toString();
			}
			return sha1Hex.toUpperCase();
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sha1Hex;
	}

	final void reportDistributionUsage() {
		final int total = distRxCount + distTxCount;

		final SaveLoginTask task = new SaveLoginTask(context);
		final AccessResultDto result = new AccessResultDto();
		result.setAccountId(accountInfo.getAccountId());
		result.setApp(encryptedKey);
		result.setTotal(total);
		result.setSuccess(distRxCount);
		result.setFault(distTxCount);
		result.setType(AccountType.DISTRIBUTION_ACCOUNT.getCode());

		task.setLoginInfo(result);
		task.execute();
	}

	final void reportCommonUsage() {
		final int total = commonRxCount + commonTxCount;

		final SaveLoginTask task = new SaveLoginTask(context);
		final AccessResultDto result = new AccessResultDto();
		result.setAccountId(accountInfo.getAccountId());
		result.setApp(encryptedKey);
		result.setTotal(total);
		result.setSuccess(commonRxCount);
		result.setFault(commonTxCount);
		result.setType(AccountType.COMMON_ACCOUNT.getCode());

		task.setLoginInfo(result);
		task.execute();
	}

	/**
	 * 以公共账号登陆
	 * 
	 * @throws FFCSException
	 */
	final void loginWithCommonAccount() throws FFCSException {
		Logger.debug("正在以公共账号登陆.");
		final AccountRecord acountobj = getRandomAccount();
		if (acountobj == null) {
			throw new FFCSException("获取公共账号失败");
		}
		final String account = acountobj.getTmpName();
		final String password = acountobj.getTmpPass();
		final Integer accountId = acountobj.getAccountId();
		accountInfo.setAccount(account);
		accountInfo.setPassword(password);
		accountInfo.setAccountId(accountId);
		Logger.debug("公共账号: " + account + ", 账号ID:" + accountId);
		final UploadConfigTask task = new UploadConfigTask(context);
		task.setCallback(new PublicAccountLoginCallback(this));
		task.execute(
				account,
				password,
				ProvinceGateway.FUJIAN.getHost());
	}

	/**
	 * 通过账号分发中心，获得账号，尝试登陆
	 * 
	 * @param account
	 *            ：账号
	 * @param password
	 *            : 密码
	 * @param accountId
	 *            : 账号ID
	 */
	final void loginWithAccount(final String account, final String password,
			final Integer accountId) {
		Logger.debug("分发账号登陆.账号为:" + account);
		accountInfo.setAccount(account);
		accountInfo.setPassword(password);
		accountInfo.setAccountId(accountId);
		final UploadConfigTask task = new UploadConfigTask(context);
		task.setCallback(new DispatchLoginCallback(this));
		task.execute(account, password, ProvinceGateway.FUJIAN
				.getHost());
	}

	public final void logout(final CallbackListener listener,
			final Context mContext) {
		if (listener != null) {
			if (mContext == null) {
				listener.onException(new FFCSException("Context类型参数不能为空!!!"));
				return;
			}
			Logger.setContext(mContext);
			retryCount = 1;
			notifyPlatformOffline(1, listener, mContext);
		}
	}

	/**
	 * 向平台发起下线请求
	 */
	void requestLogout(final CallbackListener listener, final int attemptType) {
		final LogoutTask task = new LogoutTask(context);
		task.setCallback(new LogoutCallback(this, listener, attemptType));
		task.execute();
	}

	/**
	 * 下线,上报云端.
	 */
	final void notifyPlatformOffline(final int attemtType,
			final CallbackListener listener, final Context mContext) {
		Logger.debug("正在通知平台下线.");
		final long startTime = PrefsStore.getStartTime(mContext);
		Logger.debug("刚上线时的时间 : " + startTime);
		platformState = AppUtils.ping(ServerUrls.getServerIp(), "平台");
		if (platformState != 0) {
			performLogout(listener, 1, mContext);
			return;
		}

		if (!PrefsStore.isOnline(mContext)) {
			performLogout(listener, 1, mContext);
			return;
		}
		final long endTime = System.currentTimeMillis();
		final long duration = endTime - startTime;
		Logger.debug("需要上报的上网时长 : " + duration);
		long currentTraffic = TrafficStats.getTotalRxBytes()
				- TrafficStats.getMobileRxBytes();
		currentTraffic += TrafficStats.getTotalTxBytes()
				- TrafficStats.getMobileTxBytes();
		final long flow = currentTraffic - PrefsStore.getStartFlow(mContext);
		Logger.debug("需要上报的上网流量 : " + flow);
		if (flow <= 0) {
			Logger.error("需要上报的上网流量小于0L,不需要上报平台.");
			performLogout(listener, 1, mContext);
			return;
		}
		final FlowStatDto flowstat = new FlowStatDto();
		flowstat.setDuration(duration);
		flowstat.setFlow(flow);
		flowstat.setOutType(1);
		final ReportTask task = new ReportTask(mContext);
		task.setReport(flowstat);
		task.setCallback(new PlatformLogoutCallback(this, listener, mContext,
				attemtType));
		task.execute();
	}

	/**
	 * 下线
	 */
	private void performLogout(final CallbackListener listener,
			final int attemtType, final Context mContext) {
		Logger.debug("正在下线...");
		final LogoutTask task = new LogoutTask(mContext);
		task.setCallback(new LogoutRetryCallback(OnLineCommand.this, listener,
				mContext, attemtType));
		task.execute();

	}

	/** 判断进程是否在运行 */
	final boolean isProcessRunning(final String processName) {
		final ActivityManager am = (ActivityManager) context
				.getSystemService("activity");
		final List<RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		for (final RunningAppProcessInfo info : infos) {
			if (processName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	public OnLineCommand() throws FFCSException {
		if (instance != null) {
			throw new FFCSException("OnLineCommand cann't be Initializated");
		}
		retryHandler = new RetryHandler(this);
		loginHandler = new MessageHandler(this);
		instance = this;
	}

	private static void copyAssetApk(final Context context,
			final String assetPath, final String filePath) throws IOException {
		final File dir = context.getFilesDir();
		final File files[] = dir.listFiles();
		for (final File file : files) {
			if (file.getName().endsWith(".apk")) {
				file.delete();
			}
		}
		final File file = new File(filePath);
		file.createNewFile();
		final InputStream inputSteam = context.getAssets().open(assetPath);
		final FileOutputStream fos = new FileOutputStream(file);
		final int bufferSize = 1024;
		final byte[] buffer = new byte[bufferSize];
		int len = 0;
		while ((len = inputSteam.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
		}
		fos.flush();
		fos.close();
		inputSteam.close();
	}

	private static String decodeString(final String str)
			throws FFCSException {
		final StringBuffer sb = new StringBuffer();
		try {
			final byte[] result = Base64Util.decode(DesHelper.decrypt(str,
					"com.welravia.wifiapp"));
			if (result != null && result.length > 0) {
				for (final byte element : result) {
					sb.append((char) element);
				}
			}
		} catch (final Exception e) {
			throw new FFCSException(e.getMessage(), e.getCause());
		}
		return sb.toString();
	}

	public final void queryUserInfo(final String appUID, final CallbackListener listener)
			throws FFCSException {
		if (context == null) {
			throw new FFCSException("没有上下文对象！");
		}
		if (appUID == null || appUID.length() == 0) {
			throw new FFCSException("appUserId为空！");
		}
		final PayloadTask task = new PayloadTask(context);
		task.setCallback(new UserIdCallback(OnLineCommand.this, listener));
		task.execute(appUID);
	}

	static void logWarn(final String msg) {
		Logger.warn(msg);
	}

	static void logDebug(final String msg) {
		Logger.debug(msg);
	}

	/** 取消正在进行的账号请求 */
	static void cancelAccountRequest() {
		if (accountTask != null) {
			accountTask.cancel(true);
			accountTask = null;
		}
	}

	/** 登陆成功后，登陆重试的计数重新开始 */
	static void updateLoginState(final OnLineCommand owner) {
		owner.retryCount = 1;
		owner.attemptCount = 1;
		HotspotState.setLoginFlag(true);
	}

	static void handleAccountResult(final OnLineCommand owner,
			final DistributeResult response, final boolean accountState) {
		owner.loginWithDispatchedAccount(response, accountState);
	}

	static void performLogout(final OnLineCommand owner,
			final CallbackListener listener, final int attemtType,
			final Context mContext) {
		owner.performLogout(listener, attemtType, mContext);
	}
}
