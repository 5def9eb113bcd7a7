package com.garlavel.changxue.adapter;

/**
 * 下拉刷新列表的适配器，分类页只用到它的类型
 */
public class MyAdapter {
}
