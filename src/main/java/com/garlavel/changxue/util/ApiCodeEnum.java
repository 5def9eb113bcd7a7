/*
 * Lists each remote function the app calls, pairing the code sent to the server, the base address
 * it goes to and a readable label. ApiUtil reads getCode and getServerUrl from the constant held
 * by a request's params, putting the code into functioncode or, for the video lookups, into
 * data_type. Some codes are shared by two constants, such as node_list for the first- and
 * second-level catalogue and user_resource_list for the resource list and favourites, so the
 * server sees the same function either way. Login, registration, verification-code, password and
 * account-binding entries use an https base, while most others use http. Several constants also
 * share a description though their codes differ, so the label cannot identify a call.
 */
package com.garlavel.changxue.util;

/**
 * 功能号枚举类
 */

public enum ApiCodeEnum {

    /**
     * 首页
     */
    APP_INDEX("app_index", "http://www.course-portal.example/wecastsvr", "首页"),
    /**
     * 课程简介
     */
    COURSE_INTRODUCE("course_introduce", "http://www.course-portal.example/wecastsvr", "课程介绍"),
    /**
     * 用户登录
     */
    USER_LOGIN("user_login_mobile", "https://www.course-portal.example/wecastsvr", "用户登录"),

    /**
     * 用户信息
     */
    USER_INFO("user_info", "http://www.course-portal.example/wecastsvr", "用户信息"),

    /**
     * 用户注册
     */
    USER_REGISTER("user_register", "https://www.course-portal.example/wecastsvr", "用户注册"),

    /**
     * 用户账号信息查询
     */
    USER_ACCOUNT_INFO("user_account_info", "http://www.course-portal.example/wecastsvr", "用户账号查询"),

    /**
     * 手机验证码
     */
    PHONE_VERIFY("user_msg_valid", "https://www.course-portal.example/wecastsvr", "手机验证码"),

    /**
     * 修改时候获取手机验证码
     */
    FORGET_PHONE_VERIFY("user_password_msg_valid", "https://www.course-portal.example/wecastsvr", "修改时手机验证码"),


    /**
     * 修改密码
     */
    UPDATE_PASSWORD("user_password_mod", "https://www.course-portal.example/wecastsvr", "修改密码"),

    /**
     * 修改密码邮箱验证
     */
    UPDATE_PASSWORD_MAIL("user_email_link", "https://www.course-portal.example/wecastsvr", "修改密码邮箱验证"),

    /**
     * 用户中心
     */
    USER_CENTER("user_center", "http://www.course-portal.example/wecastsvr", "个人中心"),

    /**
     * 用户更新
     */
    USER_UPDATE("user_info_update", "http://www.course-portal.example/wecastsvr", "用户信息修改"),

    /**
     * 资源跳转
     */
    RESOURCE_REDIRECT("resource_redirect", "http://www.course-portal.example/wecastsvr", "个人中心"),


    /**
     * 第三方登陆账号检测
     */
    USER_OTHER_COUNT_CHECK("user_otherAccount_check", "http://www.course-portal.example/wecastsvr", "第三方账号检测"),

    /**
     * 绑定本地账号
     */
    USER_BIND_COUNT_LOCAL("user_bind_login", "https://www.course-portal.example/wecastsvr", "绑定本地账号"),

    /**
     * 注册账号并绑定
     */
    USER_BIND_COUNT_NEW("user_bind_register", "https://www.course-portal.example/wecastsvr", "注册账号并绑定"),

    /**
     * 播放进度
     */
    REPORT_PROGRESS("user_study_time_add", "http://study-log.learning.example/wecastsvr", "播放进度"),

    /**
     * 获得视频地址
     */
    VIDEO_URL("json", "http://203.0.113.10:8089/jsonp/file/", "获得url"),
    /**
     * 获得视频地址
     */
    VIDEO_PRE_URL("jsonp", "http://203.0.113.10:8089/jsonp/files", "获得preurl"),

    /**
     * 我学习的课程列表
     */
    COURSE_LIST("user_courseList", "http://www.course-portal.example/wecastsvr", "我学习的课程列表"),

    /**
     * 用户资源列表
     */
    USER_RESOURCE_LIST("user_resource_list", "http://www.course-portal.example/wecastsvr", "我学习的课程列表"),

