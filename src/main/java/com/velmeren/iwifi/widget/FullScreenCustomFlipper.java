/*
 * Shows a full-screen image carousel: a ViewFlipper of pages with a matching row of indicator
 * dots. It is driven by a GestureDetector whose onFling moves one page per swipe. setImgs builds
 * one page per drawable, while setCustomImgs makes the final page an inflated layout whose button
 * reports onFlipperClick to the listener. setActivity must be called before setCustomImgs. The
 * listener must be set before that button is pressed or a left swipe is made on the last page.
 */
package com.velmeren.iwifi.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.velmeren.iwifi.R;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.custominterface.OnFlipperListener;

@SuppressLint("InlinedApi")
public class FullScreenCustomFlipper extends LinearLayout implements GestureDetector.OnGestureListener {
	private LinearLayout sliderDotLL;
	private View view;
	private GestureDetector gestureDetector; 
	private Context mContext;
	/**
	 * Index of both the shown page and the lit dot. It starts at 0 and is kept within 0..size-1 by
	 * the bounds checks in onFling.
	 */
	private int childIndex;
	private int size;
	private OnFlipperListener mListener;
	private int[] imgs;
	private ViewFlipper viewFlipper = null;
	private Activity activity;
	public FullScreenCustomFlipper(Context context) {
		super(context);
		initialize(context);
	}

	public FullScreenCustomFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	private void initialize(Context context){
		mContext = context;
		// This view is itself the gesture listener, so down and fling callbacks land in the
		// methods below.
		gestureDetector = new GestureDetector(this);
		
		view = LayoutInflater.from(context).inflate(R.layout.full_screen_custom_flipper, null);
		this.addView(view);
		
		sliderDotLL = (LinearLayout) view.findViewById(R.id.slider_dot_ll);
		viewFlipper = (ViewFlipper) view.findViewById(R.id.viewflipper);
	}
	
	/**
	 * Only setCustomImgs reads this activity, to get the inflater for the final page.
	 */
	public void setActivity(Activity activity){
		this.activity = activity;
	}
	/**
	 * Each call appends a dot and a fill-parent page per resource after any already present, and
	 * size becomes imgs.length.
	 */
	public void setImgs(int[] imgs) {
		this.imgs = imgs;
		size = imgs.length;
		float density = Configuration.getDensity(mContext);
		for (int i = 0; i < size; i++) {
			ImageView iv = new ImageView(mContext);
			iv.setPadding((int) (5 * density), (int) (10 * density), (int) (5 * density), (int) (10 * density));
			sliderDotLL.addView(iv);
			if (i == 0) {
				iv.setImageResource(R.drawable.slider_dot_select);
			} else {
				iv.setImageResource(R.drawable.slider_dot_unselect);				
			}
		}
		for (int i = 0; i < size; i++) {
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(imgs[i]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			viewFlipper.addView(iv, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
	}
	
	/**
	 * Builds size dots but only size-1 image pages from imgs, then adds the inflated last_layout
	 * as the final page, so the page count still equals size. For imgs of length 4, pages 0 to 2
	 * show imgs[0] to imgs[2], page 3 is the layout, and imgs[3] is never shown.
	 */
	public void setCustomImgs(int[] imgs) {
		this.imgs = imgs;
		size = imgs.length;
		float density = Configuration.getDensity(mContext);
		for (int i = 0; i < size; i++) {
			ImageView iv = new ImageView(mContext);
			iv.setPadding((int) (5 * density), (int) (10 * density), (int) (5 * density), (int) (10 * density));
			sliderDotLL.addView(iv);
			if (i == 0) {
				iv.setImageResource(R.drawable.slider_dot_select);
			} else {
				iv.setImageResource(R.drawable.slider_dot_unselect);				
			}
		}
		for (int i = 0; i < size-1; i++) {
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(imgs[i]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			viewFlipper.addView(iv, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
		RelativeLayout lastrl = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.last_layout, null);
		// mListener is read when the button is clicked, so setListener may come after this call.
		lastrl.findViewById(R.id.last_btn_tv).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onFlipperClick();
			}
		});
		viewFlipper.addView(lastrl, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	
	public void setListener(OnFlipperListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on down lets the rest of the gesture, and so onFling, reach this view.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		View view;
		ImageView iv;
		// A swipe of more than 120 pixels to the right, measured only between the press and
		// release x positions, steps back one page unless the first page is shown.
		if(e2.getX() - e1.getX() > 120){
			Animation rInAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
			Animation rOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out);
			// The current dot is cleared first. Each branch below relights one dot, so exactly one
			// stays selected.
			view = sliderDotLL.getChildAt(childIndex);
			iv = (ImageView)view;			
			iv.setImageResource(R.drawable.slider_dot_unselect);
			if (childIndex > 0) {
				childIndex--;
				viewFlipper.setInAnimation(rInAnim);
				viewFlipper.setOutAnimation(rOutAnim);
				viewFlipper.showPrevious();
				view = sliderDotLL.getChildAt(childIndex);
				iv = (ImageView)view;			
				iv.setImageResource(R.drawable.slider_dot_select);
			}else{
				// On the first page nothing moves, and dot 0, the one just cleared, is relit.
				view = sliderDotLL.getChildAt(0);
				iv = (ImageView)view;			
				iv.setImageResource(R.drawable.slider_dot_select);
			}
		}else if(e2.getX() - e1.getX() < -120){
			Animation lInAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
			Animation lOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);
			view = sliderDotLL.getChildAt(childIndex);
			iv = (ImageView)view;			
			iv.setImageResource(R.drawable.slider_dot_unselect);
			// A leftward swipe of more than 120 pixels steps forward while pages remain; size - 1
			// is the last index.
			if (childIndex < size -1) {	
				childIndex++;
				viewFlipper.setInAnimation(lInAnim);
				viewFlipper.setOutAnimation(lOutAnim);
				viewFlipper.showNext();
				view = sliderDotLL.getChildAt(childIndex);
				iv = (ImageView)view;			
				iv.setImageResource(R.drawable.slider_dot_select);
				
			}else {
				// On the last page, the end is reported before the dot is relit, so the listener
				// must be set by now. Dot size-1 is the same dot childIndex points to here.
				mListener.onFlipperEnd();
				view = sliderDotLL.getChildAt(size-1);
				iv = (ImageView)view;			
				iv.setImageResource(R.drawable.slider_dot_select);
			}
		}
		// Consumes every fling, including short ones that changed nothing.
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
