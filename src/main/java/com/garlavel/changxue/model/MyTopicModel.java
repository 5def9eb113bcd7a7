/*
 * Holds one discussion topic as listed for a user. It carries counts of followers, replies and
 * views, owner and creator ids, and the id, name and type of the object the topic belongs to. It
 * also has content, a state code, a digest flag, creation time, author names, an image path and a
 * course name. Every field is private and passes unchanged through its getter and setter; nothing
 * is derived, checked or shared between instances.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;

/**
 * Implements Serializable without declaring serialVersionUID, so the JVM computes one from the
 * class structure. Adding, removing or retyping a field changes that id, and instances serialized
 * before the change can no longer be read.
 */
public class MyTopicModel implements Serializable {
    private int attention_count;//关注人数
    private int responses_count;//回复量
    private String owner_id;// 用户id
    private String target_id;//目标对象id，　比如课程id
    private String target_name;//目标对象名字
    /**
     * A free-form String; nothing here limits it to particular type names.
     */
    private String target_type;// 目标对象类型
    private String content;//内容
    /**
     * A raw int with no constants defined here; an unset state reads as 0.
     */
    private int state;// 状态
    private String _id;//主题id
    private String creator_id;// 主题创建者id
    private String title;//主题标题
    /**
     * Primitive boolean, so a topic never given this value reads as false, not missing.
     */
    private boolean digest;//该主题是否是精华和置顶主题
    private int browse_count;//浏览数
    /**
     * Boxed Long, unlike the int counters that default to 0. It stays null until set, and unboxing
     * a null value throws NullPointerException.
     */
    private Long add_time;//创建主题时间
    private String real_name;//作者真实姓名
    private String logic_image;//课程图片路径
    private String login_name;//用户名
    private String resource_name;//课程名

    public int getAttention_count() {
        return attention_count;
    }

    public void setAttention_count(int attention_count) {
        this.attention_count = attention_count;
    }

    public int getResponses_count() {
        return responses_count;
    }

    public void setResponses_count(int responses_count) {
        this.responses_count = responses_count;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTarget_name() {
        return target_name;
    }

    public void setTarget_name(String target_name) {
        this.target_name = target_name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Uses the is-prefix for the boolean, so bean-style tools see a property named digest.
     */
    public boolean isDigest() {
        return digest;
    }

    public void setDigest(boolean digest) {
        this.digest = digest;
    }

    public String getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Keeps the leading underscore from the field, giving get_id/set_id and a bean property named
     * _id.
     */
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public int getBrowse_count() {
        return browse_count;
    }

    public void setBrowse_count(int browse_count) {
        this.browse_count = browse_count;
    }

    public Long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(Long add_time) {
        this.add_time = add_time;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getLogic_image() {
        return logic_image;
    }

    public void setLogic_image(String logic_image) {
        this.logic_image = logic_image;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getResource_name() {
        return resource_name;
    }

    public void setResource_name(String resource_name) {
        this.resource_name = resource_name;
    }
}
