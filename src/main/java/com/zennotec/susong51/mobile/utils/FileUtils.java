/*
 * File helpers: checks that external storage is mounted read-write, and deletes a file or a whole
 * directory tree depth-first, with a variant that swallows any exception thrown while deleting.
 */
package com.zennotec.susong51.mobile.utils;

import android.content.Context;
import android.os.Environment;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import java.io.File;

/**
 * 文件工具类
 */
@EBean(scope = Scope.Singleton)
public class FileUtils {

    @RootContext
    Context context;

    /**
     * SD卡是否可读写
     */
    public boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 递归删除文件或目录（含目录本身）
     */
    public void recursionDeleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error, and the loop is then skipped.
            File[] childFiles = file.listFiles();
            if (childFiles != null) {
                for (File child : childFiles) {
                    recursionDeleteFile(child);
                }
            }
        }
        // Children are deleted first because a directory can only be removed once empty; a false
        // result from delete is ignored.
        file.delete();
    }

    /**
     * 删除目录及其中内容，出错时不抛出异常
     */
    public void deleteDirectoryQuietly(File directory) {
        try {
            recursionDeleteFile(directory);
        } catch (Exception e) {
            // 忽略
        }
    }
}
