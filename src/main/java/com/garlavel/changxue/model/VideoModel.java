/*
 * Serializable record of the video being played, along with the ids and timings needed to report
 * study time for it. Each field has a plain getter and setter, so values are stored as given.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;

/**
 * 正在播放的视频，以及上报学习时间所需的信息；时间单位为毫秒
 */
public class VideoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String videoUrl;
    private String video_id;
    private String resource_id;
    /**
     * An int here, while CourseModel keeps the same kind of code as a String, so copying between
     * them needs a parse.
     */
    private int resource_type;
    private String chapter_id;
    private String chapter_parent_id;
    private String org_id;
    private String site_id;
    private String user_id;
    /**
     * Milliseconds: a value of 90000 means 1.5 minutes.
     */
    private long play_time;
    /**
     * Milliseconds as well, so it can be compared directly with play_time.
     */
    private long watch_time;
    /**
     * Kept as text, not as a millisecond count, so it is not in the same form as play_time or
     * watch_time.
     */
    private String curTime;
    private String fileSavePath;
    /**
     * False by default, so it stays false until a setter changes it.
     */
    private boolean webView;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getResource_id() {
        return resource_id;
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    public int getResource_type() {
        return resource_type;
    }

    public void setResource_type(int resource_type) {
        this.resource_type = resource_type;
    }

    public String getChapter_id() {
        return chapter_id;
    }

    public void setChapter_id(String chapter_id) {
        this.chapter_id = chapter_id;
    }

    public String getChapter_parent_id() {
        return chapter_parent_id;
    }

    public void setChapter_parent_id(String chapter_parent_id) {
        this.chapter_parent_id = chapter_parent_id;
    }

    public String getOrg_id() {
        return org_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    public String getSite_id() {
        return site_id;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public long getPlay_time() {
        return play_time;
    }

    public void setPlay_time(long play_time) {
        this.play_time = play_time;
    }

    public long getWatch_time() {
        return watch_time;
    }

    public void setWatch_time(long watch_time) {
        this.watch_time = watch_time;
    }

    public String getCurTime() {
        return curTime;
    }

    public void setCurTime(String curTime) {
        this.curTime = curTime;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public boolean isWebView() {
        return webView;
    }

    public void setWebView(boolean webView) {
        this.webView = webView;
    }
}
