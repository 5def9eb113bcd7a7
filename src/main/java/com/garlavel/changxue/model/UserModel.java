/*
 * Serializable user profile with plain getters and setters and no checks. Gender and birthday use
 * the codes and units given in the class comment, and Helper holds the matching date and phone
 * helpers.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;

/**
 * 用户信息，gender：-1未知，0男，1女；birthday为秒数
 */
public class UserModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String login_name;
    private String login_pwd;
    private String real_name;
    /**
     * An int field defaults to 0, so a profile whose gender was never set reads as male, not as
     * the unknown value -1.
     */
    private int gender;
    private String location_area;
    /**
     * Seconds since the epoch, the same unit that Helper.converToDate expects: 0 is the epoch day
     * itself, and 86400 is the next day.
     */
    private long birthday;
    private String education;
    private String description;
    private String image;
    /**
     * Helper.isMobileNum accepts only strings of exactly 11 digits whose first digit is 1 and
     * whose second is 3 to 9.
     */
    private String mobile_phone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getLogin_pwd() {
        return login_pwd;
    }

    public void setLogin_pwd(String login_pwd) {
        this.login_pwd = login_pwd;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getLocation_area() {
        return location_area;
    }

    public void setLocation_area(String location_area) {
        this.location_area = location_area;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }
}
