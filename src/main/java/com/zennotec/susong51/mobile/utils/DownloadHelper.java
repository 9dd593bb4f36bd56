/*
 * Queues file downloads with the system DownloadManager into a folder under external storage, and
 * reports a download's status by its id. Each enqueued download id is stored with its target file
 * path in the application object through addDownload, so the file can be found from the id later.
 * Status lookups query DownloadManager directly and return -1 when the id is unknown.
 */
package com.zennotec.susong51.mobile.utils;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.App;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.SystemService;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.Susong51Application;

import java.io.File;

/**
 * 使用系统下载管理器下载文件，下载完成后由DownloadCompleteReceiver打开
 */
@EBean
public class DownloadHelper {

    @App
    Susong51Application application;

    @SystemService
    DownloadManager downloadManager;

    @Bean
    FileUtils fileUtils;

    /**
     * 下载文件到SD卡的 splcgk/folderName/fileName
     *
     * @param url 下载地址
     * @param folderName 保存目录（相对于下载保存文件夹）
     * @param fileName 保存的文件名
     */
    public void download(String url, String folderName, String fileName) {
        // Without mounted external storage a short toast is shown and nothing is enqueued or
        // recorded.
        if (!fileUtils.hasSdcard()) {
            Toast.makeText(application, R.string.no_sdcard_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: folder "case1" and file "a.pdf" give the path SAVE_DIR/case1/a.pdf under the
        // external storage directory.
        File file = new File(Environment.getExternalStorageDirectory(),
                SSWYConstants.SAVE_DIR + File.separator + folderName + File.separator + fileName);
        File parent = file.getParentFile();
        // Missing parent folders are created before enqueueing so the download has a folder to
        // write into.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setDestinationUri(Uri.fromFile(file));
        // The id returned by enqueue identifies this download in later DownloadManager queries and
        // broadcasts.
        long downloadId = downloadManager.enqueue(request);
        application.addDownload(downloadId, file.getPath());
    }

    /**
     * 查询下载状态
     *
     * @return DownloadManager.STATUS_*，找不到该下载时为-1
     */
    public int getStatusById(long downloadId) {
        // Stays -1 when the query returns no cursor or no row for this id.
        int status = -1;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                cursor.close();
            }
        }
        return status;
    }
}
