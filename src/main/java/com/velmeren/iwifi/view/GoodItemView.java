/*
 * Inflates one good_item row, shows its price and bean text, and makes the row act as one option
 * in a single-choice list. A tap clears the selection image of every row in the shared container,
 * then toggles this row and reports its position, or -1, to the adapter. The selection state is
 * kept as a Boolean tag on the row's ImageView.
 */
package com.velmeren.iwifi.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmeren.iwifi.R;
import com.velmeren.iwifi.adapter.GoodListAdapter;
import com.velmeren.iwifi.data.GoodInfo;

public class GoodItemView {
	private Context mContext;
	private View view;
	private ImageView goodSelectRB;
	private TextView goodDescTV;
	private ViewGroup mShowViews;	
	
	public View getView() {
		return view;
	}
	
	private GoodListAdapter mAdapter;
	public void setAdapter(GoodListAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}
	
	/**
	 * The image and the tag are set together, so the click handler reads the same state the user
	 * sees.
	 */
	public void setChecked(boolean check){
		if(check){
			goodSelectRB.setImageResource(R.drawable.selected);
			goodSelectRB.setTag(true);
		} else {
			goodSelectRB.setImageResource(R.drawable.unselected);
			goodSelectRB.setTag(false);
		}
	}
	
	/**
	 * With money 10, aidou 100 and extra 0, the text is "10", the money suffix, "100" and the bean
	 * suffix. The extra-award part is appended only when extra is above 0.
	 */
	public void setGoodInfo(GoodInfo info, int position){
		this.pos = position;
		String desc = new StringBuilder().append(info.getMoney())
				.append(mContext.getString(R.string.money_suffix))
				.append(info.getAidou())
				.append(mContext.getString(R.string.aidou_num_suffix)).toString();
		if (info.getExtra() > 0) {
			desc = desc
					+ this.mContext.getString(R.string.extra_award_prefix)
					+ info.getExtra()
					+ this.mContext.getString(R.string.ke_suffix);
		}
		goodDescTV.setText(desc);
	}
	
	public void setShowViews(ViewGroup views) {
		mShowViews = views;
	}
	
	/**
	 * Unchecks every row by resetting the image and the tag of each row's first child, which is
	 * expected to be a LinearLayout.
	 */
	public void setRadioDisChecked(ViewGroup showViews) {
		if (showViews != null && showViews.getChildCount() >= 1) {
			for (int i = 0; i < showViews.getChildCount(); i++) {
				LinearLayout layout = (LinearLayout) showViews.getChildAt(i);
				View child = layout.getChildAt(0);
				if (child instanceof ImageView) {
					((ImageView) child).setImageResource(R.drawable.unselected);
					child.setTag(false);
				}
			}
		} else {
			Log.e("showViews.getChildCount()", "" + (showViews == null ? "null" : showViews.getChildCount()));
		}
	}
	
	private int pos;
	public GoodItemView(final Context context){
		mContext = context;
		// The row is inflated with no parent, and the adapter places it through getView.
		view = LayoutInflater.from(mContext).inflate(R.layout.good_item, null);
		goodSelectRB = (ImageView) view.findViewById(R.id.good_select_rb);
		goodDescTV = (TextView) view.findViewById(R.id.good_desc_tv);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// A tag that was never set counts as unchecked. The state is read before
				// setRadioDisChecked resets it, so tapping a selected row deselects it.
				boolean checked = goodSelectRB.getTag() != null && (Boolean) goodSelectRB.getTag();
				setRadioDisChecked(mShowViews);
				if (checked) {
					goodSelectRB.setImageResource(R.drawable.unselected);
					goodSelectRB.setTag(false);
					mAdapter.setSelectedRadio(-1);
				} else {
					goodSelectRB.setImageResource(R.drawable.selected);
					goodSelectRB.setTag(true);
					// pos comes from setGoodInfo, and the adapter must already be set by
					// setAdapter, because it is used here without a check.
					mAdapter.setSelectedRadio(pos);
				}
			}
		});		
	}
}
