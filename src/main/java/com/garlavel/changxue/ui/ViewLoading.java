/*
 * Switches one overlay between loading, failure, empty and hidden states. Each public method first
 * calls hideAll, which sets every child to GONE, and then makes visible only the views its state
 * needs, so states never overlap and the order of calls between them doesn't matter. initView
 * inflates the layout and ends hidden, so a new instance shows nothing until a show method is
 * called.
 */
package com.garlavel.changxue.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavel.changxue.R;

public class ViewLoading extends FrameLayout {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 加载提示
     */
    private TextView loading_msg_tv;

    /**
     * 无数据提示
     */
    private TextView loading_empty_tv;

    /**
     * 失败提示
     */
    private TextView loading_failure_tv;

    /**
     * 进度条
     */
    private ProgressBar progressBar;

    /**
     * 父控件
     */
    private RelativeLayout view_loading_ly;


    public ViewLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        initView();
    }

    public ViewLoading(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        initView();
    }

    public ViewLoading(Context context) {
        super(context);

        mContext = context;
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Inflates into this FrameLayout itself; the findViewById lookups below depend on that.
        LayoutInflater.from(mContext).inflate(R.layout.ui_view_loading, this, true);
        loading_msg_tv = (TextView) findViewById(R.id.ui_view_loading_msg_tv);
        loading_empty_tv = (TextView) findViewById(R.id.ui_view_loading_empty_tv);
        loading_failure_tv = (TextView) findViewById(R.id.ui_view_loading_failure_tv);
        progressBar = (ProgressBar) findViewById(R.id.ui_view_loading_progressBar);
        view_loading_ly = (RelativeLayout) findViewById(R.id.ui_view_loading_ly);

        //默认都隐藏
        hideAll();
    }

    /**
     * 显示加载中
     */
    public void showLoading() {
        // Loading needs the parent layout plus both the progress bar and the message visible.
        hideAll();
        setViewLayoutEnabled(true);
        setProgressBarEnabled(true);
        setLoadingMsgEnabled(true);
    }

    /**
     * 隐藏加载中
     */
    public void hideLoading() {
        hideAll();
    }

    /**
     * 显示失败
     */
    public void showFailure() {
        // Failure shows the parent layout with only the failure text; the progress bar stays gone.
        hideAll();
        setViewLayoutEnabled(true);
        setFailureEnabled(true);
    }

    /**
     * 显示无结果
     */
    public void showNoResult(String text) {
        hideAll();
        // Only the empty text is turned on; the parent layout stays as hideAll left it, unlike in
        // showLoading and showFailure.
        setEmptyEnabled(true);
        loading_empty_tv.setText(text);
        // Background and padding (raw pixels) are applied on each call and never reset, so a later
        // showEmpty keeps this styling and the last text set here.
        loading_empty_tv.setBackgroundResource(R.drawable.round_corner_bk);
        loading_empty_tv.setPadding(80, 30, 80, 30);
    }


    /**
     * 显示空数据
     */
    public void showEmpty() {
        hideAll();
        setEmptyEnabled(true);
    }

    /**
     * 隐藏所有控件
     */
    private void hideAll() {
        // GONE rather than INVISIBLE, so hidden parts take no layout space.
        setViewLayoutEnabled(false);
        setProgressBarEnabled(false);
        setLoadingMsgEnabled(false);
        setFailureEnabled(false);
        setEmptyEnabled(false);
    }

    /**
     * 是否显示父控件
     */
    private void setViewLayoutEnabled(boolean enabled) {
        if (enabled) {
            view_loading_ly.setVisibility(VISIBLE);
        } else {
            view_loading_ly.setVisibility(GONE);
        }
    }


    /**
     * 是否显示进度条
     */
    private void setProgressBarEnabled(boolean enabled) {
        if (enabled) {
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * 是否显示加载提示
     */
    private void setLoadingMsgEnabled(boolean enabled) {
        if (enabled) {
            loading_msg_tv.setVisibility(VISIBLE);
        } else {
            loading_msg_tv.setVisibility(GONE);
        }
    }

    /**
     * 是否显示失败文本
     */
    private void setFailureEnabled(boolean enabled) {
        if (enabled) {
            loading_failure_tv.setVisibility(VISIBLE);
        } else {
            loading_failure_tv.setVisibility(GONE);
        }
    }

    /**
     * 是否显示空文本
     */
    private void setEmptyEnabled(boolean enabled) {
        if (enabled) {
            loading_empty_tv.setVisibility(VISIBLE);
        } else {
            loading_empty_tv.setVisibility(GONE);
        }
    }

}
