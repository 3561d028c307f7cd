/*
 * Supplies the four fixed feedback categories to a selection widget, one text row per entry. The
 * row's TextView is kept as the view's tag so recycled rows can be relabelled without another
 * lookup.
 */
package com.velmeren.iwifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmeren.iwifi.R;

public class FeedbackTypeAdapter extends BaseAdapter {

	/**
	 * The order here fixes each category's position and its id.
	 */
	private static final String [] problemTypeArr = {"意见", "建议", "投诉", "其他"};
	private Context mContext;
	
	public FeedbackTypeAdapter(Context context) {
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return problemTypeArr.length;
	}

	@Override
	public Object getItem(int position) {
		return problemTypeArr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Text is set on every call, not just on creation, because a recycled row may still show
	 * another position's label.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.feedback_type_item, null);
			
			TextView tv = (TextView) convertView.findViewById(R.id.textView1);
			tv.setText(problemTypeArr[position]);
			convertView.setTag(tv);
		}
		
		((TextView)convertView.getTag()).setText(problemTypeArr[position]);
		
		return convertView;
	}
}
