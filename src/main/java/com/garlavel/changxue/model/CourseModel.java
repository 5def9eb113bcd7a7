/*
 * Plain serializable holder for one course-list entry, with no logic or validation: each of the
 * thirteen fields has one getter and one setter, so any value is stored as given, including null
 * or a negative number.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;

/**
 * 课程列表中的一项：课程(resource_type 0)、项目(1)或班级(2)；价格单位为分，add_time_int为秒
 */
public class CourseModel implements Serializable {

    /**
     * A fixed UID stops Java serialization from deriving one from the class layout, so adding a
     * field does not by itself make instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String resource_id;
    /**
     * Kept as text, so type checks compare strings such as "1" rather than the int 1; VideoModel
     * keeps its resource_type as an int, so copying between the two needs a parse.
     */
    private String resource_type;
    private String name;
    private String image;
    private String detail;
    /**
     * Whole fen: 1990 means 19.90 yuan, and the int limit is about 21.47 million yuan.
     */
    private int price;
    private int original_price;
    private int class_hour;
    private int valid_data;
    /**
     * Seconds rather than milliseconds: Helper.converToDate multiplies by 1000 before formatting,
     * so 86400 is one day after the epoch.
     */
    private long add_time_int;
    private String org_id;
    private String resource_name;
    private String resource_image;

    public String getResource_id() {
        return resource_id;
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    public String getResource_type() {
        return resource_type;
    }

    public void setResource_type(String resource_type) {
        this.resource_type = resource_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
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

    public long getAdd_time_int() {
        return add_time_int;
    }

    public void setAdd_time_int(long add_time_int) {
        this.add_time_int = add_time_int;
    }

    public String getOrg_id() {
        return org_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    public String getResource_name() {
        return resource_name;
    }

    public void setResource_name(String resource_name) {
        this.resource_name = resource_name;
    }

    public String getResource_image() {
        return resource_image;
    }

    public void setResource_image(String resource_image) {
        this.resource_image = resource_image;
    }
}
