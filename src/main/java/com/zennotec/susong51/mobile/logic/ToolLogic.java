/*
 * Keeps a local table of tool entries in step with the server and reads it back.
 * updateToolsFromServer fetches a JSON list, turns each entry into a row and hands the rows to
 * save. save empties the table and inserts the rows inside one DBHelper transaction. The other
 * methods read or change that table by id or name, and the class is registered as a singleton
 * bean.
 */
package com.zennotec.susong51.mobile.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;
import com.zennotec.susong51.mobile.datasource.DBHelper;
import com.zennotec.susong51.mobile.pojo.Tool;
import com.zennotec.susong51.mobile.utils.DateUtils;
import com.zennotec.susong51.mobile.utils.NetUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class ToolLogic {

    private static final String TAG = ToolLogic.class.getSimpleName();

    public static final String TOOLS_PATH = "mobile/tool/toolList.htm";

    public static final String T_SSWY_TOOL = "t_sswy_tool";

    /**
     * Left null here and filled by injection. updateToolsFromServer dereferences it, so it must be
     * set before that call.
     */
    @Bean
    NetUtils netUtils = null;

    /**
     * @Description: 从服务器获取小工具信息
     */
    public boolean updateToolsFromServer() {
        boolean result = true;
        try {
            String toolsUrl = netUtils.getServerAddress() + TOOLS_PATH;
            String json = netUtils.get(toolsUrl);
            // A null response is turned into an exception so that the single catch below logs it
            // and returns false.
            if (json == null) {
                throw new Exception("返回结果为null");
            }
            JSONObject jsonObj = new JSONObject(json);
            boolean success = jsonObj.getBoolean("success");
            if (!success) {
                Log.e(TAG, "服务器返回错误信息："
                        + jsonObj.getString("message"));
                // Throwing after logging the server message sends this case to the same false
                // result as every other failure.
                throw new Exception();
            }
            String serverAddress = netUtils.getServerAddress();
            JSONArray tools = jsonObj.getJSONArray("tools");
            List<ContentValues> rows = new ArrayList<ContentValues>();
            ContentValues row = null;
            JSONObject tool = null;
            for (int i = 0; i < tools.length(); i++) {
                tool = tools.getJSONObject(i);

                row = new ContentValues();
                row.put("c_id", tool.getString("id"));
                row.put("c_name", tool.getString("name"));
                row.put("c_relative_path", tool.getString("relativePath"));
                // Icon paths are made absolute by prefixing the server address. When the key is
                // missing or JSON null, a null column is stored instead.
                row.put("c_icon_path", tool.isNull("iconPath") ? null
                        : serverAddress
                                + tool.getString("iconPath"));
                row.put("c_icon_over_path", tool.isNull("iconOverPath") ? null
                        : serverAddress
                                + tool.getString("iconOverPath"));
                // lastModified is read as milliseconds since the epoch, wrapped in a Date and
                // stored in whatever string form DateUtils.convertToString gives.
                row.put("c_last_modified",
                        DateUtils.convertToString(new Date(tool
                                .getLong("lastModified"))));
                rows.add(row);
            }
            // An empty tools array also ends up here, because save returns false for an empty
            // list. The method then reports failure and leaves the table as it was.
            if (!save(rows)) {
                throw new Exception("小工具存入数据库失败");
            }
        } catch (Exception ex) {
            result = false;
            Log.e(TAG, "从服务器获取小工具信息失败：", ex);
        }
        return result;
    }

    /**
     * @Description: 保存小工具信息
     */
    public boolean save(List<ContentValues> rows) {
        boolean result = true;
        // Returns false without touching the database for a null or empty list, so an empty
        // download never clears the table.
        if (rows == null || rows.isEmpty()) {
            result = false;
        } else {
            // The clear and all inserts share one transaction. setTransactionSuccessful is reached
            // only when every insert returned true, and endTransaction in finally runs on both
            // paths.
            DBHelper.beginTransaction();
            try {
                // 清空
                DBHelper.clearTable(T_SSWY_TOOL);
                for (ContentValues row : rows) {
                    if (!DBHelper.insert(T_SSWY_TOOL, row)) {
                        throw new Exception(row.toString());
                    }
                }
                DBHelper.setTransactionSuccessful();
            } catch (Exception ex) {
                result = false;
                Log.e(TAG, "保存小工具信息失败：", ex);
            } finally {
                DBHelper.endTransaction();
            }
        }
        return result;
    }

    /**
     * @Description: 初始化工具栏list
     * @param toolMap
     */
    public void initToolMap(Map<String, Tool> toolMap) {
        // Adds every stored row to the caller's map, keyed by c_id, without clearing the map
        // first. Existing entries stay, and a repeated id keeps the last row read. c_last_modified
        // is not loaded, and query errors reach the caller.
        Cursor c = null;
        Tool tool = null;
        try {
            String sql = "select c_id, c_name, c_relative_path, c_icon_path, c_icon_over_path"
                    + " from "
                    + T_SSWY_TOOL
                    + " order by c_id";
            c = DBHelper.query(sql, null);
            while (c.moveToNext()) {
                String id = c.getString(0);
                tool = new Tool();
                tool.setId(id);
                tool.setName(c.getString(1));
                tool.setRelativePath(c.getString(2));
                tool.setIconPath(c.getString(3));
                tool.setIconOverPath(c.getString(4));

                toolMap.put(id, tool);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * @Description: 根据工具名获取最后修改时间
     * @param toolName
     */
    public String getLastModifiedByName(String toolName) {
        String lastModified = null;
        Cursor c = null;
        try {
            String sql = "select c_last_modified from " + T_SSWY_TOOL
                    + " where c_name = ?";
            c = DBHelper.query(sql, new String[] { toolName });

            // Only the first matching row is read. With no match the result stays null, and
            // duplicate names give whichever row the cursor returns first.
            if (c.moveToFirst()) {
                lastModified = c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return lastModified;
    }

    public boolean updateLastModifiedByName(String toolName, String lastModified) {
        // Changes c_last_modified on every row whose c_name equals toolName and returns
        // DBHelper.update's result as it is.
        ContentValues values = new ContentValues();
        values.put("c_last_modified", lastModified);
        return DBHelper.update(T_SSWY_TOOL, values, "c_name = ?",
                new String[] { toolName });
    }
}
