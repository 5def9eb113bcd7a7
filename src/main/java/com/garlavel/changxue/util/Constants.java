package com.garlavel.changxue.util;

import android.os.Environment;

import java.io.File;

/**
 * 常量
 */
public class Constants {

    /**
     * 请求中的target_type：0课程，1项目，2班级，3站点
     */
    public static final String[] TARGET_TYPE = {"course", "program", "class", "site"};

    /**
     * 课程详情的三个标签页
     */
    public static final String[] COURSE_TITLES = {"简介", "目录", "讨论"};

    /**
     * 拍照得到的头像存放的目录
     */
    public static final String IMAGES_CACHE_FOLDER = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "FreeLearning" + File.separator + "images";
}
