/*
 * Describes one section of a course outline and also serves as a download record. DownloadManager2
 * stores the whole object as JSON, keyed on chapter_id and id, and updates its url, save path,
 * flags, state and progress while the download runs. There are only plain getters and setters,
 * with no logic. Java serialization of this object also serializes the quiz_list elements.
 */
package com.garlavel.changxue.model;

import com.lidroid.xutils.http.HttpHandler;
import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 目录中的节；下载时也记录它的下载信息（地址、保存路径、状态和进度）
 */
public class ChapChildModel implements Serializable {

    /**
     * Fixed at 1. Changing it stops Java deserialization of objects that were serialized with the
     * old value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Used with id as the download table key, and alone as the lookup key in
     * DownloadManager2.getById.
     */
    private String chapter_id;
    private String chapterName;
    private String childIndex;
    private String parent_id;
    private String parentIndex;
    private String parentName;
    private int is_free;
    private int is_visible;
    private boolean has_study;
    private boolean selected;
    private String target_id;
    private String target_type;
    private String creator_id;
    private int archive_count;
    private int video_count;
    private String video_time_length;
    /**
     * This list is serialized with the object, so QuizModel must be Serializable for Java
     * serialization of a section with quizzes to succeed.
     */
    private List<QuizModel> quiz_list;
    /**
     * Second half of the download table key, stored in the video_id column.
     */
    private String id;
    private String userId;
    /**
     * DownloadManager2.getChapterList groups downloads by an exact match on this name.
     */
    private String lec_name;
    private String lec_image;
    /**
     * downloadUrl and fileSavePath are passed to HttpUtils.download whenever a download starts or
     * restarts. fileSavePath is also the file deleted when a download is removed.
     */
    private String downloadUrl;
    private String fileName;
    private String fileSavePath;
    /**
     * Set by addNewDownload and persisted, so a restarted download reuses the same resume and
     * rename choices.
     */
    private boolean autoResume;
    private boolean autoRename;
    /**
     * Bytes received so far and total bytes, written on every loading callback. On success both
     * are set to the saved file's length.
     */
    private long progress;
    private long fileLength;
    /**
     * The name of state. DownloadManager2's constructor compares this string to decide which
     * downloads to restart; null means no download was ever recorded.
     */
    private String downloadState;
    /**
     * Kept in step with downloadState by updateState.
     */
    private HttpHandler.State state;
    /**
     * Transient, so Java serialization leaves it out. It is null until DownloadManager2 starts the
     * download, and stays null for reloaded entries that are not restarted.
     */
    private transient HttpHandler<File> handler;

    public String getChapter_id() {
        return chapter_id;
    }

    public void setChapter_id(String chapter_id) {
        this.chapter_id = chapter_id;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChildIndex() {
        return childIndex;
    }

    public void setChildIndex(String childIndex) {
        this.childIndex = childIndex;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getParentIndex() {
        return parentIndex;
    }

    public void setParentIndex(String parentIndex) {
        this.parentIndex = parentIndex;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public int getIs_free() {
        return is_free;
    }

    public void setIs_free(int is_free) {
        this.is_free = is_free;
    }

    public int getIs_visible() {
        return is_visible;
    }

    public void setIs_visible(int is_visible) {
        this.is_visible = is_visible;
    }

    public boolean isHas_study() {
        return has_study;
    }

    public void setHas_study(boolean has_study) {
        this.has_study = has_study;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public String getTarget_type() {
        return target_type;
    }

    public void setTarget_type(String target_type) {
        this.target_type = target_type;
    }

    public String getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public int getArchive_count() {
        return archive_count;
    }

    public void setArchive_count(int archive_count) {
        this.archive_count = archive_count;
    }

    public int getVideo_count() {
        return video_count;
    }

    public void setVideo_count(int video_count) {
        this.video_count = video_count;
    }

    public String getVideo_time_length() {
        return video_time_length;
    }

    public void setVideo_time_length(String video_time_length) {
        this.video_time_length = video_time_length;
    }

    public List<QuizModel> getQuiz_list() {
        return quiz_list;
    }

    public void setQuiz_list(List<QuizModel> quiz_list) {
        this.quiz_list = quiz_list;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLec_name() {
        return lec_name;
    }

    public void setLec_name(String lec_name) {
        this.lec_name = lec_name;
    }

    public String getLec_image() {
        return lec_image;
    }

    public void setLec_image(String lec_image) {
        this.lec_image = lec_image;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(String downloadState) {
        this.downloadState = downloadState;
    }

    public HttpHandler.State getState() {
        return state;
    }

    public void setState(HttpHandler.State state) {
        this.state = state;
    }

    /**
     * Null means there is no live transfer; removeDownlaodDB and stopAllDownload check for this.
     */
    public HttpHandler<File> getHandler() {
        return handler;
    }

    public void setHandler(HttpHandler<File> handler) {
        this.handler = handler;
    }
}
