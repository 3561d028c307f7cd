/*
 * Adds a "load next page" footer to a ListView. The addFooterView and addHeaderAndFooterView
 * methods inflate the footer row (text, spinner, background layout) and attach it, and one of them
 * must run before any setter that touches those views. onTouchEvent starts a page load when the
 * user lifts a finger after dragging up with the last row in view. isPageNexting then blocks
 * further loads until onPageNextComplete clears it. The list also listens to its own scrolling and
 * reports idle states to an optional listener.
 */
package com.velmeren.iwifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velmeren.iwifi.R;
import com.velmeren.iwifi.custominterface.onScrollStateIdleListener;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG = "PullToRefreshListView";

	/**
	 * Container that holds mPageNextView; the container, not the inflated layout, is added to the
	 * list as a footer.
	 */
	private LinearLayout mFooterView;
	private LinearLayout mPageNextView;

	private onScrollStateIdleListener mOnScrollStateIdleListener;
	private OnPageNextListener mOnPageNextListener;
	/**
	 * Child count of the freshly inflated footer layout, so removePageNextFirstChildView can tell
	 * when an extra view was inserted at the front.
	 */
	private int pageNextInitChildCount;
	/**
	 * True from the start of a load until onPageNextComplete; while it is set, further pull-ups
	 * start no new load.
	 */
	private boolean isPageNexting;
	/**
	 * Gates loads in onTouchEvent. It becomes false when setPageNextViewVisibility(GONE) hides the
	 * row, or when a setLoadMore method is passed false.
	 */
	private boolean isLoadMoreVisible = true;
	private ProgressBar mProgressBar;
	private TextView loadText;
	private LinearLayout pageNextLoadingLayout;
	/**
	 * Y position of the last ACTION_DOWN, compared with the release position to detect an upward
	 * drag.
	 */
	private int mLastMotionY;
	public boolean isLoadMoreVisible() {
		return isLoadMoreVisible;
	}

	public void setProgressBarGone() {
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Always marks loading as available and shows the footer row, applying the given visibility
	 * only to the spinner. Any exception is printed and ignored.
	 */
	public void setProgressBarVisibility(int visibility) {
		this.isLoadMoreVisible = true;
		try {
			mPageNextView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(visibility);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * GONE hides the row and spinner and disables loading; any other value shows both and enables
	 * it.
	 */
	public void setPageNextViewVisibility(int visibility) {
		if (visibility == View.GONE) {
			this.isLoadMoreVisible = false;
		}else {
			this.isLoadMoreVisible = true;
		}
		mPageNextView.setVisibility(visibility);
		mProgressBar.setVisibility(visibility);
	}



	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}


	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	public LoadMoreListView(Context context) {
		super(context);
		initialize(context);
	}
	public void setOnScrollStateIdleListener(onScrollStateIdleListener l){
		mOnScrollStateIdleListener = l;
	}
	private void initialize(Context context) {
		// The list is its own scroll listener, so replacing it through setOnScrollListener stops
		// the idle callbacks.
		setOnScrollListener(this);
	}

	/**
	 * Each call inflates a new footer layout and a new empty container and replaces the fields.
	 * Views added by earlier calls stay in the list.
	 */
	private void pageNextInit() {
		mPageNextView = (LinearLayout) ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.page_next_loading_view, null);
		mProgressBar = (ProgressBar) mPageNextView
				.findViewById(R.id.progressBar1);
		loadText = (TextView) mPageNextView.findViewById(R.id.loading_more);
		pageNextLoadingLayout = (LinearLayout) mPageNextView.findViewById(R.id.loadingLayout);
	
		mFooterView = new LinearLayout(getContext());
		pageNextInitChildCount = mPageNextView.getChildCount();
	}


	private void addPageNextView(){
		// The container is already attached to the list when this runs; clearing it first keeps
		// the footer layout as its only child.
		mFooterView.removeAllViews();
		 LinearLayout.LayoutParams pageNextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		 mFooterView.addView(mPageNextView, pageNextParams);
	}
	
	
	public void addFooterView(Context context) {
		pageNextInit();
		// Adds the container as a non-selectable footer, then fills it with the footer layout.
		addFooterView(mFooterView, null, false);
		addPageNextView();
	}
	
	public void addFooterView(Context context,View  appendFooterView) {
		pageNextInit();
		addFooterView(appendFooterView, null, false);
		// Here appendFooterView sits above the loading row. In the three-view form below, the
		// loading row sits between the two extra footers.
		addFooterView(mFooterView, null, false);
		addPageNextView();
	}
	
	public void addFooterView(Context context,View  appendFrontFooterView,View  appendBackFooterView) {
		pageNextInit();
		addFooterView(appendFrontFooterView, null, false);
		addFooterView(mFooterView, null, false);
		addFooterView(appendBackFooterView, null, false);
		addPageNextView();
	}
	
	
	public void addHeaderAndFooterView(Context context,View  headerView ) {
		pageNextInit();
		addHeaderView(headerView,null,false);
		addFooterView(mFooterView, null, false);
		addPageNextView();
	}
	
	
	public void addHeaderAndFooterView(Context context,View  headerView,View  appendFooterView) {
		pageNextInit();
		addHeaderView(headerView,null,false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mPageNextView.setOrientation(LinearLayout.VERTICAL);
		// The extra view goes inside the footer layout itself at index 0, above its own children,
		// with the layout made vertical; removePageNextFirstChildView takes it out again.
		mPageNextView.addView(appendFooterView, 0, params);
		addFooterView(mFooterView, null, false);
		addPageNextView();
	}
	
	public void addHeaderAndTwoFooterView(Context context,View  headerView,View  appendFooterView) {
		pageNextInit();
		addHeaderView(headerView, null, false);
		addFooterView(appendFooterView, null, false);
		addFooterView(mFooterView, null, false);
		addPageNextView();
	}

	public void removePageNextFirstChildView() {
		// Removes only when the layout has more children than it was inflated with, so the
		// original loading views are never removed.
		if (mPageNextView.getChildCount() > pageNextInitChildCount) {
			mPageNextView.removeViewAt(0);
		}
	}

	public void setLoadTextColor(int colorId){
		loadText.setTextColor(colorId);
	}


	public static interface OnPageNextListener {
		public void onPageNext();
	}
	


	public void setOnPageNextListener(OnPageNextListener onPageNextListener) {
		mOnPageNextListener = onPageNextListener;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			// Loads only when a footer exists, the finger moved up, the last position is visible,
			// no load is running and loading is enabled. With footers added, getAdapter() returns
			// the wrapping adapter, whose count includes headers and footers. The position check
			// therefore passes once the last footer row is in view.
			if (getFooterViewsCount() > 0) {
				if (!isVerticalScrollBarEnabled()) {
					// Turns the scrollbar back on at release if it was off.
					setVerticalScrollBarEnabled(true);
				}
				// Screen y grows downward, so a negative difference is an upward drag: pressing at
				// y=800 and releasing at y=500 gives -300.
				if ((y - mLastMotionY) < 0) {
					if ((getLastVisiblePosition() >= (getAdapter().getCount() - 1)) && !isPageNexting && isLoadMoreVisible()) {
						// The spinner shows and the busy flag is set before the listener runs. A
						// listener that finishes at once can therefore still clear both through
						// onPageNextComplete.
						setProgressBarVisibility(View.VISIBLE);
						prepareForPageNext();
						onPageNext();
					}
				}
			}
			break;
		}
		// The list's own scrolling and touch handling still run for every event.
		return super.onTouchEvent(event);
	}


	public void prepareForPageNext() {
		isPageNexting = true;
	}

	public void onPageNext() {
		Log.d(TAG, "onPageNext");
		if (mOnPageNextListener != null) {
			mOnPageNextListener.onPageNext();
		}
	}

	/**
	 * Clears the busy flag and hides only the spinner; the row and isLoadMoreVisible are left as
	 * they are.
	 */
	public void onPageNextComplete() {
		Log.d(TAG, "onPageNextComplete");
		isPageNexting = false;
		setProgressBarGone();
	}
	
	/**
	 * Shows the row first. true then keeps the row with the spinner hidden, while false hides the
	 * whole row and disables further loads.
	 */
	public void onPageNextComplete(boolean isLoadMoreVisible) {
		Log.d(TAG, "onPageNextComplete");
		isPageNexting = false;
		setPageNextViewVisibility(View.VISIBLE);
		if(isLoadMoreVisible){
			setProgressBarVisibility(View.GONE);
		}else {
			setPageNextViewVisibility(View.GONE);
		}
	}
	
	/**
	 * Unlike setLoadMoreVisible, this keeps the footer row in place and only hides its text and
	 * spinner; true shows the text again.
	 */
	public void setLoadMoreVisibleWithNoPageNextGone(boolean isLoadMoreVisible) {
		if(isLoadMoreVisible){
			loadText.setVisibility(View.VISIBLE);
			setProgressBarVisibility(View.GONE);
		}else {
			loadText.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
		}
		// Set last because setProgressBarVisibility forces the flag to true in the true branch.
		this.isLoadMoreVisible = isLoadMoreVisible;
	}
	
	/**
	 * true shows the row with the spinner hidden; false hides both the row and the spinner. Either
	 * way the flag ends equal to the argument.
	 */
	public void setLoadMoreVisible(boolean isLoadMoreVisible) {
		if(isLoadMoreVisible){
			setProgressBarVisibility(View.GONE);
		}else {
			setPageNextViewVisibility(View.GONE);
		}
		this.isLoadMoreVisible = isLoadMoreVisible;
	}

	public void setPageNextLoadingBackgroundResource(int resId){
		pageNextLoadingLayout.setBackgroundResource(resId);
	}
	
	/**
	 * Values are pixels, and the inner loading layout keeps its left and right padding.
	 */
	public void setPageNextLoadingPaddingTopAndBottom(int paddingTop,int paddingBottom){
		pageNextLoadingLayout.setPadding(pageNextLoadingLayout.getPaddingLeft(), paddingTop, pageNextLoadingLayout.getPaddingRight(), paddingBottom);
	}
	
	public void setPageNextPaddingBottom(int pixels){
		pageNextLoadingLayout.setPadding(pageNextLoadingLayout.getPaddingLeft(), pageNextLoadingLayout.getPaddingTop(), pageNextLoadingLayout.getPaddingRight(), pixels);
	}
	
	
	public void setPageNextPaddingTop(int pixels){
		pageNextLoadingLayout.setPadding(pageNextLoadingLayout.getPaddingLeft(), pixels, pageNextLoadingLayout.getPaddingRight(), pageNextLoadingLayout.getPaddingBottom());
	}
	
	
	
	/**
	 * Left and right padding go on the outer footer layout, unlike the top and bottom setters,
	 * which pad the inner loading layout.
	 */
	public void setPageNextPaddingLeftAndRight(int paddingLeft,int paddingRight){
		mPageNextView.setPadding(paddingLeft, mPageNextView.getPaddingTop(), paddingRight, mPageNextView.getPaddingBottom());
	}
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the change to idle is reported, and only if a listener was set.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE){
			if(mOnScrollStateIdleListener!=null) {
				mOnScrollStateIdleListener.onScrollStateIdle(view);
			}
		}
		
	}
}
