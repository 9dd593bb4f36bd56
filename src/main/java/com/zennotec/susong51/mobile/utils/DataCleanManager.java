/*
 * Wipes this app's local data: caches, private files, the configuration preferences, caller-given
 * directories, and the database, which is emptied and then refilled from SQL scripts in assets.
 * Directory removal goes through FileUtils, preferences through ConfigPrefs_, and table work
 * through DBHelper's static methods. cleanApplicationData runs every step in one fixed order.
 */
package com.zennotec.susong51.mobile.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Environment;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.zennotec.susong51.mobile.datasource.DBHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

/**
 * 本应用数据清除管理器
 */
@EBean
public class DataCleanManager {

    @Bean
    FileUtils fileUtils;
    @Pref
    ConfigPrefs_ configPrefs;

    /**
     * 清除本应用内部缓存
     * <p/>
     * /data/data/com.xxx.xxx/cache
     */
    public void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    /**
     * 清除本应用所有的数据库，并重新初始化
     * <p/>
     * /data/data/com.xxx.xxx/databases
     */
    public void cleanDatabases(Context context) {
        // 清除所有数据库表
        Cursor tableCursor = DBHelper.query("SELECT name FROM sqlite_master WHERE type='table'", null);
        try {
            // Only tables whose names start with t_ are emptied, so t_user is cleared while
            // user_log is left alone.
            while (tableCursor.moveToNext()) {
                String tableName = tableCursor.getString(0);
                if (tableName.startsWith("t_"))
                    DBHelper.clearTable(tableName);
            }
        } finally {
            // Closing in finally frees the cursor even if clearing a table throws.
            tableCursor.close();
        }
        // 重新初始化数据库
        AssetManager assetsMamager = context.getAssets();
        try {
            String[] fileNameArray = assetsMamager.list(DBHelper.INIT_SQL_PATH);
            // Each asset file under INIT_SQL_PATH is split into statements and run in its own
            // transaction. setTransactionSuccessful is reached only when every statement of that
            // file ran, and endTransaction is called either way.
            for (String fileName : fileNameArray) {
                String filePath = DBHelper.INIT_SQL_PATH + File.separatorChar + fileName;
                String sqlContent = DBHelper.getSQL(context, filePath);
                List<String> sqlList = DBHelper.getSqlList(sqlContent);
                DBHelper.beginTransaction();
                try {
                    for (String sql : sqlList) {
                        DBHelper.execSQL(sql);
                    }
                    DBHelper.setTransactionSuccessful();
                } catch (Exception e) {
                    // A failing statement is reported to Umeng analytics, and the loop goes on to
                    // the next file.
                    MobclickAgent.reportError(context, e);
                } finally {
                    DBHelper.endTransaction();
                }
            }
        } catch (Exception e) {
            // This is reached when listing the asset folder or reading or splitting a script
            // fails, and the remaining files are then skipped.
            MobclickAgent.reportError(context, e);
        }
    }

    /**
     * 清除本应用所有的SharedPreference
     */
    public void cleanSharedPreference(Context context) {
        configPrefs.clear();
    }

    /**
     * 清除/data/data/com.xxx.xxx/files下的内容
     */
    public void cleanFiles(Context context) {
        deleteFilesByDirectory(context.getFilesDir());
    }

    /**
     * 清除外部cache下的内容(/mnt/sdcard/android/data/com.xxx.xxx/cache)
     */
    public void cleanExternalCache(Context context) {
        // The external cache is touched only when storage is mounted read-write; otherwise the
        // call does nothing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    /**
     * 清除自定义路径下的文件，使用需小心，请不要误删。
     */
    public void cleanCustomCache(String filePath) {
        deleteFilesByDirectory(new File(filePath));
    }

    /**
     * 清除本应用所有的数据
     */
    public void cleanApplicationData(Context context, String... filepath) {

        // Steps run in this order: caches, database reset, preferences, private files, then each
        // extra path. With no extra paths the loop does nothing.
        cleanInternalCache(context);
        cleanExternalCache(context);
        cleanDatabases(context);
        cleanSharedPreference(context);
        cleanFiles(context);
        for (String filePath : filepath) {
            cleanCustomCache(filePath);
        }
    }

    /**
     * 删除指定目录，这里用于缓存的删除
     */
    private void deleteFilesByDirectory(File directory) {
        fileUtils.deleteDirectoryQuietly(directory);
    }

    /**
     * 按名字删除数据库
     */
    public void cleanDatabaseByName(Context context, String dbName) {
        // Unlike cleanDatabases, this removes a whole database by name through Context instead of
        // emptying its tables.
        context.deleteDatabase(dbName);
    }

}
