/*
 * Derives a download's file name from the last path segment of its URL and places it in the app's
 * files/download directory.
 */
package com.garlavel.changxue.download;

import com.garlavel.changxue.application.BaseApp;

import java.io.File;

/**
 * 由视频地址得到下载的文件名和保存路径
 */
public class DownloadHelper {

    /**
     * 地址最后一段去掉鉴权参数，如 http://host/media/v1.mp4?k=..&t=.. → v1.mp4
     */
    public static String getFileName(String url) {
        int query = url.indexOf('?');
        String path = query < 0 ? url : url.substring(0, query);
        // With no slash, lastIndexOf gives -1, so the whole path becomes the name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 保存路径：应用文件目录下的download目录
     */
    public static String getTargetUrl(String url) {
        File dir = new File(BaseApp.getInstance().getFilesDir(), "download");
        return new File(dir, getFileName(url)).getPath();
    }
}
