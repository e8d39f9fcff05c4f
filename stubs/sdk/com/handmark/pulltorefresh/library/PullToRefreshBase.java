// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library) in the modified
// form the app was built on (showLoading, showError, isHeaderShown). Own small code: a vertical
// layout of a header text, the refreshable view, a status text (loading / error with retry) and a
// footer text. Pulling down at the top or up at the bottom (as Mode allows) shows the header or
// footer and calls the listener; onRefreshComplete hides them again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header and footer here are plain gray TextViews that are shown or hidden at once; the library
 * uses animated loading layouts that scroll into view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 可拉动的方向 */
	public enum Mode {
		/** 只能上拉（列表底部） */
		PULL_FROM_END,
		/** 下拉、上拉都可以 */
		BOTH;

		/**
		 * Mode has only PULL_FROM_END and BOTH here; the library also has DISABLED,
		 * PULL_FROM_START and MANUAL_REFRESH_ONLY.
		 */
		boolean canPullStart() {
			return this == BOTH;
		}

		boolean canPullEnd() {
			return true;
		}
	}

	/** 刷新回调（不分方向，用 isHeaderShown 区分） */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 刷新回调（分下拉、上拉） */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 头部、底部的提示文字 */
	public class LoadingLayoutProxy {

		public void setPullLabel(CharSequence label) {
			mPullLabel = label;
			showLabels();
		}

		public void setRefreshingLabel(CharSequence label) {
			mRefreshingLabel = label;
			showLabels();
		}

		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedLabel = label;
			showLabels();
		}
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_START = 1;
	private static final int PULL_END = 2;

	private TextView mHeader;
	private T mRefreshableView;
	private TextView mStatus;
	private TextView mFooter;

	/**
	 * Defaults to BOTH, whereas the library defaults to PULL_FROM_START.
	 */
	private Mode mMode = Mode.BOTH;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private final LoadingLayoutProxy mLoadingLayoutProxy = new LoadingLayoutProxy();

	private CharSequence mPullLabel = "下拉刷新";
	private CharSequence mRefreshingLabel = "正在加载...";
	private CharSequence mLastUpdatedLabel;

	private boolean mRefreshing;
	private int mPull = PULL_NONE;
	private float mDownY;
	private final int mTouchSlop;
	private final int mPullDistance;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);

		mHeader = createLabel(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mStatus = createLabel(context);
		mFooter = createLabel(context);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mStatus, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView createLabel(Context context) {
		TextView tv = new TextView(context);
		int padding = mTouchSlop;
		tv.setPadding(padding, padding, padding, padding);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setVisibility(GONE);
		return tv;
	}

	/** 创建可刷新的控件 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 是否已在顶部，可以下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 是否已在底部，可以上拉 */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return mLoadingLayoutProxy;
	}

	/** 当前的刷新是否来自头部（下拉） */
	public boolean isHeaderShown() {
		return mHeader.getVisibility() == VISIBLE;
	}

	/**
	 * 完成一次拉动：显示头部（fromHeader）或底部，并回调监听器。Mode 不允许该方向或正在刷新时不做任何事。
	 * 触摸手势拉够距离后调用它；测试也可直接调用。
	 */
	public void pullToRefresh(boolean fromHeader) {
		if (mRefreshing || !(fromHeader ? mMode.canPullStart() : mMode.canPullEnd())) {
			return;
		}
		mRefreshing = true;
		mHeader.setVisibility(fromHeader ? VISIBLE : GONE);
		mFooter.setVisibility(fromHeader ? GONE : VISIBLE);
		showLabels();
		if (mOnRefreshListener2 != null) {
			if (fromHeader) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		} else if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	/** 刷新结束：隐藏头部、底部和加载/错误提示，显示列表 */
	public void onRefreshComplete() {
		mRefreshing = false;
		// Hides header and footer immediately, whereas the library scrolls them back out of view.
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
		mStatus.setVisibility(GONE);
		mStatus.setOnClickListener(null);
		mStatus.setClickable(false);
		mRefreshableView.setVisibility(VISIBLE);
	}

	/** 用加载提示代替列表，直到下次 onRefreshComplete；加载中不响应拉动 */
	public void showLoading() {
		mRefreshing = true;
		mStatus.setText(mRefreshingLabel);
		mStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		mStatus.setOnClickListener(null);
		mStatus.setClickable(false);
		showStatus();
	}

	/**
	 * 用错误提示代替列表，直到下次 onRefreshComplete
	 * @param msg 错误信息
	 * @param icon 显示在信息上方的图片，可为 null
	 * @param retry 点击提示时调用（重试）
	 */
	public void showError(String msg, Drawable icon, View.OnClickListener retry) {
		mStatus.setText(msg);
		mStatus.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		mStatus.setOnClickListener(retry);
		showStatus();
	}

	private void showStatus() {
		mRefreshableView.setVisibility(GONE);
		mStatus.setVisibility(VISIBLE);
	}

	private void showLabels() {
		CharSequence label = mRefreshing ? mRefreshingLabel : mPullLabel;
		// The last-updated label is appended to the header text after a newline; the library shows
		// it in a separate sub-header text view.
		mHeader.setText(mLastUpdatedLabel == null ? label : label + "\n" + mLastUpdatedLabel);
		mFooter.setText(label);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPull = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			startPull(ev.getY() - mDownY);
			break;
		default:
			break;
		}
		return mPull != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPull = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPull == PULL_NONE) {
				startPull(dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mPull != PULL_NONE && Math.abs(dy) >= mPullDistance) {
				boolean fromHeader = mPull == PULL_START;
				mPull = PULL_NONE;
				pullToRefresh(fromHeader);
				return true;
			}
			cancelPull();
			return true;
		case MotionEvent.ACTION_CANCEL:
			cancelPull();
			return true;
		default:
			return true;
		}
	}

	/** 在顶部下拉或在底部上拉超过 touchSlop 时开始拉动，显示头部或底部 */
	private void startPull(float dy) {
		if (dy > mTouchSlop && mMode.canPullStart() && isReadyForPullStart()) {
			mPull = PULL_START;
			mHeader.setVisibility(VISIBLE);
		} else if (dy < -mTouchSlop && mMode.canPullEnd() && isReadyForPullEnd()) {
			mPull = PULL_END;
			mFooter.setVisibility(VISIBLE);
		} else {
			return;
		}
		showLabels();
	}

	/** 拉动距离不够，收起头部、底部 */
	private void cancelPull() {
		mPull = PULL_NONE;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}
}
