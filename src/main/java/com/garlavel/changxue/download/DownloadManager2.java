/*
 * Keeps one in-memory list of chapter video downloads mirrored into a SQLite table, one row per
 * chapter_id and id pair, with the model stored as JSON. The constructor reloads that table and
 * restarts each entry that has a non-null saved state other than SUCCESS and CANCELLED.
 * addNewDownload starts new downloads. Each download runs through an xUtils HttpHandler whose
 * ManagerCallBack first writes the new state and progress through updateState, then forwards the
 * event to an optional UI callback, so the stored row follows each transition. The list and its
 * models are shared with callers, who see state and progress change in place.
 */
package com.garlavel.changxue.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.garlavel.changxue.model.ChapChildModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 章节视频的下载管理：每个下载是一个ChapChildModel，下载状态和进度存在SQLite中，
 * 应用重启后仍在；重启前未完成的下载重新开始并续传
 */
public class DownloadManager2 {

    private final Context mContext;
    private final DownloadDb db;
    /**
     * This list is what every query method reads. Its entries are the same objects the callbacks
     * update, so a model handed to a caller keeps changing while its download runs.
     */
    private final List<ChapChildModel> downloadInfoList = new ArrayList<ChapChildModel>();

    DownloadManager2(Context appContext) {
        mContext = appContext;
        db = new DownloadDb(appContext);
        // The list is filled before the restart loop because start reads each entry's saved url,
        // save path and resume and rename flags.
        downloadInfoList.addAll(db.loadAll());
        for (ChapChildModel info : downloadInfoList) {
            String state = info.getDownloadState();
            // Any other saved state, including FAILURE, is restarted with no UI callback. Entries
            // with a null, finished or cancelled state stay idle and get no handler.
            if (state != null && !state.equals(HttpHandler.State.SUCCESS.name())
                    && !state.equals(HttpHandler.State.CANCELLED.name())) {
                start(info, null);
            }
        }
    }

    /**
     * DownloadService calls this to check whether the cached manager was built with the current
     * application context.
     */
    Context getContext() {
        return mContext;
    }

    /**
     * 开始下载一个章节视频，info中需有downloadUrl和fileSavePath
     */
    public void addNewDownload(ChapChildModel info, boolean autoResume, boolean autoRename,
                               RequestCallBack<File> callback) throws DbException {
        // The flags are stored on the model, so they are persisted and reused if the download is
        // restarted on a later launch. No duplicate check is made: adding a chapter already in the
        // list appends a second entry, while the table keeps one row per chapter_id and id pair.
        info.setAutoResume(autoResume);
        info.setAutoRename(autoRename);
        downloadInfoList.add(info);
        start(info, callback);
    }

    private void start(ChapChildModel info, RequestCallBack<File> callback) {
        // A new HttpUtils is made for each download. The ManagerCallBack wrapper makes sure state
        // is saved even when the caller passes no callback.
        HttpHandler<File> handler = new HttpUtils().download(info.getDownloadUrl(), info.getFileSavePath(),
                info.isAutoResume(), info.isAutoRename(), new ManagerCallBack(info, callback));
        info.setHandler(handler);
        // Saving WAITING here creates or replaces the table row before any network callback
        // arrives. A download that never reaches onStart is therefore still restarted on the next
        // launch.
        updateState(info, HttpHandler.State.WAITING);
    }

    /**
     * 章节的下载信息；从未下载过的章节返回一个downloadState为null的空对象
     */
    public ChapChildModel getById(String chapterId) {
        // Only chapter_id is compared, and the first match in list order wins, even though the
        // table key also includes the video id.
        for (ChapChildModel info : downloadInfoList) {
            if (info.getChapter_id().equals(chapterId)) {
                return info;
            }
        }
        // The empty model is not added to the list, so changes made to it are not tracked or
        // saved.
        return new ChapChildModel();
    }