    /**
     * 课程详情
     */
    COURSE_DETAIL("course_info", "http://www.course-portal.example/wecastsvr", "获得课程详情"),

    /**
     * 项目详情
     */
    PROGRAM_DETAIL("program_info", "http://www.course-portal.example/wecastsvr", "获得项目详情"),
    /**
     * 班级详情
     */
    CLASS_DETAIL("class_info", "http://www.course-portal.example/wecastsvr", "获得班级详情"),


    /**
     * 课件详情
     */
    VIDEO_DETAIL("info_video", "http://www.course-portal.example/wecastsvr", "课件播放"),

    /**
     * 课件详情_视频学习专用接口---计时
     */
    VIDEO_TIME_RECORD("video_timeRecord", "http://www.course-portal.example/wecastsvr", "视频学习计时"),


    /**
     * 课程资源列表
     */
    COURSE_RESOURCE_LIST("resource_list", "http://www.course-portal.example/wecastsvr", "获取首页推荐课程"),


    /**
     * 首页广告
     */
    HOME_COURSE_ADVISTER("mobile_advertising_list", "http://www.course-portal.example/wecastsvr", "获取首页推荐课程"),

    /**
     * 课程节点列表
     */
    COURSE_NODE_LIST("manage_resource_list", "http://www.course-portal.example/wecastsvr", "获取首页推荐课程"),


    /**
     * 获得一级目录
     */
    COURSE_ROOT_LIST("node_list", "http://www.course-portal.example/wecastsvr", "获取一级目录"),

    /**
     * 获得二级目录
     */
    COURSE_SEC_LIST("node_list", "http://www.course-portal.example/wecastsvr", "获取二级目录"),


    /**
     * 课程目录
     */
    COURSE_CATALOG_LIST("chapter_list", "http://www.course-portal.example/wecastsvr", "获取课程目录"),

    /**
     * 评论列表
     */
    COMMENT_LIST("answer_list", "http://sns.learning.example/svr", "获取评论列表"),

    /**
     * 评论添加
     */
    COMMENT_ADD("answer_add", "http://sns.learning.example/svr", "添加评论"),

    /**
     * 获取用户信息
     */
    USER_INFO_LIST("user_info_list", "http://www.course-portal.example/wecastsvr", "获取用户信息"),


    /**
     * 收藏课程
     */
    STORE_COURSE("user_resource_add", "http://www.course-portal.example/wecastsvr", "收藏课程"),

    /**
     * 取消收藏
     */
    UNSTORE_COURSE("user_resource_delete", "http://www.course-portal.example/wecastsvr", "取消收藏"),

    /**
     * 我的收藏
     */
    STORE_COURSE_LIST("user_resource_list", "http://www.course-portal.example/wecastsvr", "我的收藏"),

    /**
     * 获取video_id
     */
    COURSE_VIDEO_ID("chapter_resource_list", "http://www.course-portal.example/wecastsvr", "获取video_id"),

    /**
     * 卡券使用
     */
    COUPON_USE("user_vouche_use", "http://www.course-portal.example/wecastsvr", "使用卡券"),

    /**
     * 添加订单
     */
    ORDER_ADD("order_add", "http://www.course-portal.example/wecastsvr", "添加订单"),

    /**
     * 订单使用优惠券
     */
    ORDER_UPDATE_BYCOUPON("order_use_voucher", "http://www.course-portal.example/wecastsvr", "订单使用优惠券"),

    /**
     * 更新订单
     */
    ORDER_UPDATE("order_update", "http://www.course-portal.example/wecastsvr", "更新订单"),

    /**
     * 获取订单列表
     */
    ORDER_LIST("order_list", "http://www.course-portal.example/wecastsvr", "获取订单列表"),

    /**
     * 订单详情
     */
    ORDER_INFO("order_info", "http://www.course-portal.example/wecastsvr", "订单详情"),

    /**
     * 成绩查询
     */
    SERVER_SCORE_LIST("user_score", "http://www.course-portal.example/wecastsvr", "成绩查询"),

    /**
     * 考勤
     */
    SERVER_WORK_LIST("user_workList", "http://www.course-portal.example/wecastsvr", "考勤查询"),

