/*
 * Handles a request to open a news attachment. It looks up the item's title and attachment URL
 * together with the URL recorded at the last download, then builds a local path from them. From
 * there it opens the saved file, offers a download when no file exists, or offers to replace the
 * file when the URL has changed. Accepted downloads go through downloadHelper, prefixed with the
 * attachment address from netUtils. updateNewsUrl then records the URL so the next call can
 * compare against it.
 */
package com.zennotec.susong51.mobile.utils;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.App;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.Susong51Application;
import com.zennotec.susong51.mobile.datasource.DBHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

@EBean
public class NewsUtils {

	@RootContext
	Context context;

	@Bean
	DownloadHelper downloadHelper;

	@Bean
	NetUtils netUtils;

	@Bean
	FileUtils fileUtils;

	@App
	Susong51Application application;

	public void downloadAttachNews(String id) {
		if (!fileUtils.hasSdcard()) {
			Toast.makeText(application, R.string.no_sdcard_error, Toast.LENGTH_SHORT).show();
		} else {
			// Set when there is no cached URL or when any joined row's cached URL differs, so a
			// saved file with no cache row still gets the update prompt.
			boolean isChange = false;
			String title = null;
			String url = null;
			Cursor cursor = DBHelper
					.query("Select info.c_title, info.c_url, cache.c_url as c_old_url From t_sswy_news_info info Left Join t_sswy_news_url_cache cache On info.n_id = cache.n_id Where info.n_id = ?",
							new String[] { id });
			try {
				// The left join yields one row per cache row for this id; title and url end up
				// taken from the last row read.
				while (cursor.moveToNext()) {
					title = cursor.getString(0);
					url = cursor.getString(1);
					String oldUrl = cursor.getString(2);
					Log.e("downloadAttachNews", "url: " + url + ",oldUrl: " + oldUrl);
					if (oldUrl == null || !url.equals(oldUrl)) {
						isChange = true;
					}
				}
			} finally {
				cursor.close();
			}

			if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(title)) {
				String fileName = title;
				// The extension is everything from the URL's last dot. For example, title Notice
				// and url files/a.pdf give Notice.pdf; with no dot the name is just the title.
				int index = url.lastIndexOf('.');
				if (index > -1) {
					fileName += url.substring(index);
				}
				final String mFileName = fileName;
				final String mUrl = url;
				// The path is external storage, then SAVE_DIR, then the news id, then the file
				// name, so equal titles under different ids do not collide.
				final File file = new File(Environment.getExternalStorageDirectory(),
						SSWYConstants.SAVE_DIR + File.separator + id + File.separator + fileName);
				if (file.exists()) {
					if (isChange) {
						// The dialog is built on the root context, because showing it needs a
						// window-capable context such as an Activity; toasts use the application
						// instead.
						new AlertDialog.Builder(context)
								.setTitle(R.string.alert_download_title)
								.setMessage(R.string.info_update)
								.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										file.delete();
										downloadHelper.download(netUtils.getAttachAddress() + mUrl, id, mFileName);
										// Called as soon as download() returns, so the new URL is
										// recorded before the file is known to be complete.
										updateNewsUrl(id, mUrl);
									}
								})
								.setNeutralButton(R.string.open, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										FileOpenUtils.openFile(application, file, true);
									}
								}).setNegativeButton(R.string.cancel, null).show();
					} else {
						FileOpenUtils.openFile(application, file, true);
					}
				} else {
					new AlertDialog.Builder(context)
							.setTitle(R.string.alert_download_title)
							.setMessage(R.string.info_download)
							.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									downloadHelper.download(netUtils.getAttachAddress() + mUrl, id, mFileName);
									updateNewsUrl(id, mUrl);
								}
							}).setNegativeButton(R.string.cancel, null).show();
				}
			} else {
				// Reached when the row is missing or its title or url is empty; the analytics
				// error report carries the id, title and url.
				MobclickAgent.reportError(context, "附件下载失败！(id: "+ id+",title: "+title+",url: "+url+")");
				Toast.makeText(application, R.string.error_msg_unknow, Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Adds a cache row pairing the news id with the URL just downloaded; downloadAttachNews reads
	 * it back as c_old_url.
	 */
	private void updateNewsUrl(String id, String url) {
		ContentValues rowData = new ContentValues();
		rowData.put("n_id", id);
		rowData.put("c_url", url);
		DBHelper.insert("t_sswy_news_url_cache", rowData);
	}
}
