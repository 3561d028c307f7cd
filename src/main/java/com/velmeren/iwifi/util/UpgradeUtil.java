package com.velmeren.iwifi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 自动升级控制工具类
 */
public class UpgradeUtil {
    
    /**
     * 保存是否正在升级的状态
     * @param context
     */
    public static void saveUpgrading(Context context,boolean isUpgrading){
        // Stores only the isUpgrading flag in "iwifi_upgrade"; no version code is written.
        SharedPreferences preferences = context.getSharedPreferences("iwifi_upgrade",
                Context.MODE_PRIVATE);
        // 实例化Editor对象
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isUpgrading", isUpgrading);
        // 提交事务（保存数据）
        editor.commit();
    }
    
    /**
     * 获取保存的是否正在升级的状态
     * @param context
     * @return
     */
    public static boolean isUpgrading(Context context){
        SharedPreferences preferences = context.getSharedPreferences(
                "iwifi_upgrade", Context.MODE_PRIVATE);
        // Defaults to false when the flag has never been saved.
        Boolean isUpgrading = preferences.getBoolean("isUpgrading",
                false);
        return isUpgrading;
    } 

}
