// Stand-in for the pull-to-refresh library's SmartRefreshLayout: a view holding its content child
// (the first child not gone, when a screen switches between several).
// Pulling down while the child is at its top calls onRefresh, pulling up while it is at its end
// calls onLoadmore; the child follows the finger during the pull. One refresh or load at a time,
// until finishRefresh / finishLoadmore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Only the one content child is measured, laid out and moved by half the finger, and no header or
 * footer view is drawn, unlike the library, which shows a header or footer during the pull and
 * animates it back. Listeners run synchronously on the finger's lift, and the layout blocks new
 * pulls until the matching finish call.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /** Distance in dp the finger must pull to start a refresh or a load. */
    private static final int PULL_DP = 60;

    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private boolean mRefreshing;
    private boolean mLoading;

    private final int mTouchSlop;
    private final float mPullDistance;
    private float mDownY;
    /** 1 while pulling down, -1 while pulling up, 0 when not dragging. */
    private int mDirection;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = PULL_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        // The success flag is ignored and the busy flag clears at once, whereas the library shows
        // success or failure on its header before closing it.
        mRefreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore(boolean success) {
        // The success flag is ignored here too, unlike the library's footer, which reflects it.
        mLoading = false;
        return this;
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                return getChildAt(i);
            }
        }
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContent();
        if (content == null) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            return;
        }
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getContent();
        if (content != null) {
            content.layout(0, 0, r - l, b - t);
        }
    }

    /** The pull direction a move of dy starts, or 0 when none may start now. */
    private int pullDirection(float dy) {
        View content = getContent();
        if (content == null || mRefreshing || mLoading || Math.abs(dy) <= mTouchSlop) {
            return 0;
        }
        if (dy > 0 && mRefreshListener != null && !content.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < 0 && mLoadmoreListener != null && !content.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDirection == 0) {
                    mDirection = pullDirection(ev.getY() - mDownY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDirection = 0;
                break;
        }
        return mDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDirection == 0) {
                    mDirection = pullDirection(dy);
                }
                if (mDirection != 0) {
                    // the child follows half the finger, never past its resting place
                    float offset = mDirection > 0 ? Math.max(0, dy) : Math.min(0, dy);
                    content.setTranslationY(offset / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDirection != 0) {
                    content.setTranslationY(0);
                    if (mDirection > 0 && dy >= mPullDistance) {
                        mRefreshing = true;
                        mRefreshListener.onRefresh(this);
                    } else if (mDirection < 0 && -dy >= mPullDistance) {
                        mLoading = true;
                        mLoadmoreListener.onLoadmore(this);
                    }
                }
                mDirection = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDirection != 0) {
                    content.setTranslationY(0);
                }
                mDirection = 0;
                return true;
        }
        return true;
    }
}
