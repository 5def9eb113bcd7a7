/*
 * Serializable holder for the text of one reply, with no validation.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;

/**
 * 评论的回复
 */
public class ReplyListModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
