/*
 * Turns a ListView into a list with a pull-down header and a load-more footer. While the list is
 * at the top, a downward drag grows the header's text view, and releasing it past a threshold
 * calls onRefresh and holds the header open until stopRefresh. The footer calls onLoadMore when
 * tapped or when a scroll stops with it on screen, but only while load-more is enabled and no
 * refresh or load is running. The mRefreshing and mLoading flags allow one request at a time, so
 * the caller must answer each request with the matching stop method or no further request starts.
 */
package com.pellalia.pictoword.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellalia.pictoword.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer. The footer loads when tapped or
 * when a scroll stops with it in view.
 */
public class XListViewByAutoLoad extends ListView implements AbsListView.OnScrollListener {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * May be null; neither a refresh nor a load-more can start then.
     */
    private XListViewListener mListener;
    private TextView mHeaderText;
    private TextView mFooterText;
    // header height in px that a release must pass to refresh
    private int mRefreshHeight;
    /**
     * -1 means no ACTION_DOWN has been seen for this gesture, so a move without one counts as zero
     * distance.
     */
    private float mLastY = -1;
    /**
     * mPullLoadEnable gates load-more; mRefreshing and mLoading each stay true from the start of a
     * request until the caller's stop call.
     */
    private boolean mPullLoadEnable, mRefreshing, mLoading;

    public XListViewByAutoLoad(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlist_header, this, false);
        mHeaderText = (TextView) header.findViewById(R.id.xlist_header_text);
        addHeaderView(header);
        View footer = inflater.inflate(R.layout.xlist_footer, this, false);
        mFooterText = (TextView) footer.findViewById(R.id.xlist_footer_text);
        // Hidden until setPullLoadEnable(true) is called.
        mFooterText.setVisibility(GONE);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer);
        // 60 dp in pixels; at density 3.0 that is 180 px.
        mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // The list listens to its own scrolling so onScrollStateChanged can start a load-more.
        setOnScrollListener(this);
    }

    public void setXListViewListener(XListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterText.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        mRefreshing = false;
        // Collapses the header; with mRefreshing now false it also goes back to the pull label.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        // Only resets the label and the flag; the next tap or stop at the footer can load again.
        mFooterText.setText(R.string.xlist_more);
    }

    private void startLoadMore() {
        // A refresh in progress also blocks load-more, and a missing listener blocks it too.
        if (mPullLoadEnable && !mLoading && !mRefreshing && mListener != null) {
            mLoading = true;
            mFooterText.setText(R.string.xlist_loading);
            mListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderText.getLayoutParams();
        // Heights below zero become 0, so pushing past closed leaves the header closed.
        lp.height = Math.max(0, height);
        mHeaderText.setLayoutParams(lp);
        if (mRefreshing) {
            mHeaderText.setText(R.string.xlist_refreshing);
        } else {
            // Strictly greater: with mRefreshHeight 180, a header of 200 px shows the release
            // label, one of exactly 180 px still shows the pull label.
            mHeaderText.setText(height > mRefreshHeight ? R.string.xlist_release : R.string.xlist_pull);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Read before the switch, so each event works from the header's size as the previous event
        // left it.
        int headerHeight = mHeaderText.getLayoutParams().height;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move without a recorded down point counts as zero distance.
                float deltaY = mLastY < 0 ? 0 : ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // pulling down at the top, or pushing an opened header back, resizes the header
                if (!mRefreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
                    // The header grows by half the finger's travel: 100 px down adds 50 px, and an
                    // upward move shrinks it.
                    setHeaderHeight(headerHeight + (int) (deltaY / 2));
                    // Consuming the move keeps the list from scrolling while the header is being
                    // resized.
                    return true;
                }
                break;
            default:
                // ACTION_UP, ACTION_CANCEL and any other action end the gesture and clear the
                // start point.
                mLastY = -1;
                if (!mRefreshing && headerHeight > 0) {
                    // Only a header taller than the threshold starts a refresh, and only while no
                    // load-more is running; any shorter header snaps closed.
                    if (headerHeight > mRefreshHeight && !mLoading && mListener != null) {
                        mRefreshing = true;
                        // The header is held open at exactly the threshold height until
                        // stopRefresh.
                        setHeaderHeight(mRefreshHeight);
                        mListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Down, up and unconsumed moves still reach ListView, so normal scrolling and item clicks
        // keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer views, so a last visible position of getCount()
        // - 1 means the footer row is on screen.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
