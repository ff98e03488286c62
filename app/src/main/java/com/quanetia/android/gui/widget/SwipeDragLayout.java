/*
 * Lets a row's content view be dragged left over a menu view with ViewDragHelper, clamped between
 * fully closed (left 0) and fully open (left equal to minus the menu width). The children are
 * picked once after inflation, the menu is placed at the right edge on every layout, and mOpen
 * records which end the content last reached. Touches go through the drag helper while swiping is
 * enabled, and short touches become taps that open, close or report a click. Listeners hear of
 * start, movement, arrival, cancel and click.
 */
package com.quanetia.android.gui.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list row that slides left to uncover a menu behind it. The first child is the menu (laid at
 * the right edge), the last child is the row's content that slides over it.
 */
public class SwipeDragLayout extends FrameLayout {

    public interface SwipeListener {
        void onStartOpen(SwipeDragLayout layout);

        void onOpened(SwipeDragLayout layout);

        void onStartClose(SwipeDragLayout layout);

        void onClosed(SwipeDragLayout layout);

        void onUpdate(SwipeDragLayout layout, float offset);

        void onCancel(SwipeDragLayout layout);

        void onClick(SwipeDragLayout layout);
    }

    private final List<SwipeListener> mListeners = new ArrayList<>();
    private final ViewDragHelper mDragHelper;
    private View mMenuView;
    private View mContentView;
    private boolean mOpen;
    private boolean mSwipeEnabled = true;
    private boolean mClickToClose;
    private boolean mClickToOpen;
    private float mDownX;
    private float mDownY;

    public SwipeDragLayout(Context context) {
        this(context, null);
    }

    public SwipeDragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeDragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the content child can be grabbed, and only while swiping is enabled, so
                // touches on the menu are not dragged.
                return mSwipeEnabled && child == mContentView;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the content between minus the menu width and 0. With a 200 px menu, a drag
                // to -250 stops at -200 and a drag to 30 stops at 0.
                return Math.max(-menuWidth(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return menuWidth();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // The offset runs from 0 when closed to 1 when open; left -50 with a 200 px menu
                // gives 0.25. A zero-width menu reports 0 instead of dividing by zero.
                float offset = menuWidth() == 0 ? 0 : -left / (float) menuWidth();
                for (SwipeListener listener : mListeners) {
                    listener.onUpdate(SwipeDragLayout.this, offset);
                }
                // mOpen flips only when the content reaches an exact end, so listeners hear
                // onOpened or onClosed once per arrival. A zero-width menu never counts as open.
                if (left == 0 && mOpen) {
                    mOpen = false;
                    for (SwipeListener listener : mListeners) {
                        listener.onClosed(SwipeDragLayout.this);
                    }
                } else if (left == -menuWidth() && !mOpen && menuWidth() > 0) {
                    mOpen = true;
                    for (SwipeListener listener : mListeners) {
                        listener.onOpened(SwipeDragLayout.this);
                    }
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Any leftward fling opens and any rightward fling closes. With no velocity, the
                // row opens once more than half the menu is uncovered: with a 200 px menu, a
                // release at left -120 opens and one at -90 closes.
                boolean open = xvel < 0 || (xvel == 0 && -releasedChild.getLeft() > menuWidth() / 2);
                if (open) {
                    smoothOpen(true);
                } else {
                    smoothClose(true);
                }
            }
        });
    }

    private int menuWidth() {
        return mMenuView == null ? 0 : mMenuView.getWidth();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // Children are chosen only after inflation from XML. With a single child, menu and
            // content are the same view and onLayout does not move it as a menu.
            mMenuView = getChildAt(0);
            mContentView = getChildAt(getChildCount() - 1);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mMenuView != null && mMenuView != mContentView) {
            int width = getWidth();
            // FrameLayout puts every child at its left edge, so the menu is moved to the right
            // edge here, keeping its vertical position.
            mMenuView.layout(width - mMenuView.getMeasuredWidth(), mMenuView.getTop(), width, mMenuView.getBottom());
        }
        if (mContentView != null && mOpen) {
            // Layout puts the content back at its laid-out left, so an open row is shifted again
            // to minus the menu width. For example, left 0 with a 200 px menu moves by -200.
            mContentView.offsetLeftAndRight(-menuWidth() - mContentView.getLeft());
        }
    }

    public void addListener(SwipeListener listener) {
        // The list adapters add their listener on every bind of a recycled row: a row answers to
        // the listener of its latest bind only.
        mListeners.clear();
        mListeners.add(listener);
    }

    public boolean isOpen() {
        return mOpen;
    }

    public boolean isOpenStatus() {
        return mOpen;
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public void setClickToClose(boolean clickToClose) {
        mClickToClose = clickToClose;
    }

    public void setClickToOpen(boolean clickToOpen) {
        mClickToOpen = clickToOpen;
    }

    public void smoothOpen(boolean smooth) {
        if (mContentView == null) {
            return;
        }
        // onStartOpen is sent even if the row is already open or the content already sits at that
        // position.
        for (SwipeListener listener : mListeners) {
            listener.onStartOpen(this);
        }
        moveContentTo(-menuWidth(), smooth);
    }

    public void smoothClose(boolean smooth) {
        if (mContentView == null) {
            return;
        }
        for (SwipeListener listener : mListeners) {
            listener.onStartClose(this);
        }
        moveContentTo(0, smooth);
    }

    private void moveContentTo(int left, boolean smooth) {
        // smoothSlideViewTo returns true when a slide must run. computeScroll then drives it frame
        // by frame, and onViewPositionChanged updates mOpen when it arrives.
        if (smooth && mDragHelper.smoothSlideViewTo(mContentView, left, mContentView.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // Otherwise the content jumps at once, or stays put if it is already there, without
            // any onUpdate. mOpen and onOpened or onClosed change here instead, and only when the
            // state differs.
            mContentView.offsetLeftAndRight(left - mContentView.getLeft());
            boolean open = left != 0;
            if (open != mOpen) {
                mOpen = open;
                for (SwipeListener listener : mListeners) {
                    if (open) {
                        listener.onOpened(this);
                    } else {
                        listener.onClosed(this);
                    }
                }
            }
        }
    }

    @Override
    public void computeScroll() {
        // continueSettling advances the slide by one frame and returns true while it is still
        // moving, so another frame is posted until the slide ends.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            // With swiping off, FrameLayout's default interception applies and the helper sees
            // nothing.
            return super.onInterceptTouchEvent(ev);
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int slop = mDragHelper.getTouchSlop();
                // A touch counts as a tap when it moved less than the touch slop on both axes
                // between down and up. With slop 16, down at (100, 50) and up at (110, 55) is a
                // tap.
                if (Math.abs(event.getX() - mDownX) < slop && Math.abs(event.getY() - mDownY) < slop) {
                    onTap();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                for (SwipeListener listener : mListeners) {
                    listener.onCancel(this);
                }
                break;
            default:
                break;
        }
        // The helper still receives the event after tap handling, so taps and drags are judged
        // from the same stream of events.
        if (mSwipeEnabled) {
            mDragHelper.processTouchEvent(event);
        }
        // Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    private void onTap() {
        // Taps are handled in this order: close an open row if clickToClose is set; else open a
        // closed row if clickToOpen is set and swiping is on; else report onClick.
        if (mOpen && mClickToClose) {
            smoothClose(true);
        } else if (!mOpen && mClickToOpen && mSwipeEnabled) {
            smoothOpen(true);
        } else {
            for (SwipeListener listener : mListeners) {
                listener.onClick(this);
            }
        }
    }
}
