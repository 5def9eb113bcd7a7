/*
 * Serializable section of a course description: a title and its body, stored as raw HTML text.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;

/**
 * 课程介绍中的一段：标题和html内容
 */
public class TextDescriptionModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * Markup is kept as plain text; nothing here parses or escapes it.
     */
    private String html;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
