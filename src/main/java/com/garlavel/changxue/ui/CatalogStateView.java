/*
 * Shows the status mark at the end of a catalog row as either an icon or a checkbox, both inflated
 * from one layout into this RelativeLayout. setStateImg maps an int state constant to an icon
 * drawable or hides the icon. setImageResource and setCatalogChecked switch which of the two child
 * views is visible before setting the icon or the check. Callers decide the state; the view keeps
 * nothing beyond its two child views.
 */
package com.garlavel.changxue.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlavel.changxue.R;

/**
 * 目录details view，包括锁，播放图标，选修框等
 */

public class CatalogStateView extends RelativeLayout implements View.OnClickListener {
    /**
     * State codes for setStateImg. UNKNOW, CHECKED and UNCHECKED have no branch there, so passing
     * them leaves the icon as it was.
     */
    public static int STATE_UNKNOW = -1;//图标null
    public static int STATE_UNELECTIVE = 0;//未选修
    public static int STATE_ELECTIVE = 1;//采用资源自带状态不显示
    public static int STATE_DOWNLOADING = 2;//下载中
    public static int STATE_DOWNLOADED = 3;//已下载
    public static int STATE_CHECKED = 4;//选中
    public static int STATE_UNCHECKED = 5;//未选中
    public static int STATE_PLAY = 6;//带播放图标
    public static int STATE_DOWNLOAD_WAIT = 7;//等待下载

    private Context mContext;
    private CheckBox catalogStateCb;
    private ImageView catalogStateImg;

    public CatalogStateView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor stores the context and inflates the children that every setter below
     * uses. It is the constructor Android calls when the view is declared in an XML layout.
     */
    public CatalogStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public CatalogStateView(Context context) {
        super(context);
    }

    private void initView() {
        // Passing this with true attaches the layout's children inside this RelativeLayout, which
        // is why findViewById on this view finds them next.
        LayoutInflater.from(mContext).inflate(
                R.layout.ui_catalog_state_view, this, true);
        catalogStateImg = (ImageView) findViewById(R.id.catalog_state_img);
        catalogStateCb = (CheckBox) findViewById(R.id.catalog_check_box);
    }

    /**
     * 根据状态设置图标
     */
    public void setStateImg(int state) {
        // Only the drawable or visibility changes here; the icon is never made visible again.
        // After STATE_ELECTIVE hides it, a later state such as STATE_PLAY sets a drawable that
        // stays unseen until setStateImgEabled(true) is called.
        if (state == STATE_UNELECTIVE) {
            catalogStateImg.setImageResource(R.drawable.catalog_lock);
        } else if (state == STATE_ELECTIVE) {
            catalogStateImg.setVisibility(View.GONE);
        } else if (state == STATE_DOWNLOADING) {
            catalogStateImg.setImageResource(R.drawable.catalog_downloading);
        } else if (state == STATE_DOWNLOAD_WAIT) {
            catalogStateImg.setImageResource(R.drawable.catalog_download_wait);
        } else if (state == STATE_DOWNLOADED) {
            catalogStateImg.setImageResource(R.drawable.catalog_downloaded);
        } else if (state == STATE_PLAY) {
            catalogStateImg.setImageResource(R.drawable.ic_video_play);
        }
    }

    /**
     * 设置图标按钮是否可见，true为可见
     */
    public void setStateImgEabled(boolean bool) {
        if (bool) {
            catalogStateImg.setVisibility(View.VISIBLE);
        } else {
            catalogStateImg.setVisibility(View.GONE);
        }
    }

    /**
     * 设置checkbox是否可见，true为可见
     */
    public void setStateCbEabled(boolean bool) {
        if (bool) {
            catalogStateCb.setVisibility(View.VISIBLE);
        } else {
            catalogStateCb.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏checkbox，显示图片
     */
    public void setImageResource(int resid) {
        // Hides the checkbox before showing the icon so only one of the two children is visible at
        // a time; setCatalogChecked does the reverse.
        setStateCbEabled(false);
        setStateImgEabled(true);
        catalogStateImg.setImageResource(resid);
    }

    /**
     * 隐藏图标，显示checkbox图片
     */
    public void setCatalogChecked(boolean check) {
        setStateImgEabled(false);
        setStateCbEabled(true);
        catalogStateCb.setChecked(check);
    }

    /**
     * 监听checkbox点击
     */
    public void setStateCbClickListener(OnClickListener listener) {
        // The listener goes on the checkbox itself, not on this view; this class's own onClick
        // below does nothing.
        catalogStateCb.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {

    }
}
