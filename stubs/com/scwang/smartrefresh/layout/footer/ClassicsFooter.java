/*
 * Stand-in written for this project from its callers: the load-more footer of SmartRefreshLayout,
 * an arrow, a spinning progress image and a title that follow the load state.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

/**
 * Shows an arrow and a title while the footer is pulled, a spinning progress image while loading,
 * and the finished text once onFinish is called. While no-more-data is set, it shows a fixed title
 * and ignores state changes.
 */
public class ClassicsFooter extends InternalAbstract implements RefreshFooter {

    public static String REFRESH_FOOTER_PULLUP = "上拉加载更多";
    public static String REFRESH_FOOTER_RELEASE = "释放立即加载";
    public static String REFRESH_FOOTER_LOADING = "正在加载...";
    public static String REFRESH_FOOTER_FINISH = "加载完成";
    public static String REFRESH_FOOTER_FAILED = "加载失败";
    public static String REFRESH_FOOTER_ALLLOADED = "没有更多数据了";

    protected TextView mTitleText;
    protected ImageView mArrowView;
    protected ImageView mProgressView;
    protected int mFinishDuration = 500;
    protected boolean mNoMoreData;
    private final Animation spin;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicsFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout center = new LinearLayout(context);
        center.setOrientation(LinearLayout.HORIZONTAL);
        center.setGravity(Gravity.CENTER_VERTICAL);
        int size = dp(20);
        // In this stub the arrow and progress images stay empty until setArrowResource or
        // setProgressResource gives them an image. The library's footer draws its own arrow and
        // progress images by default.
        mArrowView = new ImageView(context);
        mProgressView = new ImageView(context);
        mProgressView.setVisibility(GONE);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(size, size);
        arrowParams.rightMargin = dp(20);
        center.addView(mArrowView, arrowParams);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(size, size);
        progressParams.rightMargin = dp(20);
        center.addView(mProgressView, progressParams);
        mTitleText = new TextView(context);
        mTitleText.setTextColor(Color.GRAY);
        mTitleText.setTextSize(16);
        mTitleText.setText(REFRESH_FOOTER_PULLUP);
        center.addView(mTitleText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(center, params);
        spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(800);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public ClassicsFooter setTextSizeTitle(float sp) {
        mTitleText.setTextSize(sp);
        return this;
    }

    public ClassicsFooter setDrawableMarginRight(float dp) {
        ((LinearLayout.LayoutParams) mArrowView.getLayoutParams()).rightMargin = dp(dp);
        ((LinearLayout.LayoutParams) mProgressView.getLayoutParams()).rightMargin = dp(dp);
        mArrowView.requestLayout();
        return this;
    }

    public ClassicsFooter setDrawableSize(float dp) {
        int size = dp(dp);
        for (View view : new View[]{mArrowView, mProgressView}) {
            view.getLayoutParams().width = size;
            view.getLayoutParams().height = size;
            view.requestLayout();
        }
        return this;
    }

    public ClassicsFooter setFinishDuration(int delay) {
        mFinishDuration = delay;
        return this;
    }

    public ClassicsFooter setArrowResource(int resId) {
        mArrowView.setImageResource(resId);
        return this;
    }

    public ClassicsFooter setProgressResource(int resId) {
        mProgressView.setImageResource(resId);
        return this;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        if (mNoMoreData != noMoreData) {
            mNoMoreData = noMoreData;
            stopProgress();
            if (noMoreData) {
                mTitleText.setText(REFRESH_FOOTER_ALLLOADED);
                mArrowView.setVisibility(GONE);
            } else {
                mTitleText.setText(REFRESH_FOOTER_PULLUP);
                mArrowView.setVisibility(VISIBLE);
            }
        }
        return true;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        if (mNoMoreData) {
            return;
        }
        switch (newState) {
            case None:
            case PullUpToLoad:
                mArrowView.setVisibility(VISIBLE);
                mArrowView.animate().rotation(0);
                mTitleText.setText(REFRESH_FOOTER_PULLUP);
                break;
            case ReleaseToLoad:
                mArrowView.animate().rotation(180);
                mTitleText.setText(REFRESH_FOOTER_RELEASE);
                break;
            case LoadReleased:
            case Loading:
                mArrowView.setVisibility(GONE);
                mProgressView.setVisibility(VISIBLE);
                mProgressView.startAnimation(spin);
                mTitleText.setText(REFRESH_FOOTER_LOADING);
                break;
            default:
                break;
        }
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        stopProgress();
        if (!mNoMoreData) {
            mTitleText.setText(success ? REFRESH_FOOTER_FINISH : REFRESH_FOOTER_FAILED);
        }
        return mFinishDuration;
    }

    private void stopProgress() {
        mProgressView.clearAnimation();
        mProgressView.setVisibility(GONE);
    }
}
