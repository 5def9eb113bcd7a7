/*
 * Static Android helpers: toasts and screen jumps, the app's version code, image URLs derived from
 * the upload server's address, date and phone-number formatting, the external storage check, and
 * turning a content Uri into a file path.
 */
package com.garlavel.changxue.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 公共工具类
 */
public class Helper {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 跳转到另一个界面
     */
    public static void jump(Context context, Class<?> cls) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity; Android
        // rejects this call from a non-Activity context on many versions.
        context.startActivity(new Intent(context, cls));
    }

    /**
     * 当前安装版本的versionCode，取不到时为0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 图片服务的地址，和上传图片同一台服务器
     */
    private static String imageServer() {
        // Derived from the upload address: a URL ending in /upload becomes one ending in
        // /image/upload_web/. Every occurrence of "/upload" is replaced, not only the last.
        return ApiCodeEnum.UPLOAD_IMAGE.getServerUrl().replace("/upload", "/image/upload_web/");
    }

    /**
     * 课程封面等图片id对应的120x80缩略图地址
     */
    public static String getImageUrl(String imageId) {
        // An image id of abc gives the image base followed by abc/120/80.
        return imageServer() + imageId + "/120/80";
    }

    /**
     * 图片id对应的原图地址（头像、首页轮播图）
     */
    public static String getOriginalImageUrl(String imageId) {
        return imageServer() + imageId;
    }

    /**
     * 秒数转成yyyy-MM-dd
     */
    public static String converToDate(long seconds) {
        // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe; the output uses the device's default time zone, and the multiplication is
        // done in long, so it cannot overflow int.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    /**
     * 是否是11位的手机号
     */
    public static boolean isMobileNum(String mobile) {
        // The pattern must match the whole string, so spaces or a +86 prefix fail; a null input
        // throws.
        return Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    public static boolean hasSdcard() {
        // MEDIA_MOUNTED means the external storage is present and can be both read and written.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 相册返回的content Uri转成文件路径，转不了时为空字符串
     */
    public static String getFilePathFromContentUri(Context context, Uri uri) {
        // A file Uri already holds the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = "";
        // A null cursor or an empty result leaves the path as an empty string.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }
}
