/*
 * Opens PromptActivity with a title passed either as text under the "title" extra or as a string
 * resource id under "resId"; each overload sets only one of the two, so the activity receives just
 * one of them per launch.
 */
package com.velmeren.iwifi.util;

import android.app.Activity;
import android.content.Intent;

import com.velmeren.iwifi.PromptActivity;

/**
 * 提示信息页面跳转相关工具类
 * 
 */
public class PromptUtil {
    
    /**
     * 启动提示信息Activity
     * @param activity 上下文
     * @param title 页面标题
     */
    public static void startPromptActivity(Activity activity, String title) {
        Intent intent = new Intent(activity, PromptActivity.class);
        intent.putExtra("title", title);
        activity.startActivity(intent);
        
    }
    
    /**
     * 启动提示信息Activity
     * @param activity 上下文
     * @param resId 页面标题Id
     */
    public static void startPromptActivity(Activity activity, int resId) {
        Intent intent = new Intent(activity, PromptActivity.class);
        intent.putExtra("resId", resId);
        activity.startActivity(intent);
        
    }
}
