package com.garlavel.changxue.model;

/**
 * 下拉刷新列表的一项，分类页只用到它的类型
 */
public class PullBean {
}
