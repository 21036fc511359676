/*
 * Wraps DragListView's pull gestures in on/off switches and passes them to one IXListViewListener.
 * The handler set in the constructor turns upRefresh into onRefresh and downRefresh into
 * onLoadMore. mPullRefreshing is set when a refresh starts and cleared by stopRefresh, which
 * closes the header only while it is set. stopLoadMore closes the footer every time it is called.
 * Callers call stopRefresh or stopLoadMore once their data has arrived.
 */
package com.drametro.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The screens' pull-to-refresh list: DragListView's header, footer and drag states, reporting
 * refresh and load-more to an IXListViewListener.
 */
public class MListView extends DragListView {

	private IXListViewListener mListViewListener;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing = false;

	private String mRefreshTime;

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setHandler(new Handler() {
			public void upRefresh() {
				// Set before the listener runs, so a stopRefresh called from inside onRefresh
				// already finds it true.
				mPullRefreshing = true;
				if (mListViewListener != null)
					mListViewListener.onRefresh();
			}

			public void downRefresh() {
				if (mListViewListener != null)
					mListViewListener.onLoadMore();
			}
		});
		// Load-more starts disabled, so the footer's children stay hidden until a screen enables
		// it.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// 禁用时隐藏底部“加载更多”
		for (int i = 0; i < footerLayout.getChildCount(); i++) {
			footerLayout.getChildAt(i).setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			closeHeader();
		}
	}

	public void stopLoadMore() {
		closeFooter();
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
		headerTextView_date.setText(time);
	}

	@Override
	void doActionMove(MotionEvent event) {
		// With pull-refresh off, moves never reach DragListView, so the header never opens.
		if (!mEnablePullRefresh) {
			return;
		}
		super.doActionMove(event);
		// 下拉时显示上次刷新的时间
		if (mRefreshTime != null) {
			headerTextView_date.setText(mRefreshTime);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks reach DragListView only while load-more is enabled.
		if (mEnablePullLoad) {
			super.onClick(v);
		}
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
