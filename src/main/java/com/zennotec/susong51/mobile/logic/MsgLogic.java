/*
 * Fetches the user's messages from the server, mirrors them in the local t_sswy_message table, and
 * reads that table back as maps for display. Requests go through netUtils to paths under the
 * server address, and each JSON reply must carry success=true before it is used. reqMsgList
 * replaces the table contents, reqMoreMsgList adds to them, and updateMessageStatus changes a
 * status on the server and then in the local row. The String-returning request methods return null
 * on success and an error text on failure; reqMsgCount returns -1 instead.
 */
package com.zennotec.susong51.mobile.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.res.StringRes;
import com.googlecode.androidannotations.api.Scope;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.datasource.DBHelper;
import com.zennotec.susong51.mobile.exception.SSWYNetworkException;
import com.zennotec.susong51.mobile.utils.DateUtils;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.utils.StringUtils;
import com.zennotec.susong51.mobile.utils.TimeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class MsgLogic {

    private static final String TAG = MsgLogic.class.getSimpleName();

    public static final String T_SSWY_MESSAGE = "t_sswy_message";
    
    /**
     * Relative paths; each is appended to netUtils.getServerAddress() to form the request URL.
     */
    public static final String MSG_COUNT_URL = "mobile/pro/message/messageCount.htm";
    public static final String MSG_LIST_URL = "mobile/pro/message/messageList.htm";
    public static final String MORE_MSG_LIST_URL = "mobile/pro/message/moreMessageList.htm";
    public static final String UPDATE_MSG_STATUS_URL = "mobile/pro/message/updateMessageStatus.htm";
    
    /**
     * Error texts from string resources. MsgLogic_ assigns them in init_, and they are handed back
     * to callers as failure messages.
     */
    @StringRes(R.string.error_msg_save_msg_list)
    String ERROR_MSG_SAVE_MSG_LIST;
    @StringRes(R.string.error_msg_get_msg)
    String ERROR_MSG_GET_MSG;
    @StringRes(R.string.error_msg_unknow)
    String ERROR_MSG_UNKNOW;
    @StringRes(R.string.error_msg_data)
    String ERROR_MSG_DATA;
    
    @Bean
    NetUtils netUtils = null;

    /**
     * Returns the count field of the reply. It returns -1 when the reply is null, success is
     * false, the JSON can't be parsed or the network fails. Every exception is logged, not thrown.
     */
    public int reqMsgCount() {
        try {
            String urlAddr = netUtils.getServerAddress() + MSG_COUNT_URL;
            String result = netUtils.get(urlAddr);
            if (result == null) {
                throw new Exception("返回的请求结果为null");
            }

            JSONObject resultJson = new JSONObject(result);
            boolean success = resultJson.getBoolean("success");
            if (!success) {
                throw new Exception("返回的请求结果为false");
            }

            return resultJson.getInt("count");
        } catch (SSWYNetworkException e) {
            Log.e(TAG, e.getMessage());
        } catch (JSONException e) {
            Log.e(TAG, "解析JSON失败！", e);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return -1;
    }

    /**
     * Sends the new status for one message and writes it to the local row only after the server
     * reports success. Returns null on success, the server's message field when success is false,
     * the network exception's text, ERROR_MSG_DATA for bad JSON, or ERROR_MSG_UNKNOW when the
     * reply is null.
     */
    public String updateMessageStatus(int msgId, int status) {
        JSONObject params = new JSONObject();
        try {
            params.put("msgId", msgId);
            params.put("status", status);
        } catch (JSONException e) {
            Log.e(TAG, "构造p参数失败：msgId=" + msgId + ",status=" + status, e);
        }

        // Both values travel as one JSON object, holding msgId and status, in the single query
        // parameter p.
        String urlAddr = netUtils.getServerAddress() + UPDATE_MSG_STATUS_URL;
        try {
            urlAddr += ("?p=" + URLEncoder.encode(params.toString(), "UTF-8")); // parameters are sent URL-encoded
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "存在非UTF8字符：msgId=" + msgId + ",status=" + status, e);
        }
        String errMsg = ERROR_MSG_UNKNOW;
        String result;
        try {
            result = netUtils.get(urlAddr);
            if (result != null) {
                JSONObject resultJson = new JSONObject(result);
                if (resultJson.getBoolean("success")) {
                    errMsg = null;
                    updateMsgStatusInTbl(msgId, status);
                } else {
                    errMsg = resultJson.getString("message");
                }
            }
        } catch (SSWYNetworkException e) {
            errMsg = e.getMessage();
            Log.e(TAG, errMsg);
        } catch (JSONException e) {
            errMsg = ERROR_MSG_DATA;
            Log.e(TAG, "解析JSON失败！", e);
        }

        return errMsg;
    }

    /**
     * Passes clear=true, so a successful save replaces every row already in the table.
     */
    public String reqMsgList() {
        String urlAddr = netUtils.getServerAddress() + MSG_LIST_URL;
        return _reqAndSaveMsgList(urlAddr, true);
    }

    /**
     * Sends msgId as a JSON object in p and passes clear=false, so the returned rows are added to
     * the existing table.
     */
    public String reqMoreMsgList(int msgId) {
        JSONObject params = new JSONObject();
        try {
            params.put("msgId", msgId);
        } catch (JSONException e) {
            Log.e(TAG, "构造p参数失败：msgId=" + msgId, e);
        }

        String urlAddr = netUtils.getServerAddress() + MORE_MSG_LIST_URL;
        try {
            urlAddr += ("?p=" + URLEncoder.encode(params.toString(), "UTF-8")); // parameters are sent URL-encoded
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "存在非UTF8字符：msgId=" + msgId, e);
        }
        return _reqAndSaveMsgList(urlAddr, false);
    }

    /**
     * Returns null when the rows were saved and an empty string when messageList is empty. In that
     * case nothing is written, even when clear is true. Otherwise it returns
     * ERROR_MSG_SAVE_MSG_LIST when saving fails, ERROR_MSG_GET_MSG when success is false,
     * ERROR_MSG_DATA on bad JSON, ERROR_MSG_UNKNOW for a null reply, or the network exception's
     * text.
     */
    private String _reqAndSaveMsgList(String urlAddr, boolean clear) {
        try {
            String result = netUtils.get(urlAddr);
            if (result != null) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getBoolean("success")) {
                        JSONArray msgJsonArr = resultJson.getJSONArray("messageList");
                        if (msgJsonArr.length() <= 0) {
                            return "";
                        }

                        // All rows are parsed before anything is written, so a missing id,
                        // createTime or status in any element returns ERROR_MSG_DATA and leaves
                        // the table unchanged.
                        List<ContentValues> rowDataList = new ArrayList<ContentValues>();
                        JSONObject msgJson;
                        ContentValues rowData;
                        for (int i = 0; i < msgJsonArr.length(); i++) {
                            msgJson = msgJsonArr.getJSONObject(i);

                            rowData = new ContentValues();
                            rowData.put("n_id", msgJson.getInt("id"));
                            String title = msgJson.optString("title", null);
                            // Blank titles are stored as NULL so that initMsgList shows the
                            // content in their place.
                            if (StringUtils.isBlank(title)) {
                                title = null;
                            }
                            rowData.put("c_title", title);
                            rowData.put("c_content", msgJson.optString("content", null));
                            rowData.put("d_create", msgJson.getLong("createTime"));
                            // The reply has only createTime, so d_update starts equal to d_create.
                            rowData.put("d_update", msgJson.getLong("createTime"));
                            rowData.put("c_creator", msgJson.optString("creator", null));
                            rowData.put("n_status", msgJson.getInt("status"));

                            rowDataList.add(rowData);
                        }

                        return saveMsgList(rowDataList, clear) ? null : ERROR_MSG_SAVE_MSG_LIST;
                    } else {
                        return ERROR_MSG_GET_MSG;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "解析JSON失败！", e);
                    return ERROR_MSG_DATA;
                }
            } else {
                return ERROR_MSG_UNKNOW;
            }

        } catch (SSWYNetworkException e) {
            return e.getMessage();
        }
    }

    /**
     * Returns false for a null or empty list without touching the database. Otherwise it empties
     * the table (when clear is true) and inserts every row inside one transaction.
     */
    public boolean saveMsgList(List<ContentValues> rowDataList, boolean clear) {
        boolean success = false;

        if (rowDataList == null || rowDataList.isEmpty()) {
            return success;
        }

        success = true;
        DBHelper.beginTransaction();
        try {
            if (clear) {
                DBHelper.clearTable(T_SSWY_MESSAGE);
            }

            for(ContentValues rowData : rowDataList) {
                // A failed insert throws, which skips setTransactionSuccessful. endTransaction in
                // finally then closes the transaction without marking it successful, and the
                // method returns false.
                success = DBHelper.insert(T_SSWY_MESSAGE, rowData);
                if (!success) {
                    throw new Exception("插入一条消息失败：msg={" + rowData.toString() + "}");
                }
            }

            DBHelper.setTransactionSuccessful();

            return success;
        } catch (Exception e) {
            Log.e(TAG, "保存消息列表失败：", e);
            return false;
        } finally {
            DBHelper.endTransaction();
        }
    }

    /**
     * Appends one map per stored row to msgList, in descending n_id order. The getter indices 0 to
     * 5 follow the order of the columns in the select list.
     */
    public void initMsgList(List<Map<String, Object>> msgList) {
        if (msgList == null) {
            msgList = new ArrayList<Map<String, Object>>();
        }

        String sql = "select n_id, c_title, c_content, d_create, c_creator, n_status from "
                + T_SSWY_MESSAGE + " order by n_id desc";

        Map<String, Object> msgMap;
        Cursor cursor = DBHelper.query(sql, null);
        try {
            while (cursor.moveToNext()) {
                msgMap = new HashMap<String, Object>();

                msgMap.put("id", cursor.getInt(0));

                String content = cursor.getString(2);
                // A NULL title falls back to the content text.
                if (cursor.isNull(1)) {
                    msgMap.put("title", content);
                } else {
                    msgMap.put("title", cursor.getString(1));
                }

                msgMap.put("content", content);

                long timestamp = cursor.getLong(3);
                // Two forms of the same timestamp: createTime comes from TimeUtils, and
                // createTime2 is formatted as yyyy-MM-dd HH:mm.
                msgMap.put("createTime", TimeUtils.convertTimestamp(timestamp));
                msgMap.put("createTime2", DateUtils
                        .convertForDisplay(timestamp, "yyyy-MM-dd HH:mm"));

                // The c_creator column is exposed under the key court.
                msgMap.put("court", cursor.getString(4));

                int status = cursor.getInt(5);
                msgMap.put("status", status);
                // status 1 marks an unread message
                if (status == 1) {
                    msgMap.put("icon", R.drawable.icon_msg_unread);
                } else {
                    msgMap.put("icon", R.drawable.icon_msg_read);
                }

                msgList.add(msgMap);
            }
        } finally {
            // The cursor is closed even when a getter throws.
            cursor.close();
        }
    }

    /**
     * Sets n_status on the row whose n_id matches msgId, passed as a string bind argument, and
     * returns whatever DBHelper.update reports.
     */
    public boolean updateMsgStatusInTbl(int msgId, int status) {
        ContentValues values = new ContentValues();
        values.put("n_status", status);

        return DBHelper
                .update(T_SSWY_MESSAGE, values, "n_id = ?", new String[] { String.valueOf(msgId) });
    }

}
