package com.garlavel.changxue.model;

/**
 * Private fields with no accessors or constructor, so only reflection can read or fill them.
 */
public class LiveCastModel {
    private String _id;//直播间id
    private String chapter_id;//章节id
    private Long start_time;//开始时间
    private Long end_time;//结束时间
    private int state;//直播中或结束
    private String live_url;//回放地址
    private String name;//直播间名字
}
