/*
 * Holds one topic with the fields a topic list or detail screen reads. These are title, content,
 * counts of replies, views and followers, and the id, name and type of the course or section it
 * belongs to. It also holds its level, state, creator id and names, digest flag, creation time, an
 * origin string and an image path. Values pass through plain getters and setters unchanged, and no
 * field is checked against the codes listed beside it.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID, so the JVM derives one from the class
 * structure. Any field change alters it and makes topics serialized earlier unreadable.
 */
public class TopicModel implements Serializable {
    private String _id;//主题id
    private String title;//主题标题
    private int responses_count;//回复数
    private String target_id;//主题所属章节或课程id
    private String target_name;//主题所属章节或课程的名称
    /**
     * A plain String; the COURSE and SECTION values named beside it are not enforced, so any
     * string, including null, can be stored.
     */
    private String target_type;//COURSE:课程，　SECTION:章节
    /**
     * No range check is made. A topic never given a level reads 0, the same value as a first-level
     * topic.
     */
    private int target_level;//主题层次, 　0：一级主题，　1:二级主题
    private int state;//主题状态
    private String content;//主题内容
    private String creator_id;//主题创建者id
    private String real_name;//主题创建者真实名字
    private int browse_count;//浏览数
    private boolean digest;//该主题是否是精华和置顶主题
    /**
     * Boxed Long that stays null until set; callers that unbox it must check for null first.
     */
    private Long add_time;//创建主题时间

    /**
     * The fields from here down are set and read only through their accessors; this class attaches
     * no rule to their values.
     */
    private String come_from;
    private String login_name;
    private int attention_count;
    private String logic_image;

    public int getAttention_count() {
        return attention_count;
    }

    public void setAttention_count(int attention_count) {
        this.attention_count = attention_count;
    }

    public String getLogic_image() {
        return logic_image;
    }

    public void setLogic_image(String logic_image) {
        this.logic_image = logic_image;
    }

    public int getResponses_count() {
        return responses_count;
    }

    public void setResponses_count(int responses_count) {
        this.responses_count = responses_count;
    }

    public String getTarget_name() {
        return target_name;
    }

    public void setTarget_name(String target_name) {
        this.target_name = target_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTarget_type() {
        return target_type;
    }

    public void setTarget_type(String target_type) {
        this.target_type = target_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public int getBrowse_count() {
        return browse_count;
    }

    public void setBrowse_count(int browse_count) {
        this.browse_count = browse_count;
    }

    public boolean isDigest() {
        return digest;
    }

    public void setDigest(boolean digest) {
        this.digest = digest;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public int getTarget_level() {
        return target_level;
    }

    /**
     * Accepts any int, including values beyond the 0 and 1 listed for the field.
     */
    public void setTarget_level(int target_level) {
        this.target_level = target_level;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getCome_from() {
        return come_from;
    }

    public void setCome_from(String come_from) {
        this.come_from = come_from;
    }

    public Long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(Long add_time) {
        this.add_time = add_time;
    }
}
