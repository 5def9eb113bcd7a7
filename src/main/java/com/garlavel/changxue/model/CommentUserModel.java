/*
 * Flattens one comment and its author into one serializable object. The comment's creator_id,
 * content, add_time and course_name sit beside the author's _id, email, image and names, with a
 * nested ReplyListModel.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;

/**
 * 一条评论及评论者的用户信息；add_time为秒
 */
public class CommentUserModel implements Serializable {

    /**
     * Fixed at 1 for Java serialization compatibility.
     */
    private static final long serialVersionUID = 1L;

    private String creator_id;
    private String content;
    /**
     * Kept as a string, so it must be parsed before any date arithmetic.
     */
    private String add_time;
    private String course_name;
    private String _id;
    private String email;
    private String image;
    private String login_name;
    private String real_name;
    /**
     * Java serialization of a comment also serializes this object, so ReplyListModel must be
     * Serializable when it is set.
     */
    private ReplyListModel replyListModel;

    public String getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public ReplyListModel getReplyListModel() {
        return replyListModel;
    }

    public void setReplyListModel(ReplyListModel replyListModel) {
        this.replyListModel = replyListModel;
    }
}
