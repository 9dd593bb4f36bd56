/*
 * Opens the app's single SQLite database and exposes static wrappers around it. init must run
 * before any other method, because every wrapper uses the static db that init sets; until then db
 * is null and each call throws NullPointerException. When the database file does not exist yet,
 * the open helper's onCreate lists every asset under sql, splits each script into statements with
 * getSqlList and executes them in turn. update, delete and clearTable turn an SQLException into a
 * logged false, while query, execSQL and the transaction methods let failures propagate.
 */
package com.zennotec.susong51.mobile.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作类，全应用共用一个数据库
 */
public class DBHelper {

    private static final String TAG = DBHelper.class.getSimpleName();

    /**
     * 数据库名称
     */
    public static final String DB_NAME = "sswy.db";

    /**
     * 数据库版本
     */
    public static final int DB_VERSION = 1;

    /**
     * 初始化数据库的SQL脚本所在的assets目录
     */
    public static final String INIT_SQL_PATH = "sql";

    /**
     * Set once by init and shared by every static method below.
     */
    private static SQLiteDatabase db;

    /**
     * 初始化数据库，数据库不存在时创建并执行INIT_SQL_PATH下的全部脚本
     */
    public static void init(Context context) {
        // The application context is held instead of the one passed in, because the open helper
        // can outlive an activity that calls init.
        final Context appContext = context.getApplicationContext();
        SQLiteOpenHelper openHelper = new SQLiteOpenHelper(appContext, DB_NAME, null, DB_VERSION) {

            @Override
            public void onCreate(SQLiteDatabase database) {
                try {
                    // Scripts run in the order AssetManager.list returns the names, so a script
                    // that needs a table made by another file depends on that order; an empty
                    // directory creates no tables.
                    String[] fileNameArray = appContext.getAssets().list(INIT_SQL_PATH);
                    for (String fileName : fileNameArray) {
                        String filePath = INIT_SQL_PATH + File.separatorChar + fileName;
                        for (String sql : getSqlList(getSQL(appContext, filePath))) {
                            database.execSQL(sql);
                        }
                    }
                } catch (IOException e) {
                    // onCreate cannot throw the checked IOException, so it is rethrown as the
                    // unchecked SQLException, which getWritableDatabase and then init pass on to
                    // the caller.
                    throw new SQLException("读取数据库初始化脚本失败", e);
                }
            }

            // Does nothing, so raising DB_VERSION alone changes the recorded version without
            // altering existing tables.
            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        };
        // Opening here is what triggers onCreate when the database file is missing.
        db = openHelper.getWritableDatabase();
    }

    /**
     * 读取assets中的SQL脚本文件
     *
     * @param path assets中的文件路径
     * @return 文件内容
     */
    public static String getSQL(Context context, String path) throws IOException {
        // Reads the whole asset in 4096-byte chunks and decodes it as UTF-8; finally closes the
        // stream even when a read fails.
        InputStream is = context.getAssets().open(path);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return new String(bos.toByteArray(), "UTF-8");
        } finally {
            is.close();
        }
    }

    /**
     * 将脚本按';'拆分为单条SQL语句，去掉注释行和空语句
     */
    public static List<String> getSqlList(String content) {
        List<String> sqlList = new ArrayList<String>();
        // A null script gives an empty list instead of an exception.
        if (content == null) {
            return sqlList;
        }
        StringBuilder sb = new StringBuilder();
        for (String line : content.split("\r?\n")) {
            // Only whole lines whose trimmed text starts with -- are dropped; a -- comment written
            // after SQL on the same line stays in the statement.
            if (!line.trim().startsWith("--")) {
                sb.append(line).append('\n');
            }
        }
        // Splits on every semicolon, so a script must not put one inside a string literal or
        // trigger body. Example: "CREATE TABLE a(x);\nINSERT INTO a VALUES(1);\n" splits into two
        // statements plus a blank trailing piece, and trimming drops that piece.
        for (String sql : sb.toString().split(";")) {
            sql = sql.trim();
            if (sql.length() > 0) {
                sqlList.add(sql);
            }
        }
        return sqlList;
    }

    /**
     * 执行查询SQL
     */
    public static Cursor query(String sql, String[] selectionArgs) {
        // The caller owns the returned Cursor and has to close it.
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * 查询指定表
     */
    public static Cursor query(String table, String[] columns, String selection, String[] selectionArgs) {
        return db.query(table, columns, selection, selectionArgs, null, null, null);
    }

    /**
     * 插入一行
     *
     * @return 插入成功与否
     */
    public static boolean insert(String table, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, and that -1 becomes
        // false here.
        return db.insert(table, null, values) != -1;
    }

    /**
     * 更新数据
     *
     * @return 有数据被更新则为true
     */
    public static boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            // false covers both "no row matched" and a logged SQLException, so callers cannot tell
            // the two apart.
            return db.update(table, values, whereClause, whereArgs) > 0;
        } catch (SQLException e) {
            Log.e(TAG, "update " + table + " error:", e);
            return false;
        }
    }

    /**
     * 删除数据
     *
     * @return 有数据被删除则为true
     */
    public static boolean delete(String table, String whereClause, String[] whereArgs) {
        try {
            return db.delete(table, whereClause, whereArgs) > 0;
        } catch (SQLException e) {
            Log.e(TAG, "delete " + table + " error:", e);
            return false;
        }
    }

    /**
     * 清空表
     *
     * @return 清空成功与否
     */
    public static boolean clearTable(String table) {
        try {
            // Returns true even when the table was already empty, unlike delete, which needs at
            // least one removed row.
            db.delete(table, null, null);
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "clear " + table + " error:", e);
            return false;
        }
    }

    public static void execSQL(String sql) {
        db.execSQL(sql);
    }

    /**
     * 执行带参数的SQL，参数为null时按无参数执行
     */
    public static void execSQL(String sql, Object[] bindArgs) {
        if (bindArgs == null) {
            db.execSQL(sql);
        } else {
            db.execSQL(sql, bindArgs);
        }
    }

    /**
     * Pair with endTransaction in a finally block; changes are committed only if
     * setTransactionSuccessful ran before endTransaction.
     */
    public static void beginTransaction() {
        db.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public static void endTransaction() {
        db.endTransaction();
    }
}
