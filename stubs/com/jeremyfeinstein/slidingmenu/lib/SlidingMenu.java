/*
 * Stand-in for the sliding side-menu library, which no registry serves: a small working
 * replacement with only the members the app calls, written from its callers. The menu (the
 * "behind" view) lies over the left of the content, as wide as the screen less the behind offset,
 * with a shadow as wide as the shadow width; toggle() shows or hides it, and the content fades by
 * the fade degree while it shows. With TOUCHMODE_FULLSCREEN a swipe to the right anywhere opens
 * the menu and one to the left closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mBehind;
    private View mContent;
    private int mMode = LEFT;
    private int mTouchModeAbove;
    private int mBehindOffset;
    private float mFadeDegree;
    private OnClosedListener mOnClosedListener;
    private float mDownX;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(View.GONE);
        mBehind.setClickable(true);
        addView(mBehind, new LayoutParams(behindWidth(), LayoutParams.MATCH_PARENT, Gravity.LEFT));
    }

    public void setMenu(View menu) {
        mBehind.removeAllViews();
        mBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View content, ViewGroup.LayoutParams params) {
        if (mContent != null) removeView(mContent);
        mContent = content;
        addView(content, 0, params);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        mBehind.setElevation(getResources().getDimensionPixelSize(resId));
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        mBehind.getLayoutParams().width = behindWidth();
        mBehind.requestLayout();
    }

    public void setFadeDegree(float fadeDegree) {
        mFadeDegree = fadeDegree;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return mBehind.getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        boolean show = !isMenuShowing();
        mBehind.setVisibility(show ? View.VISIBLE : View.GONE);
        if (mContent != null) mContent.setAlpha(show ? 1f - mFadeDegree : 1f);
        if (!show && mOnClosedListener != null) mOnClosedListener.onClosed();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mTouchModeAbove == TOUCHMODE_FULLSCREEN && swipe(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) swipe(event);
        return true;
    }

    /** Toggles once a gesture has gone past the touch slop towards the other state. */
    private boolean swipe(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - mDownX;
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && (dx > 0) != isMenuShowing()) {
                toggle();
                return true;
            }
        }
        return false;
    }

    private int behindWidth() {
        return Math.max(0, getResources().getDisplayMetrics().widthPixels - mBehindOffset);
    }
}
