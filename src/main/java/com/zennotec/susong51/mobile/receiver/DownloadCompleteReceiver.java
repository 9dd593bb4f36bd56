/*
 * Opens a downloaded file once the system reports that its download has finished. Callers register
 * a download id and its target path with addDownload. onReceive takes the id from the broadcast,
 * removes that id's path from the shared concurrent map, and opens the file with FileOpenUtils if
 * the helper reports the download as successful.
 */
package com.zennotec.susong51.mobile.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EReceiver;
import com.zennotec.susong51.mobile.utils.DownloadHelper;
import com.zennotec.susong51.mobile.utils.FileOpenUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

@EReceiver
public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Bean
    DownloadHelper downloadHelper;

    private ConcurrentMap<Long, String> fileMap =
            new ConcurrentHashMap<Long, String>();

    @Override
    public void onReceive(Context context, Intent intent) {
        long completeDownloadId =
                intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Using remove rather than get means each id can trigger at most one open. Unknown ids,
        // including the -1 default used when the extra is missing, yield null and are ignored.
        String filePath = fileMap.remove(completeDownloadId);
        if (filePath != null
                && downloadHelper.getStatusById(completeDownloadId)
                        == DownloadManager.STATUS_SUCCESSFUL) {
            FileOpenUtils.openFile(context, new File(filePath), false);
        }
    }

    public void addDownload(long id, String filePath) {
        fileMap.put(id, filePath);
    }

}
