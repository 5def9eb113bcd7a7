/*
 * Carries a second-level category's node_id and title through plain getters and setters. It has
 * the same fields as ClassficationModel but is a separate type.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;

/**
 * 二级课程分类
 */
public class ClassficationSecModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String node_id;
    private String title;

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
