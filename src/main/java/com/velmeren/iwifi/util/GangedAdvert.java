/*
 * A banner widget: a ViewFlipper of pages supplied by a GangedAdvertAdapter, with a row of dots
 * overlaid on its bottom edge marking the shown page. The two-argument constructor builds
 * everything in a fixed order, after which the flipper advances on its own every 10 seconds. Each
 * page's view id is set to its index. The flipper's overridden showNext and showPrevious read that
 * id to move the highlight between dots, keeping currentIndex and lastIndex in step. Horizontal
 * flings step forward or back with a slide animation as wide as the adapter's width.
 */
package com.velmeren.iwifi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.velmeren.iwifi.application.Configuration;

import java.util.List;

/**
 * 广告栏 多点浏览的广告效果 简单说明: 此广告页包括两块 一般广告条 点状位置标识栏
 * 
 * 此广告页 通过构造方法传入的Adapter设置广告页几个View 和点的背景
 * 
 * 有关图像的均从Adapter中集成设置 适配为组件中的view大小进行显示
 * */
public class GangedAdvert extends RelativeLayout implements GestureDetector.OnGestureListener {

	/** View 滑动 */
	private ViewFlipper viewFlipper;

	/** 点状位置标识栏 */
	private LinearLayout pointsLayout;

	/** 点状图片数组 */
	private List<View> dotViews;

	/** 广告页集合 */
	private GangedAdvertAdapter adapter;

	/** 当前显示的 广告栏 ID */
	private int currentIndex, lastIndex;

	/**
	 * Index of the page whose dot is highlighted. addPoints resets it to 0, and each showNext or
	 * showPrevious updates it.
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	/** 手势 */
	private GestureDetector gestureDetector;

	public GangedAdvertAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Sets no adapter and builds no children or gesture detector; only the two-argument
	 * constructor assembles the widget.
	 */
	public GangedAdvert(Context context) {
		super(context);
	}

	public GangedAdvert(Context context, GangedAdvertAdapter adapter) {
		super(context);
		this.adapter = adapter;
		initResource();/** 初始化资源 */
		// initPages must run before initPoints, which aligns the dot row to the flipper's id.
		// addPages and addPoints need both containers to be in place already.
		initPages();/** 初始化 viewFlipper */
		initPoints();/** 初始化 pointsLayout */
		addPages(); // 添加广告页
		addPoints();
		startFlipping();
	}

	/** 开始组件 */
	public void startFlipping() {

		// 防止先前的线程没有删除干净
		viewFlipper.stopFlipping();
		// Flipping starts only when the adapter supplied at least one dot, which getDots does only
		// for a non-zero page count.
		if (!(dotViews == null || dotViews.size() <= 0))
			viewFlipper.startFlipping();
	}

	public void addPoints() {
		// Rebuilds the dot row from scratch, marking the first dot checked to match currentIndex
		// 0. With a page count of 0 the add loop runs no times, so the null dotViews is never
		// read.
		pointsLayout.removeAllViews();
		if (!(dotViews == null || dotViews.size() <= 0))
			dotViews.clear();
		dotViews = adapter.getDots(getContext());
		currentIndex = 0;
		if (!(dotViews == null || dotViews.size() <= 0))
			dotViews.get(currentIndex).setBackgroundDrawable(adapter.getDotChecked(getContext()));
		for (int ii = 0; ii < adapter.getCount(); ii++) {
			pointsLayout.addView(dotViews.get(ii));
		}
	}

	/** 初始化资源 */
	protected void initResource() {
		// Touch events reach this detector through onTouchEvent below.
		gestureDetector = new GestureDetector(getContext(), this);
	}

	/** 初始化 pointsLayout */
	@SuppressWarnings("deprecation")
	protected void initPoints() {
		LinearLayout fatherLayout = new LinearLayout(getContext());
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Aligning to the flipper's bottom makes the dots overlay the lower edge of the pages
		// rather than sit below them.
		params1.addRule(RelativeLayout.ALIGN_BOTTOM, viewFlipper.getId());
		addView(fatherLayout, params1);
		pointsLayout = new LinearLayout(this.getContext());
		pointsLayout.setOrientation(LinearLayout.HORIZONTAL);
		pointsLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		pointsLayout.setPadding(0, 0, 0, Configuration.getFixPx(getContext(), 5));
		fatherLayout.addView(pointsLayout, params);
	}

