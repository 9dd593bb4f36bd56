/*
 * Builds ACTION_VIEW intents that open a local file path with a PDF or Word MIME type, so
 * whichever installed viewer handles that type can show it.
 */
package com.zennotec.susong51.mobile.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 打开文件的Intent
 */
public class IntentHelper {

    /**
     * 用PDF阅读器打开文件
     */
    public static Intent getPdfFileIntent(String path) {
        return getFileIntent(path, "application/pdf");
    }

    /**
     * 用Word阅读器打开文件
     */
    public static Intent getWordFileIntent(String path) {
        return getFileIntent(path, "application/msword");
    }

    private static Intent getFileIntent(String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        return intent;
    }
}
