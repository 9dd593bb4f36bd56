/*
 * Content provider that serves files from the app's assets by URI path, so a WebView can load them
 * through content URIs. openAssetFile strips the leading slash and opens that asset as a file
 * descriptor; getType reports text/css for paths under /css/ and null otherwise. Query, insert,
 * delete and update do nothing and return null or 0.
 */
package com.zennotec.susong51.mobile.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 向WebView提供assets中的文件，如正文字号样式
 * content://com.zennotec.mobile.susong51.provider/css/big.mp3 即 assets/css/big.mp3
 */
public class AssetsProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// 去掉开头的"/"即为assets中的路径；.mp3文件打包时不压缩，所以能openFd
		String path = uri.getPath().substring(1);
		try {
			return getContext().getAssets().openFd(path);
		} catch (IOException e) {
			// The provider API lets only FileNotFoundException out of this method, so an asset
			// open failure is rethrown as one carrying the asset path.
			throw new FileNotFoundException(path);
		}
	}

	@Override
	public String getType(Uri uri) {
		if (uri.getPath().startsWith("/css/")) {
			return "text/css";
		}
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
