/*
 * Extends ListView with pull-to-refresh at the top and load-more at the bottom, both built in code
 * as header and footer layouts. The header is hidden by a negative top padding equal to its
 * measured height. Dragging at the top shrinks that padding and moves a state machine from normal
 * to pull to release, and lifting in the release state starts loading and calls the Handler's
 * upRefresh. The footer loads on a click, or on an upward swipe of more than 45 pixels at the list
 * end, and then calls downRefresh. The owner sets a Handler via setHandler and calls closeHeader
 * or closeFooter when loading ends, which returns the matching state to normal.
 */
package com.drametro.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DragListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

	/**
	 * Divides finger travel by two, so the header padding moves half as far as the finger; a 120
	 * px drag reveals 60 px.
	 */
	private static final int RATIO = 2;		//拖动距离阻尼

	/**
	 * footerLayout是listview的底部View 
	 * headerLayout是listview的头部View
	 */
	protected LinearLayout footerLayout, headerLayout;
	
	/**
	 * footerProgressBar是listview底部加载更多的进度条
	 * footerTextView是加载更多的显示文案
	 * headerProgressBar是listview头部的刷新进度条
	 * headerTextView是头部进度条的刷新时显示的文案
	 */
	private ProgressBar footerProgressBar, headerProgressBar;
	protected TextView footerTextView, headerTextView, headerTextView_date;
	
	private Context context;
	/**
	 * Callback set via setHandler; it receives upRefresh when a header refresh starts and
	 * downRefresh when a footer load starts.
	 */
	private Handler handler;			//处理当listview发生拖动时的事件监听
	
	/**
	 * listview的重置滚动true为开启滚动，false为禁止滚动
	 */
	private boolean isScroller = true;
	
	/**
	 * Y where the current drag began; set on every ACTION_DOWN, and on ACTION_MOVE when the top is
	 * first reached mid-gesture.
	 */
	private int mStartY;
	/**
	 * Latest Y seen by doActionMove; the pull distance is (mMoveY - mStartY) / RATIO.
	 */
	private int mMoveY;
	
	/**
	 * Read once in init. It is both the negative top padding that hides the header and the pull
	 * distance beyond which release-to-refresh is reached.
	 */
	private int mHeadViewHeight;		//listview头部view的高度
	
	/**
	 * Updated by onScroll, so a pull can only begin while the first visible position is the header
	 * at position 0.
	 */
	private boolean mIsAtTop = false;
	private boolean mIsRecord = false;		//记录是否已记录拖动起点
	
	//定义当前listview的状态，默认为普通的状态
	private DListViewState mlistViewState = DListViewState.LV_NORMAL;
	//定义底部加载控件所处的状态，默认为加载更多或则点击
	private DListViewState mfootViewState = DListViewState.LV_NORMAL;

	
	/**
	 * During a drag the header goes NORMAL, then PULL_REFRESH, then RELEASE_REFRESH, then LOADING,
	 * and closeHeader returns it to NORMAL; the footer state is only ever set to NORMAL or
	 * LOADING.
	 */
	private enum DListViewState{
		LV_NORMAL,		//正常显示
		LV_PULL_REFRESH,	//下拉刷新
		LV_RELEASE_REFRESH,		//释放刷新
		LV_LOADING,		//正在刷新
		LV_OVER			//刷新完成
	};
	
	/**
	 * Each constructor ends in init, so the header and footer are added before the caller can set
	 * an adapter.
	 */
	public DragListView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	public DragListView(final Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public DragListView(final Context context) {
		super(context);

		init(context);
	}
	
	//通知父布局，占用的宽、高；
	/**
	 * Measure the view and its content to determine the measured width and the
	 * measured height.
	 */
	private void measureView(final View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
        	params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Measures against a zero-sized parent; only the resulting measured height is read
        // afterwards, by init for mHeadViewHeight.
        int w = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int h;
        // The header and footer are given height 0 in their params, so they take the UNSPECIFIED
        // branch and measure to their content.
        if(lpHeight > 0) {
            h = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(w, h);
	}

	/**
	 * 初始化
	 */
	private void init(final Context context) {
		this.context = context;
		headerLayout = getHeaderLayout();
		// Added as a non-selectable header; its measured height is already available because
		// getHeaderLayout calls measureView before returning.
		addHeaderView(headerLayout, null, false);
		
		//通知父布局，占用的宽、高；
		mHeadViewHeight = headerLayout.getMeasuredHeight();
		
		// A negative top padding equal to the full measured height pushes the header content out
		// of view until a pull reduces it.
		headerLayout.setPadding(0, mHeadViewHeight * (-1), 0, 0);
		
		footerLayout = getFooterLayout();
		addFooterView(footerLayout, null, false);
		
		// The list listens to its own scrolling to keep mIsAtTop current for the touch handlers.
		setOnScrollListener(this);
	}

	/**
	 * 获得最上面的一个layout，可以存放下拉框还有刷新等等文案
	 */
	private LinearLayout getHeaderLayout() {
		// 创建整个布局
		LinearLayout headerLayout = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		headerLayout.setLayoutParams(lp);
		headerLayout.setBackgroundResource(android.R.color.white);
		headerLayout.setGravity(Gravity.CENTER);
		headerLayout.setOrientation(LinearLayout.VERTICAL);

		// 创建主要存放进度条和下拉文本的layout
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.setPadding(0, dipTopx(10), 0, 0);

		// 创建进度条
		headerProgressBar = new ProgressBar(context);
		headerProgressBar.setLayoutParams(new LayoutParams(dipTopx(20), dipTopx(20)));
		headerProgressBar.setProgressDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));

		// 默认为隐藏
		headerProgressBar.setVisibility(View.GONE);
		mainLayout.addView(headerProgressBar);

		// 创建文本
		headerTextView = new TextView(context);
		headerTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		headerTextView.setText("下拉手指刷新");
		mainLayout.addView(headerTextView);

		headerLayout.addView(mainLayout);

		// 时间显示
		headerTextView_date = new TextView(context);
		headerTextView_date.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Shows the time the header was built; doActionMove rewrites it on each move while in the
		// pull state.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date currentTime = new Date();
		headerTextView_date.setText(df.format(currentTime));

		headerTextView_date.setPadding(0, 0, 0, dipTopx(10));
		headerLayout.addView(headerTextView_date);

		// Measured here so init can read the header height right after this returns.
		measureView(headerLayout);
		return headerLayout;
	}

	/**
	 * 底部显示“加载更多”的布局layout
	 */
	private LinearLayout getFooterLayout() {
		//创建整体布局
		LinearLayout footerLayout = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		footerLayout.setLayoutParams(lp);
		footerLayout.setBackgroundResource(android.R.color.white);
		footerLayout.setOrientation(LinearLayout.VERTICAL);
		
		//布局中的分界线
		LinearLayout lineLayout = new LinearLayout(context);
		lineLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dipTopx(1)));
		// The one-dip divider line is drawn in the list's cache color hint.
		lineLayout.setBackgroundColor(this.getCacheColorHint());
		footerLayout.addView(lineLayout);

		//创建整体布局中的内容布局
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mainLayout.setPadding(0, dipTopx(10), 0, dipTopx(10));
		mainLayout.setGravity(Gravity.CENTER);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		//创建进度条
		footerProgressBar = new ProgressBar(context);
		footerProgressBar.setLayoutParams(new LayoutParams(dipTopx(20), dipTopx(20)));
		footerProgressBar.setProgressDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
		
		// 默认为隐藏
		footerProgressBar.setVisibility(View.GONE);
		mainLayout.addView(footerProgressBar);
		
		// 创建文本
		footerTextView = new TextView(context);
		footerTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		footerTextView.setText("加载更多");
		mainLayout.addView(footerTextView);
		
		footerLayout.addView(mainLayout);
		
		measureView(footerLayout);
		
		//设置底部布局layout的点击事件
		footerLayout.setOnClickListener(this);
		
		return footerLayout;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * 底部加载更多的监听器
	 */
	@Override
	public void onClick(View v) {
		
		// Loads only when the adapter reports items and no footer load is running, so repeated
		// taps or swipes are ignored until closeFooter.
		if(!this.getAdapter().isEmpty() && mfootViewState == DListViewState.LV_NORMAL){
			//改变显示的文字信息
			footerTextView.setText("正在刷新");
			//设置当前加载更多的状态为正在加载
			mfootViewState = DListViewState.LV_LOADING;
			//显示进度条
			footerProgressBar.setVisibility(View.VISIBLE);
			
			handler.downRefresh();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	//listview的完成更新
	public void closeHeader(){
		// Re-hides the header and jumps to the first position; the header text keeps its
		// refreshing label until the next pull rewrites it.
		mlistViewState = DListViewState.LV_NORMAL;
		headerProgressBar.setVisibility(View.GONE);
		headerLayout.setPadding(0, mHeadViewHeight * (-1), 0, 0);
		this.setSelection(0);
	}
	
	//加载更多完成更新
	public void closeFooter(){
		// Resets the footer text, spinner and state so that onClick accepts the next load.
		footerTextView.setText("加载更多");
		footerProgressBar.setVisibility(View.GONE);
		mfootViewState = DListViewState.LV_NORMAL;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//首先判断是否到了顶部
		if(firstVisibleItem <= 0){
			// Position 0 is the header view itself, so this is true only when the list is scrolled
			// fully to the top.
			mIsAtTop = true;
		}else{
			mIsAtTop = false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// The raw action is compared, so pointer and cancel actions fall to the default branch and
		// are not handled.
		switch (ev.getAction()) {
		
			case MotionEvent.ACTION_DOWN:{
				doActionDown(ev);
				break;
			}
			case MotionEvent.ACTION_UP: {		
				doActionUp(ev);
				break;
			}
			case MotionEvent.ACTION_MOVE:{
				doActionMove(ev);
				break;
			}
			default:
				break;
		}
		// When isScroller is false the event is consumed without scrolling until ACTION_UP sets it
		// back to true; with no adapter the event is not consumed.
		return isScroller ? (this.getAdapter() != null ? super.onTouchEvent(ev) : false) : true;
	}
	
	void doActionDown(MotionEvent event){
		if (this.getAdapter() == null) {
			return ;
		}
		mStartY = (int) event.getY();
		// If the list is already at the top when the finger lands, the drag start is recorded at
		// once.
		if (!mIsRecord && mIsAtTop) {
			mIsRecord = true;
		}
	}
	
	void doActionMove(MotionEvent event){
		if (this.getAdapter().isEmpty()) {
			return ;
		}
		mMoveY = (int) event.getY();
		// When the top is reached mid-gesture, the current Y becomes the start, so the pull begins
		// at zero instead of jumping.
		if (!mIsRecord && mIsAtTop) {
			mStartY = (int) event.getY();
			mIsRecord = true;
		}
		Log.i("********", "*****"+mIsRecord);
		// With a start of 100 and a current Y of 260, tempY is 80; with a 60 px header the top
		// padding becomes 20, showing the whole header plus a 20 px gap.
		int tempY = (mMoveY - mStartY) / RATIO;
		// Header padding and state are frozen while a refresh is loading.
		if (mIsRecord && mlistViewState != DListViewState.LV_LOADING) {
			
			switch (mlistViewState) {
				case LV_NORMAL:
					//当前正常，向下拖动的时候，更改状态
					Log.i("********", "******普通状态");
					if(tempY > 0){
						headerLayout.setPadding(0, tempY - mHeadViewHeight, 0, 0);
	                	mlistViewState = DListViewState.LV_PULL_REFRESH;
					}
					break;
				case LV_PULL_REFRESH:
					// Holding the selection at 0 keeps the header pinned at the top while the
					// finger drags.
					setSelection(0);
					//在headerview中，下拉的时候显示下拉刷新
					headerTextView.setText("下拉手指刷新");
					//设置显示当前的时间
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
					Date currentTime = new Date();
					headerTextView_date.setText(df.format(currentTime));
					
					headerLayout.setPadding(0, tempY - mHeadViewHeight, 0, 0);
					//向上拖动的时候
					if(tempY < 0){
						// Dragging back above the start blocks list scrolling for the rest of this
						// gesture; doActionUp re-enables it.
						isScroller = false;
						mlistViewState = DListViewState.LV_NORMAL;
		                //如果向下拖动的距离大于headerview的高度，则更改为释放刷新
	                }else if(tempY > mHeadViewHeight){
	                	//当滚动的距离大于headerview的高度，改变状态
	                	mlistViewState = DListViewState.LV_RELEASE_REFRESH;
	                }
			
					break;
				case LV_RELEASE_REFRESH:
					Log.i("********", "******可刷新状态");
					setSelection(0);
					//在headerview中，拖动一定距离后显示释放刷新
					headerTextView.setText("松开手指刷新");
					headerLayout.setPadding(0, tempY - mHeadViewHeight, 0, 0);
					
					// A tempY from 0 up to exactly the header height counts as pull again; only a
					// larger value stays in release.
					if(tempY >= 0 && tempY <= mHeadViewHeight){
	                	//如果向上滚动，并且滚动的距离小于headerview的高度，则更改为下拉刷新
	                	mlistViewState = DListViewState.LV_PULL_REFRESH;
	                }else if(tempY < 0){
	                	//拖回顶部之上时重置为普通状态
	                	mlistViewState = DListViewState.LV_NORMAL;
	                }
					break;
				default:break;
			}
		}
	}
	
	public void doActionUp(MotionEvent event){

		if (this.getAdapter().isEmpty()) {
			return ;
		}
		
		int nowY = (int) event.getY();
		// An upward swipe of more than 45 pixels while the last row, the footer, is visible acts
		// like tapping the footer.
		if(nowY - mStartY < -45 && this.getLastVisiblePosition() >= this.getCount()-1){
			//加载更多
			onClick(footerLayout);
		}else{
			// Clears the drag bookkeeping so the next gesture records a fresh start.
			mIsRecord = false;
			isScroller = true;
			// A pull that ended short hides the header again, while one that reached release
			// starts loading.
			if(mIsAtTop && mlistViewState != DListViewState.LV_LOADING){
				
				switch (mlistViewState) {
					case LV_PULL_REFRESH:
						headerLayout.setPadding(0, mHeadViewHeight * (-1), 0, 0);
						mlistViewState = DListViewState.LV_NORMAL;
						break;
					case LV_RELEASE_REFRESH:
						// Zero padding keeps the whole header visible while loading, until
						// closeHeader hides it.
						headerLayout.setPadding(0, 0, 0, 0);
						mlistViewState = DListViewState.LV_LOADING;
						headerTextView.setText("正在刷新");
						headerProgressBar.setVisibility(View.VISIBLE);
						if(handler != null)
							handler.upRefresh();
						break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Rounds dp to the nearest pixel; 10 dp at density 1.5 gives 15.5, truncated to 15.
	 */
	private int dipTopx(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Implemented by the owner: upRefresh follows a header release, and downRefresh follows a
	 * footer tap or an upward swipe at the list end.
	 */
	public interface Handler{
		//下拉刷新
		public void upRefresh();
		
		//加载更多
		public void downRefresh();
	}
}
