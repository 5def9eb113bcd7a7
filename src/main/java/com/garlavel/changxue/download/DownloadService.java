/*
 * Holds one process-wide DownloadManager2 and starts this service alongside it. When the service
 * is destroyed, downloads still in progress are cancelled and saved as CANCELLED.
 */
package com.garlavel.changxue.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.DbException;

/**
 * 下载服务：持有下载管理器，在后台保持下载进行
 */
public class DownloadService extends Service {

    private static DownloadManager2 downloadManager;

    /**
     * 取得应用的下载管理器，第一次取时创建并启动服务
     */
    public static DownloadManager2 getDownloadManager(Context context) {
        Context appContext = context.getApplicationContext();
        // The manager is rebuilt and the service is started again whenever no manager exists or
        // the cached one was made with another application context.
        if (downloadManager == null || downloadManager.getContext() != appContext) {
            downloadManager = new DownloadManager2(appContext);
            appContext.startService(new Intent(appContext, DownloadService.class));
        }
        return downloadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        if (downloadManager != null) {
            try {
                downloadManager.stopAllDownload();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
