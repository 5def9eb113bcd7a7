/*
 * Carries the detail fields of a course, project or class: prices, class hours, validity, text and
 * preview fields, plus the has_study and is_store flags. It has plain getters and setters and no
 * logic.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;

/**
 * 课程、项目或班级的详情；价格单位为分
 */
public class CourseDetailModel implements Serializable {

    /**
     * Fixed at 1 for Java serialization compatibility.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String org_id;
    /**
     * price and original_price are whole ints. For example, a price of 1999 shows as 19.99 once
     * divided by 100.
     */
    private int price;
    private int original_price;
    private int class_hour;
    private int valid_data;
    private String detail;
    private String description;
    private String preview;
    /**
     * study_type is a plain int code; this class defines no constants for it.
     */
    private int study_type;
    /**
     * The boolean getters follow bean naming, so the getter for is_store is isIs_store.
     */
    private boolean has_study;
    private boolean is_store;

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

    public String getOrg_id() {
        return org_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(int original_price) {
        this.original_price = original_price;
    }

    public int getClass_hour() {
        return class_hour;
    }

    public void setClass_hour(int class_hour) {
        this.class_hour = class_hour;
    }

    public int getValid_data() {
        return valid_data;
    }

    public void setValid_data(int valid_data) {
        this.valid_data = valid_data;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public int getStudy_type() {
        return study_type;
    }

    public void setStudy_type(int study_type) {
        this.study_type = study_type;
    }

    public boolean isHas_study() {
        return has_study;
    }

    public void setHas_study(boolean has_study) {
        this.has_study = has_study;
    }

    public boolean isIs_store() {
        return is_store;
    }

    public void setIs_store(boolean is_store) {
        this.is_store = is_store;
    }
}
