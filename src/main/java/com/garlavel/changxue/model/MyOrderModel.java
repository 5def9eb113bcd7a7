/*
 * Carries one order record as a serializable bean. It holds identifiers, ready-made creation and
 * payment time strings, the purchased resource's id, image and name, and integer codes for payment
 * way, state and payment state. It also holds the paid amount, original price and voucher count.
 * Every field is private and is only read or written through getters and setters that pass values
 * through unchanged, with nothing derived or validated.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;

public class MyOrderModel implements Serializable {

    /**
     * Explicit id; keep it unchanged so earlier serialized orders stay readable after compatible
     * field changes.
     */
    private static final long serialVersionUID = 6222891147118303125L;

    private String id;
    /**
     * Times arrive as finished strings; nothing in this class parses or formats them.
     */
    private String add_time_str;
    private String pay_time_str;
    private String order_number;
    private String resource_image;
    private String resource_name;
    /**
     * pay_way, state and pay_state are raw int codes with no constants defined here, and an unset
     * one reads as 0.
     */
    private int pay_way;
    private int state;
    private int pay_state;
    /**
     * Both this and price are plain ints with no unit fixed here. An order never given an amount
     * reads 0, which cannot be told apart from a real zero.
     */
    private int actual_price;    //实际支付到金额
    /**
     * Stored and returned unchanged; nothing here ties it to a list position or keeps it in step
     * with other orders.
     */
    private int index;

    private String resource_id;

    private int price; //订单原价
    private int voucher_count; //'xsj'的数量

    public String getResource_id() {
        return resource_id;
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getVoucher_count() {
        return voucher_count;
    }

    public void setVoucher_count(int voucher_count) {
        this.voucher_count = voucher_count;
    }

    public String getAdd_time_str() {
        return add_time_str;
    }

    public void setAdd_time_str(String add_time_str) {
        this.add_time_str = add_time_str;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPay_time_str() {
        return pay_time_str;
    }

    public void setPay_time_str(String pay_time_str) {
        this.pay_time_str = pay_time_str;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getResource_image() {
        return resource_image;
    }

    public void setResource_image(String resource_image) {
        this.resource_image = resource_image;
    }

    public String getResource_name() {
        return resource_name;
    }

    public void setResource_name(String resource_name) {
        this.resource_name = resource_name;
    }

    public int getPay_way() {
        return pay_way;
    }

    public void setPay_way(int pay_way) {
        this.pay_way = pay_way;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPay_state() {
        return pay_state;
    }

    public void setPay_state(int pay_state) {
        this.pay_state = pay_state;
    }

    public int getActual_price() {
        return actual_price;
    }

    public void setActual_price(int actual_price) {
        this.actual_price = actual_price;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
