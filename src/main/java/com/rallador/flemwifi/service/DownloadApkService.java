/*
 * Downloads a release APK whose version name comes in the start intent's "obj" extra, shows
 * progress in a custom-layout notification, then opens the package installer. onStartCommand posts
 * the notification and starts a thread that runs DownloadFileTask. That task passes a callback to
 * RecHttpApi.downloadAppFile. The callback refreshes the notification in steps of at least five
 * percent; at 100 it cancels the notification, installs and stops the service, and on error it
 * shows a toast and stops. finishPercent is shared between onStartCommand, which resets it, and
 * the callback, which advances it.
 */
package com.rallador.flemwifi.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.rallador.flemwifi.MApplication;
import com.rallador.flemwifi.R;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;

import java.io.File;

public class DownloadApkService extends Service {
    private static final int DOWNLOAD_SUCCESS = 0;
    private static final int DOWNLOAD_PROGRESS = 1;
    private static final int DOWNLOAD_FAILED = 2;

    /**
     * One fixed id, so every notify call replaces the same progress notification and cancel
     * removes it.
     */
    private static final int NOTIFICATION_ID = 1415926;
    /**
     * Last percentage shown in the notification; callback totals are compared against it to limit
     * refreshes.
     */
    private int finishPercent = 0;

    private Notification notification;
    private NotificationManager notificatonMananger;
    private RemoteViews views;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound; binding throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Because START_STICKY is returned, the system may restart the service with a null intent;
        // such a start skips the download.
        if (intent != null) {
            finishPercent = 0;
            String lastVersionName = intent.getStringExtra("obj");
            // 初期化 状态栏视图 下载进度条
            views = new RemoteViews(getPackageName(), R.layout.layout_down_apk_progress);

            notification = new Notification();
            notification.icon = android.R.drawable.stat_sys_download;
            notification.tickerText = getResources().getString(R.string.app_download_ticker);
            notification.when = System.currentTimeMillis();
            notification.contentView = views;

            // 发出通知
            notificatonMananger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificatonMananger.notify(NOTIFICATION_ID, notification);

            // Replaces the bare content view at once with one that shows the icon, the 0% text and
            // an empty progress bar.
            updateNotificationProgress();
            DownloadFileTask task = new DownloadFileTask(lastVersionName);
            Thread thread = new Thread(task);
            thread.start();
        }

        return Service.START_STICKY;
    }

    /**
     * Starts the installer on the file through a file Uri; FLAG_ACTIVITY_NEW_TASK is required to
     * start an activity from a Service context.
     */
    private void installApk(String savePath) {
        File file = new File(savePath);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(i);
    }

    /**
     * Builds a new RemoteViews each time instead of changing the old one, then posts it again
     * under the same id. With finishPercent 35 the text is the localized prefix followed by "35%",
     * and the bar shows 35 of 100.
     */
    private void updateNotificationProgress() {
        views = new RemoteViews(getPackageName(), R.layout.layout_down_apk_progress);
        views.setImageViewResource(R.id.bugu_download_image, R.drawable.icon);
        views.setTextViewText(R.id.bugu_download_text, getResources().getString(R.string.app_download_percent) + finishPercent + "%");
        views.setProgressBar(R.id.bugu_download_progress, 100, finishPercent, false);
        notification.contentView = views;
        notificatonMananger.notify(NOTIFICATION_ID, notification);
    }

    class DownloadFileTask implements Runnable {

        private String lastVersionName;

        public DownloadFileTask(String lastVersionName) {
            this.lastVersionName = lastVersionName;
        }

        @Override
        public void run() {
            // For version name "1.2" this gives FLEMWIFI-1.2.apk; the same name and savePath are
            // used later to find the file for installation.
            String fileNameFormat = "FLEMWIFI-%s.apk";
            final String fileName = String.format(fileNameFormat, lastVersionName);
            final String savePath = MApplication.getInstance().getApkDir().getAbsolutePath();
            RecHttpApi.getInstance().downloadAppFile("FLEMWIFI", lastVersionName, fileName, savePath, new HttpUtils.DownLoadFileCallback() {
                @Override
                public void onSuccess(int total) {
                    // 进度每增加5%才刷新通知栏
                    if (total - finishPercent >= 5) {
                        finishPercent = total;
                        updateNotificationProgress();
                    }

                    // Checked apart from the five-point throttle, so a total of 100 always
                    // installs, even when the last refresh was skipped.
                    if (total == 100) {
                        notificatonMananger.cancel(NOTIFICATION_ID);
                        installApk(new File(savePath, fileName).getAbsolutePath());
                        stopSelf();
                    }
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    Toast.makeText(DownloadApkService.this, getResources().getString(R.string.app_download_fail), Toast.LENGTH_SHORT).show();
                    // The notification is removed and the service stops; this class never retries
                    // the download.
                    notificatonMananger.cancel(NOTIFICATION_ID);
                    stopSelf();
                }
            });
        }
    }
}
