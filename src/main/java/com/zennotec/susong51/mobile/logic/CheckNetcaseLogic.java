/*
 * Fetches "layy" case lists and details from the server as JSON and keeps list rows in the local
 * netcase_list table. Both list methods put a URL-encoded JSON "p" parameter on the URL and call
 * netUtils.get. On success they store the rows with insertnetcaseArr and then let balanceCatchNum
 * check the row count against MAX_CATCH_NUM. getMoreNetcaseList also turns the rows into
 * CheckNetcaseVO objects for the caller. Each of the three server fetches returns a string: null
 * on success, "" for no data, otherwise a server message, a resource string or the network
 * exception text.
 */
package com.zennotec.susong51.mobile.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.res.StringRes;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.datasource.DBHelper;
import com.zennotec.susong51.mobile.exception.SSWYNetworkException;
import com.zennotec.susong51.mobile.pojo.CheckNetcaseVO;
import com.zennotec.susong51.mobile.utils.JSONUtil;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.utils.TimeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class CheckNetcaseLogic {
    /** 调试日志输出开关 */
    public final static boolean DEBUG = true;

    /** netcase缓存所在的表名 */
    public final static String NETCASE_TAB = "netcase_list";

    /** 刷新列表数据URL */
    public final static String NETCASE_REFRESH_LIST_URL =
            "mobile/pro/layy/refreshLayyList.htm";

    /** 加载更多列表数据URL */
    public final static String NETCASE_MORE_LIST_URL =
            "mobile/pro/layy/moreLayyList.htm";

    /** 详情数据URL */
    public final static String NETCASE_DETAIL_URL =
            "mobile/pro/layy/layyDetail.htm";

    /** 最大列表缓存数目 */
    public final static int MAX_CATCH_NUM = 20;

    /** 剩余缓存额度小于此值时执行缓存平衡 */
    public final static int MAX_PAGE_NUM = 10;

    /**
     * These three messages are loaded from resources by the subclass's init step before any fetch
     * can return them.
     */
    @StringRes(R.string.error_msg_data)
    String ERROR_MSG_DATA;

    @StringRes(R.string.error_save_data)
    String ERROR_SAVE_DATA;

    @StringRes(R.string.error_msg_unknow)
    String ERROR_MSG_UNKNOW;

    public final static String TAG = "CheckNetcaseLogic";

    /**
     * Supplies the server base address and performs the GETs; its SSWYNetworkException becomes the
     * returned message in each fetch.
     */
    @Bean
    NetUtils netUtils;

    /**
     * 刷新列表信息
     * @param userid
     *            请求参数id
     * @param timeStamp
     *            更新时间戳
     * @return 错误信息，成功时为null，无数据时为空串
     */
    public String getRefrsNetcaseList(String userid, long timeStamp) {
        JSONObject params = new JSONObject();
        String url = netUtils.getServerAddress() + NETCASE_REFRESH_LIST_URL;
        // Without a userid, or with timestamp 0, the request is sent with no "p" parameter and the
        // exceedMax check below is also skipped.
        if (userid != null && timeStamp != 0) {
            // A failed put is only logged, and the URL is still built from whatever params holds.
            try {
                params.put("timestamp", timeStamp);
                params.put("id", userid);
            } catch (JSONException e) {
                Log.e(TAG, "构造p参数失败：timestamp=" + timeStamp, e);
            }
            try {
                // The whole JSON object is encoded as one query value, so its braces and quotes
                // travel as %7B, %7D and %22.
                url += "?p="
                        + URLEncoder.encode(params.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "存在非UTF8字符：timestamp=" + timeStamp, e);
            }
        }
        String errorMsg = null;

        try {
            String strResult = netUtils.get(url);
            logDebugMsg(strResult);
            JSONObject jsonResult = new JSONObject(strResult);
            boolean success = jsonResult.getBoolean("success");
            // A timestamped refresh requires the exceedMax key, and it is read before success is
            // checked; if it is absent, getBoolean throws and ERROR_MSG_DATA is returned. When it
            // is true the table is emptied first, so the cache then holds only this response's
            // rows.
            if (userid != null && timeStamp != 0) {
                boolean exceedMax = jsonResult.getBoolean("exceedMax");
                if (exceedMax) {
                    // 清空本地数据缓存
                    clearTabCatch(NETCASE_TAB);
                }
            }
            if (success) {
                JSONArray caseArr = jsonResult.getJSONArray("layyList");
                // If the insert fails, balancing is skipped and ERROR_SAVE_DATA is returned.
                if (caseArr.length() > 0) {
                    // 存储数据集
                    boolean isInsertSuccess = insertnetcaseArr(caseArr);
                    if (!isInsertSuccess) {
                        errorMsg = ERROR_SAVE_DATA;
                        
                    } else {
                        // 执行缓存数目平衡方法
                        balanceCatchNum();
                    }
                } else {
                    // An empty list still checks the rows already stored, which a clear above may
                    // have emptied.
                    balanceCatchNum();
                }
                if (caseArr.length() > 0) {

                } else {
                    // "" lets callers tell an empty reply apart from success, which is null.
                    errorMsg = "";
                }
            } else {
                errorMsg = jsonResult.getString("message");
            }
        } catch (JSONException e) {
            // A malformed body or a missing key ends here, whatever step it happened at.
            errorMsg = ERROR_MSG_DATA;
        } catch (SSWYNetworkException e) {
            errorMsg = e.getMessage();
        }
        return errorMsg;
    }

    /**
     * 加载更多列表信息
     * 
     * @param userid
     *            请求参数id
     * @param timeStamp
     *            更新时间戳
     * @param datalist
     *            新增列表
     * @return 错误信息，成功时为null，无数据时为空串
     */
    public String getMoreNetcaseList(String userid, long timeStamp,
            ArrayList<CheckNetcaseVO> datalist) {
        // 先取出数据库已经存在的数据条目数
        int dataCatchLength = getDataCatchCount();

        // The cached row count was read before this request, so the insert decision below uses the
        // size before this page is added.
        JSONObject params = new JSONObject();
        String url = netUtils.getServerAddress() + NETCASE_MORE_LIST_URL;
        // Unlike the refresh, "p" is always sent, even for a null userid or a zero timestamp.
        try {
            params.put("timestamp", timeStamp);
            params.put("id", userid);
        } catch (JSONException e) {
            Log.e(TAG, "构造p参数失败：timestamp=" + timeStamp, e);
        }
        try {
            url += "?p="
                    + URLEncoder.encode(params.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "存在非UTF8字符：timestamp=" + timeStamp, e);
        }

        String errorMsg = null;
        try {
            String strResult = netUtils.get(url);
            JSONObject jsonResult = new JSONObject(strResult);
            boolean success = jsonResult.getBoolean("success");
            if (success) {
                logDebugMsg("more data:upadtatime:" + TimeUtils.convertTimestamp(timeStamp) + strResult);
                JSONArray caseArr = jsonResult.getJSONArray("layyList");
                // Rows are stored only while fewer than MAX_CATCH_NUM (20) are cached. With 15
                // cached, the page is inserted and, because 20-15=5 is below MAX_PAGE_NUM (10),
                // balancing runs. With 8 cached, 12 is not below 10, so it does not run. With 20
                // or more cached, nothing is stored, but the rows still reach datalist.
                if (caseArr.length() > 0) {
                    // 数据库缓存量未达到MAX_CATCH_NUM时才进行缓存
                    if (MAX_CATCH_NUM > dataCatchLength) {
                        // 存储数据集
                        boolean isInsertSuccess = insertnetcaseArr(caseArr);
                        if (!isInsertSuccess) {
                            // Returning here leaves datalist without this page's rows.
                            return ERROR_SAVE_DATA;
                            
                        } else {
                            // 剩余缓存额度小于MAX_PAGE_NUM时执行缓存平衡方法
                            if ((MAX_CATCH_NUM - dataCatchLength) < MAX_PAGE_NUM) {
                                balanceCatchNum();
                            }
                        }
                        
                    } 
                    // Rows are appended to the caller's list whether or not they were cached.
                    parseToNetcaseList(caseArr, datalist);

                }
                if (caseArr.length() > 0) {

                } else {
                    // An empty page gives "", a non-empty one null.
                    errorMsg = "";
                }
            } else {
                errorMsg = jsonResult.getString("message");
            }
        } catch (JSONException e) {
            errorMsg = ERROR_MSG_DATA;
        } catch (SSWYNetworkException e) {
            errorMsg = e.getMessage();
        }
        return errorMsg;
    }

    /**
     * 取得详情
     * 
     * @param checkNetcaseVO
     * @return 错误信息，成功时为null
     */
    public String getNetcaseDetail(CheckNetcaseVO checkNetcaseVO) {

        // Details are not cached; they come only from the server and are written into the VO
        // passed in.
        String url = netUtils.getServerAddress() + NETCASE_DETAIL_URL;

        JSONObject params = new JSONObject();
        try {
            // The request carries just the VO's id under the key layyId.
            params.put("layyId", checkNetcaseVO.getId());
        } catch (JSONException e) {
            Log.e(TAG, "构造p参数失败：timestamp=" + checkNetcaseVO.getId(), e);
        }
        try {
            url += "?p="
                    + URLEncoder.encode(params.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "存在非UTF8字符：timestamp=" + checkNetcaseVO.getId(), e);
        }

        String errorMsg = null;

        try {
            String strResult = netUtils.get(url);
            JSONObject jsonResult = new JSONObject(strResult);
            boolean success = jsonResult.getBoolean("success");
            if (success) {
                // The holder returned by getDetail() is filled one section at a time. If a later
                // key is missing, JSONException returns ERROR_MSG_DATA after the earlier sections
                // have already been replaced.
                checkNetcaseVO.getDetail().layyInfo = JSONUtil
                        .getMap(jsonResult.getJSONObject("layyInfo").toString());
                checkNetcaseVO.getDetail().ygList = JSONUtil.getList(jsonResult
                        .getJSONArray("ygList"));
                checkNetcaseVO.getDetail().bgList = JSONUtil.getList(jsonResult
                        .getJSONArray("bgList"));
                checkNetcaseVO.getDetail().thirdList = JSONUtil.getList(jsonResult
                        .getJSONArray("thirdList"));
                checkNetcaseVO.getDetail().shList = JSONUtil.getList(jsonResult
                        .getJSONArray("shList"));
                checkNetcaseVO.getDetail().ssclList = JSONUtil.getList(jsonResult
                        .getJSONArray("ssclList"));

                // A null map from JSONUtil.getMap for layyInfo is reported as "" (no data).
                if (checkNetcaseVO.getDetail().layyInfo != null) {
                    errorMsg = null;
                } else {
                    errorMsg = "";
                }
            } else {
                errorMsg = jsonResult.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            errorMsg = ERROR_MSG_DATA;
        } catch (SSWYNetworkException e) {
            // Unlike the list methods, this uses toString(), so the message is prefixed with the
            // exception's class name.
            errorMsg = e.toString();
        }
        return errorMsg;
    }

    /**
     * 取得当前总的数据缓存量
     * 
     */
    private int getDataCatchCount() {
        int dataCount = 0;
        String sql = "select * from netcase_list order by d_update DESC";
        if (DEBUG) {
            Log.d(TAG, "sql:" + sql);
        }
        // Counts rows by running the full ordered select and reading the cursor's size; the cursor
        // is closed before returning.
        Cursor cs = DBHelper.query(sql, null);
        dataCount = cs.getCount();
        cs.close();
        return dataCount;
    }

    /**
     * 插入案件集合
     * 
     * @param caseArr
     * @return
     */
    private boolean insertnetcaseArr(JSONArray caseArr) {
        // Each element gets its own transaction. An element missing "id" or "update" throws before
        // the insert, so its transaction ends without being marked successful and it is skipped,
        // while isSuccess stays true. A failed insert breaks out before setTransactionSuccessful
        // and returns false; earlier elements keep their own completed transactions.
        boolean isSuccess = true;
        for (int i = 0; i < caseArr.length(); i++) {
            DBHelper.beginTransaction();
            try {

                JSONObject netcase = caseArr.getJSONObject(i);
                // 构造要插入的数据
                ContentValues cv = new ContentValues();
                // id and update are required because getString and getLong throw; the other
                // columns fall back to "" through optString.
                cv.put("c_id", netcase.getString("id"));
                cv.put("c_courtname", netcase.optString("courtName"));
                cv.put("c_proUserName", netcase.optString("proUserName"));
                cv.put("c_dsrName", netcase.optString("dsrName"));
                cv.put("c_statusName", netcase.optString("statusName"));
                cv.put("d_update", netcase.getLong("update"));

                boolean success = DBHelper.insert("netcase_list", cv);
                if (!success) {
                    isSuccess = false;
                    break;
                }
                DBHelper.setTransactionSuccessful();
            } catch (JSONException e) {
                // 解析失败的条目跳过
            }finally{
                DBHelper.endTransaction();
            }
        }
        return isSuccess;
    }

    /**
     * 取得全部缓存数据
     * 
     * @return
     */
    public ArrayList<CheckNetcaseVO> getAllDataCatch() {
        // Rows come back newest first by d_update, read from the same columns insertnetcaseArr
        // writes; an empty table gives an empty list.
        String sql = "select * from netcase_list order by d_update DESC";
        if (DEBUG) {
            Log.d(TAG, "sql:" + sql);
        }
        ArrayList<CheckNetcaseVO> checknetcaseVolist = new ArrayList<CheckNetcaseVO>();
        Cursor cs = DBHelper.query(sql, null);
        while (cs.moveToNext()) {
            CheckNetcaseVO checkNetcaseVO = new CheckNetcaseVO();
            // 解析数据
            checkNetcaseVO.setId(cs.getString(cs
                    .getColumnIndex("c_id")));
            checkNetcaseVO.setUpdateTime(cs.getLong(cs
                    .getColumnIndex("d_update")));
            checkNetcaseVO.setCourtName(cs.getString(cs
                    .getColumnIndex("c_courtname")));
            checkNetcaseVO.setProUserName(cs.getString(cs
                    .getColumnIndex("c_proUserName")));
            checkNetcaseVO.setDsrName(cs.getString(cs
                    .getColumnIndex("c_dsrName")));
            checkNetcaseVO.setStateName(cs.getString(cs
                    .getColumnIndex("c_statusName")));
            checknetcaseVolist.add(checkNetcaseVO);
        }
        cs.close();
        return checknetcaseVolist;
    }

    /**
     * 把JsonArray转化后加入列表
     * 
     * @param caseArr
     * @param datalist
     */
    private void parseToNetcaseList(JSONArray caseArr,
            ArrayList<CheckNetcaseVO> datalist) {
        // Uses the same field mapping as insertnetcaseArr; an element that fails to parse is
        // logged and skipped, and the rest are appended in array order.
        for (int i = 0; i < caseArr.length(); i++) {
            CheckNetcaseVO checkNetcaseVO = new CheckNetcaseVO();
            try {
                JSONObject netcase = caseArr.getJSONObject(i);
                // 解析数据
                checkNetcaseVO.setId(netcase.getString("id"));
                checkNetcaseVO.setUpdateTime(netcase.getLong("update"));
                checkNetcaseVO.setCourtName(netcase.optString("courtName"));
                checkNetcaseVO.setProUserName(netcase.optString("proUserName"));
                checkNetcaseVO.setDsrName(netcase.optString("dsrName"));
                checkNetcaseVO.setStateName(netcase
                        .optString("statusName"));

                
                datalist.add(checkNetcaseVO);

            } catch (JSONException e) {
                logDebugMsg("erro parse data to list");
            }

        }
    }

    /**
     * 清空某个表的数据缓存
     * 
     * @param tab
     */
    private void clearTabCatch(String tab) {

        // Deletes every row of the given table in one transaction; the only caller passes
        // NETCASE_TAB.
        DBHelper.beginTransaction();
        String sql = "delete from " + tab;
        // 删除数据
        DBHelper.execSQL(sql, null);
        DBHelper.setTransactionSuccessful();
        DBHelper.endTransaction();
    }

    /**
     * 判断当前总的数据缓存量是否大于缓存额度，大于则记录溢出条目的id
     */
    private void balanceCatchNum() {

        // 获取当前数据缓存量
        int dataCount = getDataCatchCount();
        // At exactly 20 rows this passes but the count check below fails, so only counts above 20
        // go further.
        if (dataCount >= MAX_CATCH_NUM) {

            String sql = "select * from netcase_list order by d_update DESC";
            if (DEBUG) {
                Log.d(TAG, "sql:" + sql);
            }
            Cursor cs = DBHelper.query(sql, null);
            try {
                int count = cs.getCount();
                if (count > MAX_CATCH_NUM) {
                    // In newest-first order the last row is the oldest, so walking backwards
                    // collects count - MAX_CATCH_NUM of the oldest ids; 23 rows give the 3 oldest.
                    // The ids are only logged here, and no rows are removed.
                    cs.moveToLast();
                    ArrayList<String> idlist = null;
                    for (int i = 0; i < (count - MAX_CATCH_NUM); i++) {
                        if (i == 0) {
                            idlist = new ArrayList<String>();
                        }
                        idlist.add(cs.getString(cs.getColumnIndex("c_id")));
                        cs.moveToPrevious();
                    }
                    
                    logDebugMsg("the balanceCatchNum 溢出条目id:" + idlist);
                }
            } finally {
                cs.close();
            }
        }
    }

    /**
     * 输出调试的log信息
     */
    private void logDebugMsg(String msg) {
        // DEBUG is a constant true, so every message is written at info level.
        if (DEBUG) {
            Log.i(TAG, msg);
        }

    }
}
