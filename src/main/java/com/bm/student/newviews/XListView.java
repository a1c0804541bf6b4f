/*
 * Extends ListView with a pull-down header and a pull-up footer that grow with touch moves. When
 * released past a threshold, they fire the listener's onRefresh or onLoadMore. initWithContext
 * builds both views; the header is added at once and the footer on the first setAdapter.
 * onTouchEvent resizes the header's height or the footer's bottom margin as the finger moves and
 * decides what to do on release. mPullRefreshing and mPullLoading stay set until the host calls
 * stopRefresh or stopLoadMore, and they block a second request meanwhile.
 */
package com.bm.student.newviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bm.student.R;

/**
 * 可下拉刷新、上拉加载更多的ListView。
 * 列表头（位置0）：下拉超过头部高度后松开，调用 onRefresh()，直到 stopRefresh()。
 * 列表尾：在列表底部上拉超过一定距离后松开，或点击列表尾，调用 onLoadMore()，直到 stopLoadMore()。
 * 列表尾只在 setPullLoadEnable(true) 之后起作用。
 */
public class XListView extends ListView {

	/**
	 * A 90 px finger move extends the header or footer by (int)(90 / 1.8) = 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f; // 手指移动距离与头尾伸出距离之比
	private final static int HEADER_HEIGHT_DP = 60; // 头部高度，下拉超过它松开即刷新
	private final static int PULL_LOAD_MORE_DP = 50; // 上拉超过它松开即加载更多

	/**
	 * Display states shared by header and footer: NORMAL shows the pull hint, READY the release
	 * hint, and LOADING the progress bar.
	 */
	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_LOADING = 2;

	private IXListViewListener mListViewListener;
	/**
	 * Raw Y of the previous touch event. -1 means no gesture is in progress, so onTouchEvent takes
	 * the next event it sees as the starting point.
	 */
	private float mLastY = -1;

	// 列表头
	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight;
	private boolean mPullRefreshing = false;

	// 列表尾
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	private int mPullLoadDelta;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Rounds dp to pixels. At density 2.0, 60 dp gives (int)120.5 = 120 px and 50 dp gives 100
		// px.
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * density + 0.5f);
		mPullLoadDelta = (int) (PULL_LOAD_MORE_DP * density + 0.5f);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部外层高度固定为内容的可见高度，初始为0
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		// The container starts at height 0, so the header takes no room until pulled. Its
		// LayoutParams height is the value that getHeaderVisibleHeight and setHeaderVisibleHeight
		// read and write.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// Added as a non-selectable header, so it sits at position 0 and adapter items start at 1.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer content stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 列表尾只加一次，保证在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// mIsFooterReady makes later setAdapter calls keep the footer already in place instead
			// of adding a second one.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 打开或关闭上拉加载更多（关闭时列表尾隐藏） */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Enabling clears any pending load flag and wires the footer for tap-to-load. Disabling
		// hides it, and onTouchEvent then neither grows the footer nor starts a load on release.
		if (enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		}
	}

	/** 收起刷新中的列表头 */
	public void stopRefresh() {
		// Acts only while a refresh is running, so a second call, or a call with no refresh, does
		// nothing. The header collapses at once, without animation.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderVisibleHeight(0);
			setHeaderState(STATE_NORMAL);
		}
	}

	/** 结束加载更多 */
	public void stopLoadMore() {
		// The footer stays visible in its normal state, ready for the next load.
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/** 列表头上"上次更新时间："后面的文字 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void startLoadMore() {
		// A second request, by tap or by pull, is ignored until stopLoadMore clears mPullLoading.
		// The flag is set even when no listener is registered.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		// Reads the height that setHeaderVisibleHeight stores; 0 means the header is collapsed.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Negative heights coming from an upward drag are clamped to 0.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	/**
	 * Arrow and progress bar swap places: LOADING shows only the spinner, and any other state
	 * shows the arrow, rotated according to the state.
	 */
	private void setHeaderState(int state) {
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			// 箭头朝下为下拉刷新，朝上为松开刷新
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	/**
	 * The footer's pull distance is kept as its content's bottom margin. The cast requires the
	 * content's parent to be a LinearLayout.
	 */
	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		if (margin < 0) {
			margin = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterHint.setVisibility(View.INVISIBLE);
			mFooterProgressBar.setVisibility(View.VISIBLE);
		} else {
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Takes a starting point when the gesture arrives here without a preceding ACTION_DOWN.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive deltaY means the finger moved down since the previous event.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header resizes while row 0 is visible and the header is open or the finger moves
			// down. Once it is open, upward moves shrink it: a header at 60 and a -36 move give 60
			// + (-20) = 40.
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出列表头
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				if (!mPullRefreshing) {
					// While a refresh runs, the header keeps its LOADING look however far it is
					// pulled.
					setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				}
				// Keeps the list scrolled to position 0 while the header changes height.
				setSelection(0);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉：拉出列表尾
				setFooterBottomMargin(getFooterBottomMargin() - (int) (deltaY / OFFSET_RADIO));
				// An upward move has a negative deltaY, so subtracting it raises the margin, and a
				// -90 move adds 50 px. Past mPullLoadDelta, the hint switches to the release text.
				if (!mPullLoading) {
					setFooterState(getFooterBottomMargin() > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松开
			mLastY = -1;
			// An open header starts one refresh only when pulled past mHeaderHeight with none
			// running. At a 120 px threshold, a 130 px pull refreshes and a 100 px pull just
			// collapses.
			if (getHeaderVisibleHeight() > 0) {
				if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						// Runs inside this touch event, before the header settles at its loading
						// height.
						mListViewListener.onRefresh();
					}
				}
				// 刷新中停在头部高度，否则收起
				setHeaderVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
			}
			if (getFooterBottomMargin() > 0) {
				// A release past mPullLoadDelta starts a load. In either case, the footer springs
				// back to margin 0.
				if (mEnablePullLoad && getFooterBottomMargin() > mPullLoadDelta) {
					startLoadMore();
				}
				setFooterBottomMargin(0);
			}
			break;
		}
		// Every event still goes on to ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	/** 刷新和加载更多的回调 */
	public interface IXListViewListener {
		/**
		 * Called from onTouchEvent on release. Until the host calls stopRefresh, the header stays
		 * at loading height and no new refresh can start.
		 */
		public void onRefresh();

		/**
		 * Called from startLoadMore, after a pull or a footer tap. stopLoadMore must follow before
		 * another load can start.
		 */
		public void onLoadMore();
	}
}
