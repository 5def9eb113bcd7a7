/*
 * Serializable account record from a third-party login, with an id, a display name and the login
 * type, and plain getters and setters.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;

/**
 * 第三方登录得到的账号：open_type 0微信，1QQ，2微博
 */
public class SinaDataModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * An unset int defaults to 0, so a model whose type was never set reads as WeChat.
     */
    private int open_type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOpen_type() {
        return open_type;
    }

    public void setOpen_type(int open_type) {
        this.open_type = open_type;
    }
}
