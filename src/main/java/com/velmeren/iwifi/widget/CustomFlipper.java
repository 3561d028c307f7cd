/*
 * Shows an image carousel that is swiped sideways, with a row of indicator dots, built from an
 * inflated layout that holds a dot row and a ViewFlipper. setSize or setImgs fills both rows with
 * one dot and one page per image. setSize adds placeholder pages that setImage later replaces with
 * decoded bytes. Touches go to a GestureDetector, and onFling moves the flipper one page at a time
 * while childIndex keeps the lit dot in step with the shown page.
 */
package com.velmeren.iwifi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.velmeren.iwifi.R;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.custominterface.OnFlipperListener;

public class CustomFlipper extends LinearLayout implements GestureDetector.OnGestureListener {
	private LinearLayout sliderDotLL;
	private View view;
	private GestureDetector gestureDetector; 
	private Context mContext;
	/**
	 * Index of both the shown page and the lit dot. It starts at 0, matching the first dot that
	 * setSize and setImgs light, and stays within 0..size-1 because onFling checks both ends
	 * before moving.
	 */
	private int childIndex;
	/**
	 * Number of pages. onFling uses it as the right-hand bound, so it must match the pages
	 * actually added.
	 */
	private int size;
	private OnFlipperListener mListener;
	private int[] imgs;
	private ViewFlipper viewFlipper = null;

	public CustomFlipper(Context context) {
		super(context);
		initialize(context);
	}

	public CustomFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	private void initialize(Context context){
		mContext = context;
		// This view is itself the gesture listener, so down and fling callbacks land in the
		// methods below.
		gestureDetector = new GestureDetector(this);
		
		view = LayoutInflater.from(context).inflate(R.layout.custom_flipper, null);
		// The inflated layout becomes a child here, and the dot row and the flipper are looked up
		// inside it.
		this.addView(view);
		
		sliderDotLL = (LinearLayout) view.findViewById(R.id.slider_dot_ll);
		viewFlipper = (ViewFlipper) view.findViewById(R.id.viewflipper);
	}
	
	/**
	 * Replaces the page at postion with the decoded image, so postion must name a page already
	 * added by setSize. If the bytes cannot be decoded, the bitmap is null and the page shows
	 * nothing.
	 */
	public void setImage(int postion,byte[] image){
		Bitmap bm = BitmapFactory.decodeByteArray(image, 0,image.length);
		ImageView iv = (ImageView) viewFlipper.getChildAt(postion);
		iv.setImageBitmap(bm);	
	}
	
	/**
	 * Each call appends dots and pages after any already present. Page height keeps the image's
	 * aspect ratio at full screen width using integer math: a 720-pixel-wide screen and a 640x320
	 * image give 720*320/640 = 360 pixels. imageW must not be 0.
	 */
	public void setSize(int size, int imageW, int imageH){
		this.size = size;
		float density = Configuration.getDensity(mContext);
		
		int height = Configuration.getScreenWidthPixels(mContext) * imageH / imageW;
		
		for (int i = 0; i < size; i++) {
			ImageView iv = new ImageView(mContext);
			// Padding is 5 dp left and right and 10 dp top and bottom, converted to pixels with
			// the screen density and truncated.
			iv.setPadding((int) (5 * density), (int) (10 * density), (int) (5 * density), (int) (10 * density));
			sliderDotLL.addView(iv);
			// Only the first dot starts lit, matching childIndex 0.
			if (i == 0) {
				iv.setImageResource(R.drawable.slider_dot_select);
			} else {
				iv.setImageResource(R.drawable.slider_dot_unselect);				
			}
		}
		for (int i = 0; i < size; i++) {
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(R.drawable.advert_default);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			viewFlipper.addView(iv, new LayoutParams(LayoutParams.FILL_PARENT, height));
		}
		
	}
	
	/**
	 * Same dot setup as setSize, but the pages show the given drawable resources directly and fill
	 * the parent in both directions. Each call appends after any existing dots and pages, and size
	 * becomes imgs.length.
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
	
	public void setListener(OnFlipperListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes through the detector, and its result decides whether this view keeps
		// receiving the gesture.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Claiming the down event is what lets the rest of the gesture, and so onFling, reach this
		// view.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		View view;
		ImageView iv;
		// Only the horizontal distance between press and release counts, ignoring velocity and
		// vertical movement. More than 120 pixels to the right steps back one page.
		if(e2.getX() - e1.getX() > 120){
			Animation rInAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
			Animation rOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out);
			// The current dot is cleared first and relit in whichever branch follows, so exactly
			// one dot stays selected.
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
			} else {
				// The first image stays, and so does its dot.
				iv.setImageResource(R.drawable.slider_dot_select);
			}
		}else if(e2.getX() - e1.getX() < -120){
			Animation lInAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
			Animation lOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);
			view = sliderDotLL.getChildAt(childIndex);
			iv = (ImageView)view;			
			iv.setImageResource(R.drawable.slider_dot_unselect);
			// A swipe of less than -120 pixels is leftward and steps forward, unless the shown
			// page is already the last one (size - 1).
			if (childIndex < size -1) {	
				childIndex++;
				viewFlipper.setInAnimation(lInAnim);
				viewFlipper.setOutAnimation(lOutAnim);
				viewFlipper.showNext();
				view = sliderDotLL.getChildAt(childIndex);
				iv = (ImageView)view;			
				iv.setImageResource(R.drawable.slider_dot_select);
				
			}else {
				// A left swipe on the last image does not wrap; its dot stays lit, and the end
				// is reported to the listener, which must be set by then.
				iv.setImageResource(R.drawable.slider_dot_select);
				mListener.onFlipperEnd();
			}
		}
		// Returns true even for short swipes that changed nothing.
		return true;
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