    /**
     * 一门课程（按课程名）下载的章节
     */
    public List<ChapChildModel> getChapterList(String lecName) {
        List<ChapChildModel> list = new ArrayList<ChapChildModel>();
        for (ChapChildModel info : downloadInfoList) {
            // A null lecName matches nothing and yields an empty list.
            if (lecName != null && lecName.equals(info.getLec_name())) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * 全部下载
     */
    public List<ChapChildModel> getDownloadInfoList() {
        // The list itself is copied, so callers can iterate while downloads are added or removed,
        // but the models inside are shared.
        return new ArrayList<ChapChildModel>(downloadInfoList);
    }

    /**
     * 删除一个下载：停止它，删除文件和记录
     */
    public void removeDownlaodDB(ChapChildModel info) throws DbException {
        // The handler is null for entries loaded at startup that were not restarted. Otherwise the
        // transfer is cancelled before its file is deleted.
        if (info.getHandler() != null) {
            info.getHandler().cancel();
        }
        new File(info.getFileSavePath()).delete();
        downloadInfoList.remove(info);
        db.delete(info);
    }

    /**
     * 停止全部正在进行的下载
     */
    public void stopAllDownload() throws DbException {
        for (ChapChildModel info : downloadInfoList) {
            HttpHandler<File> handler = info.getHandler();
            // Only handlers still in progress are cancelled. Each is saved as CANCELLED, which the
            // constructor skips, so these downloads are not restarted on the next launch.
            if (handler != null && handler.getState() != HttpHandler.State.SUCCESS
                    && handler.getState() != HttpHandler.State.FAILURE) {
                handler.cancel();
                updateState(info, HttpHandler.State.CANCELLED);
            }
        }
    }

    /**
     * Both the enum and its name are kept because the constructor compares the name after reload.
     * Every call rewrites the whole JSON row, including once per onLoading progress report.
     */
    private void updateState(ChapChildModel info, HttpHandler.State state) {
        info.setState(state);
        info.setDownloadState(state.name());
        db.save(info);
    }

    /**
     * 记录下载的状态和进度，再转给界面的回调
     */
    public class ManagerCallBack extends RequestCallBack<File> {

        /**
         * The model this callback updates. Each event below saves it through updateState before
         * the UI callback runs, so a UI reading the model sees the stored values.
         */
        private final ChapChildModel downloadInfo;
        /**
         * This is null for downloads restarted by the constructor, which is why each forward is
         * guarded.
         */
        private RequestCallBack<File> baseCallBack;

        private ManagerCallBack(ChapChildModel downloadInfo, RequestCallBack<File> baseCallBack) {
            this.downloadInfo = downloadInfo;
            this.baseCallBack = baseCallBack;
        }

        public RequestCallBack<File> getBaseCallBack() {
            return baseCallBack;
        }

        public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
        }

        @Override
        public Object getUserTag() {
            // Tags pass through to the UI callback. With no UI callback, a tag set here is dropped
            // and the tag reads as null.
            return baseCallBack == null ? null : baseCallBack.getUserTag();
        }

        @Override
        public void setUserTag(Object userTag) {
            if (baseCallBack != null) {
                baseCallBack.setUserTag(userTag);
            }
        }

        @Override
        public void onStart() {
            updateState(downloadInfo, HttpHandler.State.STARTED);
            if (baseCallBack != null) {
                baseCallBack.onStart();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // total and current are taken as reported. For example, 2048 of 10240 bytes gives 20
            // percent when a view divides progress by fileLength.
            downloadInfo.setFileLength(total);
            downloadInfo.setProgress(current);
            updateState(downloadInfo, HttpHandler.State.LOADING);
            if (baseCallBack != null) {
                baseCallBack.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // Both values come from the finished file's length, so progress equals fileLength and
            // any progress ratio reads 100 percent.
            downloadInfo.setFileLength(responseInfo.result.length());
            downloadInfo.setProgress(responseInfo.result.length());
            updateState(downloadInfo, HttpHandler.State.SUCCESS);
            if (baseCallBack != null) {
                baseCallBack.onSuccess(responseInfo);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            updateState(downloadInfo, HttpHandler.State.FAILURE);
            if (baseCallBack != null) {
                baseCallBack.onFailure(error, msg);
            }
        }

        @Override
        public void onCancelled() {
            updateState(downloadInfo, HttpHandler.State.CANCELLED);
            if (baseCallBack != null) {
                baseCallBack.onCancelled();
            }
        }
    }

    /**
     * 下载记录表：每个章节视频一行，下载信息以JSON保存
     */
    private static class DownloadDb extends SQLiteOpenHelper {

        private static final String TABLE = "chapter_download";

        DownloadDb(Context context) {
            super(context, "download.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The composite key lets save replace a download's row in place. Only the info column
            // is read back; the key columns serve for matching.
            db.execSQL("CREATE TABLE " + TABLE + " (chapter_id TEXT, video_id TEXT, info TEXT, PRIMARY KEY (chapter_id, video_id))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        List<ChapChildModel> loadAll() {
            List<ChapChildModel> list = new ArrayList<ChapChildModel>();
            // Rows are ordered by rowid. A REPLACE deletes and reinserts the row, so this is the
            // order of each download's latest save, not the order in which downloads were added.
            Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"info"}, null, null, null, null, "rowid");
            try {
                while (cursor.moveToNext()) {
                    // fastjson rebuilds the model from its JSON. A handler is attached later, and
                    // only if start runs for this entry.
                    list.add(JSON.parseObject(cursor.getString(0), ChapChildModel.class));
                }
            } finally {
                cursor.close();
            }
            return list;
        }

        void save(ChapChildModel info) {
            ContentValues values = new ContentValues();
            values.put("chapter_id", info.getChapter_id());
            values.put("video_id", info.getId());
            values.put("info", JSON.toJSONString(info));
            // CONFLICT_REPLACE makes this an insert-or-update keyed on chapter_id and id.
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        void delete(ChapChildModel info) throws DbException {
            try {
                // The row is deleted by the same two keys that save wrote. SQLException is
                // rethrown as DbException to match what the callers declare.
                getWritableDatabase().delete(TABLE, "chapter_id = ? AND video_id = ?",
                        new String[]{info.getChapter_id(), info.getId()});
            } catch (SQLException e) {
                throw new DbException(e);
            }
        }
    }
}
