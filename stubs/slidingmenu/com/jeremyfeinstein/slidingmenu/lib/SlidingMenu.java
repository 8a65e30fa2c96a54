package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Small working replacement of the SlidingMenu library, for running the app under Robolectric: a
 * layout holding the menu (behind) and the content (above). Showing the menu moves the content
 * aside, to the right in mode LEFT and to the left in mode RIGHT, so that the behind offset of it
 * stays visible; there is no sliding animation. In TOUCHMODE_MARGIN a swipe from the menu's edge
 * of the screen opens the menu, in TOUCHMODE_NONE it does not; while the menu is shown, a tap on
 * the visible part of the content closes it. The listeners fire when the menu opens or closes.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_NONE = 2;

    /** Width of the screen edge a swipe must start in, in dp. */
    private static final int MARGIN_DP = 48;

    private final FrameLayout mMenu;
    private final FrameLayout mContent;
    private final int mMarginWidth;
    private final int mTouchSlop;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private boolean mMenuShowing;
    private float mDownX;
    private OnOpenedListener mOpenedListener;
    private OnClosedListener mClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        mMenu = new FrameLayout(context);
        mContent = new FrameLayout(context);
        mMenu.setVisibility(GONE);
        addView(mMenu, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mContent, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mMarginWidth = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContent(View view) {
        mContent.removeAllViews();
        mContent.addView(view);
    }

    public void setMenu(View view) {
        mMenu.removeAllViews();
        mMenu.addView(view);
    }

    public void setMode(int mode) {
        mMode = mode;
        applyState();
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    /** The width of the content, in pixels, that stays visible while the menu is shown. */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        applyState();
    }

    /** The menu does not slide here, so there is nothing to fade. */
    public void setFadeDegree(float degree) {
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        if (!mMenuShowing) {
            mMenuShowing = true;
            applyState();
            if (mOpenedListener != null) {
                mOpenedListener.onOpened();
            }
        }
    }

    public void showContent() {
        if (mMenuShowing) {
            mMenuShowing = false;
            applyState();
            if (mClosedListener != null) {
                mClosedListener.onClosed();
            }
        }
    }

    private void applyState() {
        LayoutParams lp = (LayoutParams) mMenu.getLayoutParams();
        lp.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
        lp.rightMargin = mMode == LEFT ? mBehindOffset : 0;
        mMenu.setLayoutParams(lp);
        mMenu.setVisibility(mMenuShowing ? VISIBLE : GONE);
        float shift = mMenuShowing ? getWidth() - mBehindOffset : 0;
        mContent.setTranslationX(mMode == LEFT ? shift : -shift);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyState();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            return mMenuShowing && onVisibleContent(mDownX);
        }
        return swipeOpens(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mMenuShowing
                && onVisibleContent(mDownX)) {
            showContent();
        } else {
            swipeOpens(ev);
        }
        return true;
    }

    /** Opens the menu, and answers true, when ev continues a swipe from the menu's edge. */
    private boolean swipeOpens(MotionEvent ev) {
        if (mMenuShowing || mTouchModeAbove != TOUCHMODE_MARGIN
                || ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        boolean fromEdge = mMode == LEFT ? mDownX <= mMarginWidth : mDownX >= getWidth() - mMarginWidth;
        float distance = mMode == LEFT ? ev.getX() - mDownX : mDownX - ev.getX();
        if (fromEdge && distance > mTouchSlop) {
            showMenu();
            return true;
        }
        return false;
    }

    private boolean onVisibleContent(float x) {
        return mMode == LEFT ? x >= getWidth() - mBehindOffset : x <= mBehindOffset;
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }
}
