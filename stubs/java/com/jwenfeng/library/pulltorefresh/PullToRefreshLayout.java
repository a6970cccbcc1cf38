// Stand-in for the pull-to-refresh library's PullToRefreshLayout (com.jwenfeng.library): the
// library is not served by any registry reachable here. A layout around one content view: a pull
// down while the content is at its top calls refresh() once on release and the layout stays
// refreshing until finishRefresh(); a pull up while the content is at its bottom calls loadMore()
// on release when load-more is on.
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {
    /** Vertical travel, in pixels, after which a gesture is a pull. */
    private static final int PULL_THRESHOLD_PX = 60;
    /** The content follows the finger at this fraction of the travel while pulled. */
    private static final float DRAG_RATE = 0.5f;

    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private BaseRefreshListener refreshListener;
    private boolean canLoadMore = true;
    private boolean refreshing;

    private float downX;
    private float downY;
    private boolean gestureDecided;
    private int pull = NONE;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void setRefreshListener(BaseRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * This only clears the flag, since no header view is drawn here. The library shows a header
     * until this call and then animates it away.
     */
    public void finishRefresh() {
        refreshing = false;
    }

    /**
     * Gestures are watched here rather than in onInterceptTouchEvent, because a list that starts
     * to scroll forbids its parents to intercept.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                gestureDecided = false;
                pull = NONE;
                super.dispatchTouchEvent(ev);
                // Keep the gesture even when the content does not want it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pull == NONE && !decidePull(ev)) {
                    return super.dispatchTouchEvent(ev);
                }
                follow(ev);
                return true;
            case MotionEvent.ACTION_UP:
                if (pull == NONE && !decidePull(ev)) {
                    return super.dispatchTouchEvent(ev);
                }
                release(ev);
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (pull != NONE) {
                    pull = NONE;
                    settle();
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            default:
                return pull != NONE || super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Decides, once per gesture, whether it is a pull this layout takes. If so the content is
     * sent a cancel, so that it neither scrolls nor clicks for this gesture.
     */
    private boolean decidePull(MotionEvent ev) {
        if (gestureDecided) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > PULL_THRESHOLD_PX && Math.abs(dx) > Math.abs(dy)) {
            gestureDecided = true;
            return false;
        }
        if (Math.abs(dy) <= PULL_THRESHOLD_PX || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        gestureDecided = true;
        View content = getContent();
        if (dy > 0 && !refreshing && !canScroll(content, -1)) {
            pull = PULL_DOWN;
        } else if (dy < 0 && canLoadMore && !canScroll(content, 1)) {
            pull = PULL_UP;
        } else {
            return false;
        }
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    private void follow(MotionEvent ev) {
        View content = getContent();
        if (content == null) {
            return;
        }
        float dy = ev.getY() - downY;
        if (pull == PULL_DOWN) {
            content.setTranslationY(Math.max(0f, dy) * DRAG_RATE);
        } else {
            content.setTranslationY(Math.min(0f, dy) * DRAG_RATE);
        }
    }

    private void release(MotionEvent ev) {
        float dy = ev.getY() - downY;
        int released = pull;
        pull = NONE;
        settle();
        if (released == PULL_DOWN && dy > PULL_THRESHOLD_PX && !refreshing) {
            refreshing = true;
            if (refreshListener != null) {
                refreshListener.refresh();
            }
        } else if (released == PULL_UP && dy < -PULL_THRESHOLD_PX && canLoadMore) {
            // No loading state is kept, so every qualifying pull up calls loadMore() again. The
            // library shows a footer until finishLoadMore().
            if (refreshListener != null) {
                refreshListener.loadMore();
            }
        }
    }

    private void settle() {
        View content = getContent();
        if (content != null) {
            content.setTranslationY(0f);
        }
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private static boolean canScroll(View content, int direction) {
        return content != null && content.canScrollVertically(direction);
    }
}