    /**
     * 考勤
     */
    SERVER_WORK_DETAIL("work_detail", "http://www.course-portal.example/wecastsvr", "考勤详细"),


    /**
     * 教学计划查询
     */
    SERVER_PROGRAM_LIST("user_program", "http://www.course-portal.example/wecastsvr", "教学计划查询"),

    /**
     * 考试信息查询
     */
    SERVER_EXAM_LIST("user_exam", "http://www.course-portal.example/wecastsvr", "考试信息查询"),

    /**
     * 申请结果查询
     */
    SERVER_APPLY_LIST("user_apply", "http://www.course-portal.example/wecastsvr", "申请结果查询"),

    /**
     * 课表查询
     */
    SERVER_TIME_TABLE("user_courseTimetable", "http://www.course-portal.example/wecastsvr", "课表查询"),

    /**
     * 课程公告
     */
    NOTICE_COURSE_LIST("notice_courseList", "http://www.course-portal.example/wecastsvr", "课程公告"),

    /**
     * 课程公告详情
     */
    NOTICE_DETAIL("course_noticeDetail", "http://www.course-portal.example/wecastsvr", "课程公告详情"),

    /**
     * 教务信息
     */
    NOTICE_EDU_LIST("notice_eduList", "http://www.course-portal.example/wecastsvr", "教务信息"),

    /**
     * 教务信息详情
     */
    NOTICE_EDU_DETAIL("edu_detail", "http://www.course-portal.example/wecastsvr", "教务信息详情"),

    /**
     * 站内信
     */
    NOTICE_MESSAGE_LIST("notice_messageList", "http://www.course-portal.example/wecastsvr", "站内信"),

    /**
     * 站内信详情
     */
    NOTICE_MESSAGE_DETAIL("message_detail", "http://www.course-portal.example/wecastsvr", "站内信详情"),

    /**
     * 温馨提醒
     */
    NOTICE_REMINDER_LIST("notice_warnList", "http://www.course-portal.example/wecastsvr", "温馨提醒"),

    /**
     * 成教通知
     */
    NOTICE_INFORM_LIST("notice_informList", "http://www.course-portal.example/wecastsvr", "成教通知公告"),
    /**
     * 通知详情
     */
    INFORM_DETAIL("inform_detail", "http://www.course-portal.example/wecastsvr", "成教公告详情"),


    /**
     * 章节练习列表
     */
    CHAPTER_QUIZ_LIST("chapter_quiz_list", "http://www.course-portal.example/wecastsvr", "章节练习列表"),

    /**
     * 练习的题目列表
     */
    QUIZ_QUESTION_LIST("quiz_question_list", "http://www.course-portal.example/wecastsvr", "练习题目列表"),


    /**
     * 获取上报id 2600
     */
    REPORT_ID_GET("2600", "http://www.course-portal.example/wecastsvr", "获取汇报视频播放进度的ID(记录观看视频log)"),


    /**
     * 上传图片
     */
    UPLOAD_IMAGE("2000", "http://203.0.113.20/upload", "上传图片");

    /**
     * 功能号
     */
    private String code;

    /**
     * 地址
     */
    private String serverUrl;

    /**
     * 描述
     */
    private String description;

    /**
     * Enum constructors run once per constant when the class loads, so each constant is a single
     * shared instance; VIDEO_URL's base ends with a slash because ApiUtil appends a video id to
     * it.
     */
    ApiCodeEnum(String code, String serverUrl, String description) {
        this.code = code;
        this.serverUrl = serverUrl;
        this.description = description;
    }

    /**
     * Sent as functioncode by ApiUtil.post and the two-argument get, or as data_type by the
     * video-id get and by getPre.
     */
    public String getCode() {
        return code;
    }

    /**
     * Changes the shared constant, so every later request made with it anywhere in the process
     * uses the new code.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Used as the request address as is, except in ApiUtil's video-id get, which appends the id
     * directly.
     */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Like setCode, this rewrites the single shared constant; all later requests for it go to the
     * new address.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Only a label; ApiUtil never sends it to the server.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Affects only the label held by the shared constant.
     */
    public void setDescription(String description) {
        this.description = description;
    }
}