	protected Drawable createPoint(int color) {
		int pointSize = adapter.getPointSize(getContext());
		Bitmap bitmap = Bitmap.createBitmap(pointSize, pointSize, Bitmap.Config.ARGB_8888);
		Drawable returnValue = new BitmapDrawable(bitmap);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(color);
		// Draws a filled circle, whose diameter is the adapter's point size, into a fresh bitmap
		// without anti-aliasing, unlike the adapter's own createPoint.
		canvas.drawCircle(pointSize * 1.0F / 2, pointSize * 1.0F / 2, pointSize * 1.0F / 2, paint);
		returnValue.draw(canvas);
		return returnValue;
	}

	/** 初始化 viewFlipper */
	protected void initPages() {
		viewFlipper = new ViewFlipper(getContext()) {
			@Override
			protected void onDetachedFromWindow() {
				// Any exception from the superclass detach is swallowed, and flipping is stopped
				// instead.
				try {
					super.onDetachedFromWindow();
				} catch (Exception e) {

					stopFlipping();
				}
			}

			@Override
			public void showNext() {
				super.showNext();
				changeDot();
			}

			@Override
			public void showPrevious() {
				super.showPrevious();
				changeDot();
			}

			private void changeDot() {
				if (dotViews != null && dotViews.size() > 0) {
					lastIndex = currentIndex;
					// Relies on addPages having set each page's id to its index, so the id is also
					// the dot's index. The new dot gets the checked drawable and the previous one
					// gets the normal drawable.
					currentIndex = this.getCurrentView().getId();
					dotViews.get(currentIndex).setBackgroundDrawable(adapter.getDotChecked(getContext()));
					dotViews.get(lastIndex).setBackgroundDrawable(adapter.getDotNormal(getContext()));
				}
			}
		};
		// A fixed id lets initPoints align the dot row to the flipper with ALIGN_BOTTOM.
		viewFlipper.setId(1);
		viewFlipper.setLongClickable(true);
		// 10000 ms between automatic advances once startFlipping runs.
		viewFlipper.setFlipInterval(10000);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(viewFlipper, params);
		// The left animation is the default, used by automatic flips and forward flings.
		setLeftAnimation();
	}

	public void addPages() {
		viewFlipper.removeAllViews();
		for (int ii = 0; ii < adapter.getCount(); ii++) {
			View child = adapter.getPage(ii);
			// This id is what changeDot maps back to a dot.
			child.setId(ii);
			viewFlipper.addView(child);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// Only the start and end x are compared. From x=300 to x=100 the difference is 200, which
		// exceeds 5, so the next page is shown. From 100 to 300 it is -200, below -5, so the
		// previous page is shown. Movement within 5 px does nothing but is still consumed.
		if (e1.getX() - e2.getX() > 5) {
			viewFlipper.showNext(); // 下一张
		} else if (e1.getX() - e2.getX() < -5) {
			/** 手势设置 */
			setRightAnimation();
			viewFlipper.showPrevious();
			setLeftAnimation();
		}
		return true;
	}

	public void setLeftAnimation() {
		// 设置View滑动画面
		int width = adapter.getWidth(this.getContext());
		// The new page slides in from x = width to 0 while the old one slides from 0 to -width,
		// each over 200 ms.
		Animation fInAnim = new TranslateAnimation(width, 0.0f, 0.0f, 0.0f);
		fInAnim.setDuration(200);
		viewFlipper.setInAnimation(fInAnim);
		Animation fOutAnim = new TranslateAnimation(0.0f, -width, 0.0f, 0.0f);
		fOutAnim.setDuration(200);
		viewFlipper.setOutAnimation(fOutAnim);
	}

	public void setRightAnimation() {
		// 设置View滑动画面
		int width = adapter.getWidth(this.getContext());
		// Mirror of setLeftAnimation: the new page enters from -width and the old one leaves
		// toward +width.
		Animation fInAnim = new TranslateAnimation(-width, 0.0f, 0.0f, 0.0f);
		fInAnim.setDuration(200);
		viewFlipper.setInAnimation(fInAnim);
		Animation fOutAnim = new TranslateAnimation(0.0f, width, 0.0f, 0.0f);
		fOutAnim.setDuration(200);
		viewFlipper.setOutAnimation(fOutAnim);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The one-argument constructor makes no gesture detector.
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super.dispatchTouchEvent is never called, so pages and dots receive no touch events.
		// Every event goes straight to onTouchEvent, and returning true keeps the rest of each
		// gesture coming here.
		onTouchEvent(ev);
		return true;
	}

}
