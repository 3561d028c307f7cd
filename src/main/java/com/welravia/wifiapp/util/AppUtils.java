/*
 * Static helpers. ping sends one ping and is used by CoreService to decide whether the platform
 * server is reachable. verifySignature checks the package name and the SHA1 of the signing
 * certificate and throws FFCSException on a mismatch. onLoginFailed clears the login flag in
 * HotspotState.
 */
package com.welravia.wifiapp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import java.io.IOException;
import java.security.MessageDigest;

public final class AppUtils {
    public static String appTag = "";

	public static void initialize() {

	}

	public static void setText(final TextView textView, final String text) {
	}

	// 登陆ChinaNet失败
	public static void onLoginFailed() {
		HotspotState.setLoginFlag(false);
	}

	/**
	 * Runs the system ping with one packet (-c 1), a 0.2 s interval and a 1 s reply timeout, and
	 * returns the exit status. The result is 0 when a reply arrived, -1 when the command could not
	 * start or the wait was interrupted, and otherwise ping's own nonzero status. label is used
	 * only in the log text.
	 */
	public static int ping(String host, String label) {
		Runtime run = Runtime.getRuntime();
		Process process = null;
		int taskResult = -1;
		try {
			process = run.exec("ping -c 1 -i 0.2 -W 1 " + host);
			taskResult = process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// Destroying the process in finally releases the child process even when waitFor was
			// interrupted.
			if (process != null)
				process.destroy();
		}
		if (taskResult == 0)
			Logger.warn("ping"+label+"连接成功  ");
		else
			Logger.warn("ping"+label+"测试失败");
		
		return taskResult;
    }
	
	// Checks the package name and compares the SHA1 of the signing certificate with the expected fingerprint
	public static boolean verifySignature(Context ctx) throws FFCSException {
		try {
			String securityCode = "85:1F:AA:52:F3:3E:06:D5:57:E6:57:1C:0C:FD:E5:FA:57:F5:AA:A2";
            // Removes the colons so the fingerprint can be compared with the unseparated hex
            // string built below.
            securityCode = securityCode.replace(":", "");
			String packageName="com.android.plugin";
			if(!(packageName.equals(ctx.getPackageName()))) {
				throw new FFCSException("包名验证错误!");
			}
			
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),  PackageManager.GET_SIGNATURES);
			byte[] cert = packageInfo.signatures[0].toByteArray();
			MessageDigest algorithm = MessageDigest.getInstance("SHA1");
			algorithm.update(cert);
			byte[] digest = algorithm.digest();
			String sCurrencyCode="";
			// Each byte is masked with 0xFF to give 0–255, written in base 16 and padded to two
			// digits. For example, byte -11 becomes 245, giving "f5", and 10 becomes "a", then
			// "0a". Uppercasing afterwards matches the fingerprint's letters.
			for (int j = 0; j < digest.length; j++) {
				String code = Integer.toString(digest[j] & 0xFF, 16);
				if (code != null && code.length() == 1)
					code = "0" + code;
				sCurrencyCode= sCurrencyCode + code;
			}
			String hashtext=sCurrencyCode.toUpperCase();
			if (!securityCode.equals(hashtext)) {
				throw new FFCSException("数字证书错误!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new FFCSException("证书或者包名验证错误！",e.getCause());
		}
		return true;
	}
}
