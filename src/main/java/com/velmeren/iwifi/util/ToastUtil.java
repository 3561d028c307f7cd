/*
 * Shows toasts with the custom toast_view layout, pinned to the bottom and stretched across the
 * width. The overloads without a duration default to LENGTH_SHORT, and the resource-id overloads
 * resolve the string before delegating to the text version.
 */
package com.velmeren.iwifi.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velmeren.iwifi.R;
import com.velmeren.iwifi.application.Configuration;

public class ToastUtil {
    
    public static void showToast(Activity activity, String text){
        showToast(activity, text, Toast.LENGTH_SHORT);
    }
    
    public static void showToast(Activity activity, int resid) {
        showToast(activity, resid, Toast.LENGTH_SHORT);
    }
    
    public static void showToast(Activity activity, String text, int duration){
        Toast toast = new Toast(activity);  
        // The 50 is scaled by the screen density, so at density 2.0 the toast sits 100 pixels
        // above the bottom.
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, (int)(50 * Configuration.getDensity(activity)));  
        toast.setDuration(duration);  
        View ll = activity.getLayoutInflater().inflate(R.layout.toast_view, null);  
        TextView tv = (TextView)ll.findViewById(R.id.toast_tv);  
        tv.setText(text);  
        toast.setView(ll);  
        toast.show();  
    }
    
    public static void showToast(Activity activity, int resid, int duration) {
        showToast(activity, activity.getResources().getString(resid), duration);
    }

}
