/*
 * Serializable holder for one search keyword, stored as given.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;

/**
 * 一条搜索历史
 */
public class SearchModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
