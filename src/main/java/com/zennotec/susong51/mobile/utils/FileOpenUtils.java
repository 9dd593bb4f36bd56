/*
 * Maps a file's lowercase extension to a MIME type through a fixed table and uses that type to ask
 * Android for an app that can view the file. getSuffix extracts the extension with its dot,
 * getMIMEType looks it up in MIMEMAP, and openFile builds a view intent from the result, falling
 * back to a toast when no type or no handler is found.
 */
package com.zennotec.susong51.mobile.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 打开文件
 */
@SuppressLint("DefaultLocale")
public class FileOpenUtils {

	// 文件后缀名和MIME类型映射表
	private static final Map<String, String> MIMEMAP = new HashMap<String, String>();

	static {
		// Keys are lowercase and include the leading dot, the exact form getSuffix returns; a key
		// added without the dot or with capitals would never match.
		MIMEMAP.put(".3gp", "video/3gpp");
		MIMEMAP.put(".apk", "application/vnd.android.package-archive");
		MIMEMAP.put(".asf", "video/x-ms-asf");
		MIMEMAP.put(".avi", "video/x-msvideo");
		MIMEMAP.put(".bin", "application/octet-stream");
		MIMEMAP.put(".bmp", "image/bmp");
		MIMEMAP.put(".c", "text/plain");
		MIMEMAP.put(".class", "application/octet-stream");
		MIMEMAP.put(".conf", "text/plain");
		MIMEMAP.put(".cpp", "text/plain");
		MIMEMAP.put(".doc", "application/msword");
		MIMEMAP.put(".docx",
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		MIMEMAP.put(".xls", "application/vnd.ms-excel");
		MIMEMAP.put(".xlsx",
				"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		MIMEMAP.put(".exe", "application/octet-stream");
		MIMEMAP.put(".gif", "image/gif");
		MIMEMAP.put(".gtar", "application/x-gtar");
		MIMEMAP.put(".gz", "application/x-gzip");
		MIMEMAP.put(".h", "text/plain");
		MIMEMAP.put(".htm", "text/html");
		MIMEMAP.put(".html", "text/html");
		MIMEMAP.put(".jar", "application/java-archive");
		MIMEMAP.put(".java", "text/plain");
		MIMEMAP.put(".jpeg", "image/jpeg");
		MIMEMAP.put(".jpg", "image/jpeg");
		MIMEMAP.put(".js", "application/x-javascript");
		MIMEMAP.put(".log", "text/plain");
		MIMEMAP.put(".m3u", "audio/x-mpegurl");
		MIMEMAP.put(".m4a", "audio/mp4a-latm");
		MIMEMAP.put(".m4b", "audio/mp4a-latm");
		MIMEMAP.put(".m4p", "audio/mp4a-latm");
		MIMEMAP.put(".m4u", "video/vnd.mpegurl");
		MIMEMAP.put(".m4v", "video/x-m4v");
		MIMEMAP.put(".mov", "video/quicktime");
		MIMEMAP.put(".mp2", "audio/x-mpeg");
		MIMEMAP.put(".mp3", "audio/x-mpeg");
		MIMEMAP.put(".mp4", "video/mp4");
		MIMEMAP.put(".mpc", "application/vnd.mpohun.certificate");
		MIMEMAP.put(".mpe", "video/mpeg");
		MIMEMAP.put(".mpeg", "video/mpeg");
		MIMEMAP.put(".mpg", "video/mpeg");
		MIMEMAP.put(".mpg4", "video/mp4");
		MIMEMAP.put(".mpga", "audio/mpeg");
		MIMEMAP.put(".msg", "application/vnd.ms-outlook");
		MIMEMAP.put(".ogg", "audio/ogg");
		MIMEMAP.put(".pdf", "application/pdf");
		MIMEMAP.put(".png", "image/png");
		MIMEMAP.put(".pps", "application/vnd.ms-powerpoint");
		MIMEMAP.put(".ppt", "application/vnd.ms-powerpoint");
		MIMEMAP.put(".pptx",
				"application/vnd.openxmlformats-officedocument.presentationml.presentation");
		MIMEMAP.put(".prop", "text/plain");
		MIMEMAP.put(".rc", "text/plain");
		MIMEMAP.put(".rmvb", "audio/x-pn-realaudio");
		MIMEMAP.put(".rtf", "application/rtf");
		MIMEMAP.put(".sh", "text/plain");
		MIMEMAP.put(".tar", "application/x-tar");
		MIMEMAP.put(".tgz", "application/x-compressed");
		MIMEMAP.put(".txt", "text/plain");
		MIMEMAP.put(".wav", "audio/x-wav");
		MIMEMAP.put(".wma", "audio/x-ms-wma");
		MIMEMAP.put(".wmv", "audio/x-ms-wmv");
		MIMEMAP.put(".wps", "application/vnd.ms-works");
		MIMEMAP.put(".xml", "text/plain");
		MIMEMAP.put(".z", "application/x-compress");
		MIMEMAP.put(".zip", "application/x-zip-compressed");
	}

	/**
	 * Delegates to the name-based overload; a null file throws NullPointerException here.
	 */
	public static String getSuffix(File file) {
		return getSuffix(file.getName());
	}

	/**
	 * 获取文件名后缀
	 */
	public static String getSuffix(String fileName) {
		String end = "";
		if (!StringUtils.isBlank(fileName) && fileName.contains(".")) {
			// The last dot wins, so archive.tar.gz yields .gz, not .tar.gz.
			int index = fileName.lastIndexOf(".");
			// An index of 0 means a name such as .profile whose only dot starts it, which keeps
			// the empty suffix; Report.PDF gives index 6 and returns .pdf.
			if (index > 0) {
				end = fileName.substring(index).toLowerCase();
			}
		}
		return end;
	}

	/**
	 * 获取文件MIME类型
	 */
	public static String getMIMEType(File file) {
		String end = getSuffix(file);
		// Returns null for unlisted extensions and for names without a suffix, since the table has
		// no empty key.
		return MIMEMAP.get(end);
	}

	/**
	 * 打开文件
	 * 
	 * @param showMsg
	 *            是否显示提示信息
	 */
	public static void openFile(Context context, File file, boolean showMsg) {
		boolean done = false;
		String type = getMIMEType(file);
		if (type != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Needed for startActivity from a context that is not an Activity, such as the
			// application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setDataAndType(Uri.fromFile(file), type);
			// Checking for a handler first avoids the exception startActivity throws when no app
			// can view this type.
			if(intent.resolveActivity(context.getPackageManager()) != null){
				done = true;
				context.startActivity(intent);
			}
		}
		// The toast shows for an unknown type and for a type no installed app handles, but only
		// when showMsg is set.
		if (!done && showMsg) {
			Toast.makeText(context, "文件已下载到：" + file.getPath(), Toast.LENGTH_LONG).show();
		}
	}
}
