/*
 * Base class for the app's screens. onCreate registers each instance with ActivityManager's screen
 * manager, and onDestroy unregisters it. Subclasses can also keep a keyed map of activities and a
 * list of progress dialogs. Both are created lazily on first use, and onDestroy cancels any
 * dialogs still listed.
 */
package com.velmeren.iwifi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.velmeren.iwifi.application.ActivityManager;
import com.velmeren.iwifi.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功  能：activity 基类
 */
public abstract class AbstractTemplateActivity extends Activity {

	/**
	 * Returns 0 until addActivity has created the map.
	 */
	public int getActivitySize()
	{
		int size = 0;
		if(activityMap != null)
			size = activityMap.size();
		
		return size;
	}

	private HashMap<Integer, Activity> activityMap;
	
	/**
	 * Nothing is stored once the activity is finishing. Reusing a key replaces the earlier
	 * activity, because the map is a HashMap.
	 */
	public void addActivity(int key, Activity activity)
	{
		if(!this.isFinishing())
		{	
			if(activityMap == null)
				activityMap = new HashMap<Integer, Activity>();
			
			this.activityMap.put(key, activity);
		}
	}

	public void removeActivity(int key)
	{
		if(this.activityMap != null)
			this.activityMap.remove(key);
	}
		
	private List<Dialog> dialogList;
	
	/**
	 * Returns null when the activity is finishing, so callers must check before using the result.
	 * Otherwise it builds a dialog with the given string resource as its message, records it, and
	 * shows it.
	 */
	public ProgressDialog addDialog(int id)
	{
		ProgressDialog progressDialog = null;
		
		if(!this.isFinishing())
		{	
			if(dialogList == null)
				dialogList = new ArrayList<Dialog>();

			progressDialog = DialogUtil.getProgressDialog(getString(id), this);
			dialogList.add(progressDialog);
			progressDialog.show();
		}
		return progressDialog;
	}
	
	/**
	 * Does nothing if no dialog was ever added or if dialog is null. Otherwise it removes the
	 * dialog from the list and cancels it.
	 */
	public void removeDialog(Dialog dialog)
	{
		if(dialogList != null && dialog != null)
		{
			this.dialogList.remove(dialog);
			if(dialog != null)
				dialog.cancel();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getScreenManager().addActivity(this);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(dialogList != null){
			// removeDialog shrinks the list, so walk it from the end
			for(int i = dialogList.size() - 1; i >= 0; i--)
				this.removeDialog(dialogList.get(i));
		}
		
		ActivityManager.getScreenManager().removeActivity(this);
	}
}
