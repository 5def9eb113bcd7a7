/*
 * Backs an expandable chapter list in which each group is a parent chapter and each child row
 * shows a sub-chapter's title, a status text and a state control. getChildView binds each row. It
 * copies the parent's name and index into the child model. It then picks the status from whether
 * the chapter can be studied and, when a download manager exists, from that chapter's download
 * state. A tag chain runs from the state control to the time TextView to the chapter, so both
 * click paths can find the chapter bound to a recycled row. The download manager is fetched only
 * when a user is present, and again in refresh() and onClick.
 */
package com.garlavel.changxue.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.R;
import com.garlavel.changxue.download.DownloadManager2;
import com.garlavel.changxue.download.DownloadService;
import com.garlavel.changxue.model.ChapChildModel;
import com.garlavel.changxue.model.ChapterParentModel;
import com.garlavel.changxue.model.VideoModel;
import com.garlavel.changxue.ui.CatalogStateView;
import com.garlavel.changxue.util.Helper;

import java.util.List;

/**
 * 详情页课程年级章节
 */
public class CatalogAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    private Context mContext;
    public List<ChapterParentModel> parentChapterData;//一年级与二年级等要展示的
    private DownloadManager2 downloadManager = null;
    private Handler handler;
    //用于一开始给listview计算它的高度
    private int height = 0;

    /**
     * superNum and parentNum are only stored and returned here; nothing in this class reads them.
     */
    private int superNum;
    private int parentNum;

    public CatalogAdapter(Context context, List<ChapterParentModel> parentData, Handler handler) {
        this.mContext = context;
        this.parentChapterData = parentData;
        this.handler = handler;
        // With no current user the manager stays null, and getChildView then skips the
        // download-state branch for studiable chapters.
        if (BaseApp.getInstance().getCurrentUser() != null) {
            downloadManager = DownloadService.getDownloadManager(mContext);
        }
        // measure(0, 0) passes an UNSPECIFIED spec for both sides, so the stored height is the
        // child layout's natural height before any real parent lays it out.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_catalog_child, null);
        view.measure(0, 0);
        this.height = view.getMeasuredHeight();
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSuperNum() {
        return superNum;
    }

    public void setSuperNum(int superNum) {
        this.superNum = superNum;
    }

    public int getParentNum() {
        return parentNum;
    }

    public void setParentNum(int parentNum) {
        this.parentNum = parentNum;
    }

    public List<ChapterParentModel> getParentChapterData() {
        return parentChapterData;
    }

    public void setParentChapterData(List<ChapterParentModel> parentChapterData) {
        this.parentChapterData = parentChapterData;
    }

    /**
     * Fetches the manager again only if isLogin() is true, so rows bound after a login can show
     * download state; otherwise any manager already held is kept.
     */
    public void refresh() {
        if (BaseApp.getInstance().isLogin()) {
            downloadManager = DownloadService.getDownloadManager(mContext);
        }
        notifyDataSetChanged();
    }

    public interface XCatalogListener {
        public void updateChecked(boolean isChecked, ChapChildModel childChapter);
    }

    private XCatalogListener xCatalogListener;

    public void setOnXCatalogListener(XCatalogListener listener) {
        xCatalogListener = listener;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return parentChapterData.get(groupPosition).getChildList().get(childPosition);
    }

    /**
     * Ids are plain positions, which matches hasStableIds() returning false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(final int parentPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // The parent's name and index are written into the child model on every bind, so the model
        // carries them into the click handlers and the listener.
        final ChapChildModel childChapter = parentChapterData.get(parentPosition).getChildList().get(childPosition);
        childChapter.setParentName(parentChapterData.get(parentPosition).getChapterName());
        childChapter.setParentIndex(parentChapterData.get(parentPosition).getIndex());
        ChildHolder childHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_catalog_child, null);
            childHolder = new ChildHolder(childChapter);
            // xUtils fills the holder's @ViewInject fields from the inflated row by their view
            // ids.
            ViewUtils.inject(childHolder, convertView);
            final ChildHolder finalChildHolder = childHolder;
            // The listener captures the holder, not childChapter, so after the row is recycled it
            // still reads the current chapter through the tags.
            childHolder.child_catalog_state.setStateCbClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    cb.setChecked(cb.isChecked());
                    // 状态控件的tag是时长TextView,其tag才是章节
                    TextView videoTime = (TextView) finalChildHolder.child_catalog_state.getTag();
                    ChapChildModel chapterChild = (ChapChildModel) videoTime.getTag();
                    // Stores the selection on the model before telling the listener, so the model
                    // and the listener agree on the checked state.
                    chapterChild.setSelected(cb.isChecked());
                    if (xCatalogListener != null) {
                        xCatalogListener.updateChecked(cb.isChecked(), chapterChild);
                    }
                }
            });
            // The same tag chain is set again in the else branch on every rebind; without it both
            // click handlers would act on the chapter first bound to this row.
            convertView.setTag(childHolder);
            childHolder.child_video_time.setTag(childChapter);
            childHolder.child_catalog_state.setTag(childHolder.child_video_time);
            // Clicks on the state view itself go to this adapter's onClick, apart from the
            // checkbox listener above.
            childHolder.child_catalog_state.setOnClickListener(this);
            childHolder.refresh();
        } else {
            childHolder = (ChildHolder) convertView.getTag();
            childHolder.child_video_time.setTag(childChapter);
            childHolder.child_catalog_state.setTag(childHolder.child_video_time);
            childHolder.update(childChapter);
        }
        childHolder.child_title.setText(childChapter.getChapterName());
        // A chapter that is not studiable gets the purchase prompt and state image 0, whether or
        // not a manager exists.
        if (!childChapter.isHas_study()) {
            childHolder.child_video_time.setText("购买后可播放");
            childHolder.child_catalog_state.setStateImg(0);
        } else if (downloadManager != null) {
            // A null download state on the looked-up record means no download has been started for
            // this chapter id; "SUCCESS" means it has finished, and any other value means it is
            // still in progress.
            ChapChildModel c = downloadManager.getById(childChapter.getChapter_id());
            if (c.getDownloadState() == null) {
                childHolder.child_catalog_state.setStateImg(7);
                childHolder.child_video_time.setText("未缓存");
            } else if (c.getDownloadState().equals("SUCCESS")) {
                childHolder.child_catalog_state.setStateImg(3);
                childHolder.child_video_time.setText("已缓存");
            } else {
                childHolder.child_catalog_state.setStateImg(2);
                childHolder.child_video_time.setText("缓存中");
            }
        }
        return convertView;
    }

    /**
     * Holds the injected row views plus the chapter last bound to the row; update() replaces that
     * chapter.
     */
    final class ChildHolder {
        @ViewInject(R.id.catalog_child_title)
        TextView child_title;
        @ViewInject(R.id.catalog_child_total_time_tv)
        TextView child_video_time;
        @ViewInject(R.id.catalog_child_study_state_img)
        ImageView child_study_state;
        @ViewInject(R.id.catalog_child_state)
        CatalogStateView child_catalog_state;
        private ChapChildModel child;
        @SuppressWarnings("unused")
        private List<VideoModel> videoList;

        public ChildHolder(ChapChildModel child) {
            this.child = child;
        }

        public void update(ChapChildModel child) {
            this.child = child;
            refresh();
        }

        public void refresh() {
        }

    }

    public int getChildrenCount(int groupPosition) {
        // Returns 0 when there are no groups; otherwise it returns the size of that group's child
        // list.
        return parentChapterData.size() > 0 ? parentChapterData.get(groupPosition).getChildList().size() : 0;
    }

    public ChapterParentModel getGroup(int groupPosition) {
        return parentChapterData.get(groupPosition);
    }

    public int getGroupCount() {
        return parentChapterData.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentHolder parentHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_catalog_parent, null);
            parentHolder = new ParentHolder();
            parentHolder.parent_num = (TextView) convertView.findViewById(R.id.catalog_parent_num_tv);
            parentHolder.parent_title = (TextView) convertView.findViewById(R.id.catalog_parent_title);
            convertView.setTag(parentHolder);
        } else {
            parentHolder = (ParentHolder) convertView.getTag();
        }
        ChapterParentModel parentChapter = getGroup(groupPosition);
        // The index is a numeric string shown 1-based, so "0" displays as "1"; Integer.parseInt
        // throws NumberFormatException on text that is not a number.
        parentHolder.parent_num.setText((Integer.parseInt(parentChapter.getIndex()) + 1) + "");
        parentHolder.parent_title.setText(parentChapter.getChapterName());
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    final class ParentHolder {
        TextView parent_num;
        TextView parent_title;
    }

    /**
     * Handles only the chapter state view. It reads the chapter through the tag chain and acts
     * only when a user is present and the chapter is studiable.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.catalog_child_state:
                CatalogStateView s = (CatalogStateView) v;
                TextView child_video_time = (TextView) s.getTag();
                // This checks getCurrentUser() rather than isLogin(), matching the constructor; the
                // manager is fetched here because the user may have logged in since.
                if (BaseApp.getInstance().getCurrentUser() != null) {
                    downloadManager = DownloadService.getDownloadManager(mContext);
                    ChapChildModel ccm = (ChapChildModel) child_video_time.getTag();
                    ChapChildModel c = downloadManager.getById(ccm.getChapter_id());
                    if (ccm.isHas_study()) {
                        // 查看该课程是否已经发起下载,没有则发起下载,否则提示
                        if (c.getDownloadState() == null) {// 说明未发起缓存.则发起缓存
                            // Posts message code 1 with the clicked view as obj, leaving the start
                            // of the download to the handler's owner; finished or running
                            // downloads only show a toast.
                            handler.obtainMessage(1, v).sendToTarget();// 发送消息交给handler来做处理
                        } else if (c.getDownloadState().equals("SUCCESS")) {
                            Helper.showToast(mContext, "已经完成");
                        } else {
                            Helper.showToast(mContext, "正在下载");
                        }
                    }
                }
                break;
        }
    }

}
