/*
 * Downloads aj records and their jzjd, dsr and spcy detail rows from the server, stores them in
 * local SQLite tables through DBHelper, and reads them back as maps or AjVO objects. Each fetch
 * method builds a JSON object, URL-encodes it as the single query parameter p, calls netUtils.get,
 * and checks the success flag of the reply before writing rows inside transactions. Fetch methods
 * return null on success and a message string on failure; fetchAjUpdateCount instead returns a
 * count or -1. After detail rows are saved, the aj is re-read through queryAjVOById and put into
 * ajCache as the current aj. Incremental fetches send timestamps kept in t_ajcx_fetch for the list
 * and in each aj's d_update column for detail.
 */
package com.zennotec.susong51.mobile.logic;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.annotations.res.StringRes;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.AjCache;
import com.zennotec.susong51.mobile.cache.FyCache;
import com.zennotec.susong51.mobile.datasource.DBHelper;
import com.zennotec.susong51.mobile.exception.SSWYNetworkException;
import com.zennotec.susong51.mobile.pojo.AjVO;
import com.zennotec.susong51.mobile.pojo.DsrVO;
import com.zennotec.susong51.mobile.pojo.JzjdVO;
import com.zennotec.susong51.mobile.pojo.SpzzVO;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.utils.SSWYConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AndroidAnnotations builds this bean and fills the annotated fields below, so an instance made
 * with a plain constructor has them all null.
 */
@EBean
public class AjcxLogic {

	/**
	 * Table names used by the insert and delete helpers; the raw SQL strings further down spell
	 * the same names literally, so a rename must change both.
	 */
	public static final String T_AJCX_AJ = "t_ajcx_aj";
	public static final String T_AJCX_JZJD = "t_ajcx_jzjd";
	public static final String T_AJCX_DSR = "t_ajcx_dsr";
	public static final String T_AJCX_SPCY = "t_ajcx_spcy";
	public static final String T_AJCX_FETCH = "t_ajcx_fetch";

	/**
	 * Paths relative to netUtils.getServerAddress(), which every fetch method prepends before
	 * adding the ?p= parameter.
	 */
	public static final String AJ_COUNT_URL = "mobile/pro/ajcx/ajCount.htm";
	public static final String AJ_LIST_URL = "mobile/pro/ajcx/ajList.htm";
	public static final String MORE_AJ_LIST_URL = "mobile/pro/ajcx/moreAjList.htm";
	public static final String AJ_DETAIL_URL = "mobile/pro/ajcx/ajDetail.htm";

	public static final String FIND_AJ_BY_CXM_URL = "mobile/pro/ajcx/findAjByCxm.htm";

	private static final String TAG = AjcxLogic.class.getSimpleName();
	/**
	 * Primary key of the single t_ajcx_fetch row that insertAjArr writes and getAjListLastUpdate
	 * reads, holding the server timestamp of the last list fetch.
	 */
	private static final String AJCX_FETCH_ID = "1";

	@RootContext
	Activity activity;

	@Pref
	ConfigPrefs_ configPrefs;

	@Bean
	NetUtils netUtils;

	@Bean
	AjCache ajCache;

	@Bean
	FyCache fyCache;

	/**
	 * Resource strings handed back to callers as results: ERROR_SAVE_DATA when a local write
	 * returns false, ERROR_MSG_DATA when the reply lacks an expected JSON key or type.
	 */
	@StringRes(R.string.error_msg_unknow)
	String ERROR_MSG_UNKNOW;
	@StringRes(R.string.error_save_data)
	String ERROR_SAVE_DATA;
	@StringRes(R.string.error_msg_data)
	String ERROR_MSG_DATA;

	/**
	 * Looks up one aj by cxm and zjhm, saves it with all its detail rows, then caches the stored
	 * copy as the current aj; returns null on success or a message otherwise.
	 */
	public String fetchAjByCxm(String cxm, String zjhm) {
		String result = null;
		JSONObject p = new JSONObject();
		try {
			p.put("cxm", cxm);
			p.put("zjhm", zjhm);
		} catch (JSONException e) {
			Log.e(TAG, "构造p参数失败：cxm=" + cxm, e);
		}
		String url = netUtils.getServerAddress() + FIND_AJ_BY_CXM_URL;
		try {
			// The whole JSON object travels as one URL-encoded query value, e.g. {"cxm":"a"}
			// becomes p=%7B%22cxm%22%3A%22a%22%7D.
			url += ("?p=" + URLEncoder.encode(p.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "存在非UTF8字符：cxm=" + cxm, e);
		}
		try {
			String strResult = netUtils.get(url);
			JSONObject jsonResult = new JSONObject(strResult);
			boolean success = jsonResult.getBoolean("success");
			if (success) {
				JSONObject ajJson = jsonResult.getJSONObject("aj");
				JSONArray ajdtArr = jsonResult.getJSONArray("ajdtList");
				JSONArray dsrArr = jsonResult.getJSONArray("dsrList");
				JSONArray spcyArr = jsonResult.getJSONArray("spcyList");
				// The aj row and its detail rows are written under one outer begin/end pair, which
				// wraps the transactions opened by insertAj and insertAjDetail.
				boolean re = insertAjAndAjDetail(ajJson, ajdtArr, dsrArr, spcyArr);
				if (!re) {
					result = ERROR_SAVE_DATA;
				} else {
					// 查询当前案件信息
					AjVO currentAjVO = queryAjVOById(ajJson.getString("id"));
					// The cache gets the row re-read from the database, including its jzjd, dsr
					// and spcy lists, rather than the raw JSON.
					ajCache.setCurrentAjVO(currentAjVO);
				}
			} else {
				result = jsonResult.getString("message");
			}
		} catch (JSONException e) {
			result = ERROR_MSG_DATA;
		} catch (SSWYNetworkException e) {
			result = e.getMessage();
		}
		return result;
	}

	/**
	 * First-page fetch: passing a null timestamp makes _fetchAjList fall back to the stored last
	 * fetch time.
	 */
	public String fetchAjList() {
		String url = netUtils.getServerAddress() + AJ_LIST_URL;
		return _fetchAjList(url, null);
	}

	/**
	 * Fetches further pages starting from the caller's timestamp; the long is boxed, so the stored
	 * fetch time is never consulted here.
	 */
	public String fetchMoreAjList(long timestamp) {
		String url = netUtils.getServerAddress() + MORE_AJ_LIST_URL;
		return _fetchAjList(url, timestamp);
	}

	/**
	 * Shared list fetch; returns null when rows were saved, "" when the server sent an empty
	 * ajList, ERROR_SAVE_DATA when saving failed, or an error message.
	 */
	private String _fetchAjList(String url, Long timestamp) {
		String result = null;
		// 1.准备参数
		JSONObject p = new JSONObject();
		// When getAjListLastUpdate also finds no row, as before the first successful fetch, no
		// timestamp key is sent and the request carries p={}.
		if (timestamp == null) {
			timestamp = getAjListLastUpdate();
		}
		if (timestamp != null) {
			try {
				p.put("timestamp", timestamp);
			} catch (JSONException e) {
				Log.e(TAG, "构造p参数失败：timestamp=" + timestamp, e);
			}
		}
		try {
			url += ("?p=" + URLEncoder.encode(p.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "存在非UTF8字符：timestamp=" + timestamp, e);
		}
		// 2.处理返回结果
		try {
			String strResult = netUtils.get(url);
			JSONObject jsonResult = new JSONObject(strResult);
			boolean success = jsonResult.getBoolean("success");
			if (success) {
				JSONArray ajArray = jsonResult.getJSONArray("ajList");
				// The reply's timestamp is optional; without it the rows are saved but
				// t_ajcx_fetch keeps its previous time.
				if (ajArray.length() > 0) {
					Long ts = null;
					if (jsonResult.has("timestamp"))
						ts = jsonResult.getLong("timestamp");
					boolean re = insertAjArr(ajArray, ts);
					if (!re)
						result = ERROR_SAVE_DATA;
				}
				// An empty string, not null, lets callers tell "nothing new" apart from a
				// successful save.
				if (ajArray.length() <= 0) {
					result = "";
				}
			} else {
				result = jsonResult.getString("message");
			}
		} catch (JSONException e) {
			result = ERROR_MSG_DATA;
		} catch (SSWYNetworkException e) {
			result = e.getMessage();
		}
		return result;
	}

	/**
	 * Refreshes one aj's detail rows; the current aj is cached from the local tables before the
	 * network call, so the cache is set even when the request fails.
	 */
	public String fetchAjDetail(String ajId) {
		String result = null;
		// 1.查询当前案件信息
		ajCache.setCurrentAjVO(queryAjVOById(ajId));
		// 2.准备参数
		JSONObject p = new JSONObject();
		try {
			p.put("ajId", ajId);
			// A timestamp is sent only when jzjd rows exist for this aj; if the aj row itself is
			// missing, getAjUpdateTime yields null and JSONObject.put with a null value leaves the
			// key out.
			if (ajdtExists(ajId)) {
				// 已缓存过该案件的节点
				p.put("timestamp", getAjUpdateTime(ajId));
			}
		} catch (JSONException e) {
			Log.e(TAG, "构造p参数失败：ajId=" + ajId, e);
		}
		String url = netUtils.getServerAddress() + AJ_DETAIL_URL;
		try {
			url += ("?p=" + URLEncoder.encode(p.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "存在非UTF8字符：ajId=" + ajId, e);
		}
		// 3.处理返回结果
		try {
			String strResult = netUtils.get(url);
			JSONObject jsonResult = new JSONObject(strResult);
			boolean success = jsonResult.getBoolean("success");
			if (success) {
				// With hasUpdate false nothing is written and the result stays null, so the
				// already cached AjVO remains current.
				boolean hasUpdate = jsonResult.getBoolean("hasUpdate");
				if (hasUpdate) {
					JSONArray ajdtList = jsonResult.getJSONArray("ajdtList");
					JSONArray dsrList = jsonResult.getJSONArray("dsrList");
					JSONArray spcyList = jsonResult.getJSONArray("spcyList");
					boolean re = insertAjDetail(ajId, ajdtList, dsrList, spcyList);
					if (!re) {
						result = ERROR_SAVE_DATA;
					} else {
						// 3.1查询当前案件信息
						AjVO currentAjVO = queryAjVOById(ajId);
						ajCache.setCurrentAjVO(currentAjVO);
					}
				}
			} else {
				result = jsonResult.getString("message");
			}
		} catch (JSONException e) {
			result = ERROR_MSG_DATA;
		} catch (SSWYNetworkException e) {
			result = e.getMessage();
		}
		return result;
	}

	/**
	 * Asks the server how many aj records changed since the given timestamp and returns that
	 * count, or -1 when the request, the JSON or the success flag fails.
	 */
	public int fetchAjUpdateCount(long timestamp) {
		final int BAD_COUNT = -1;
		// 1.准备参数
		JSONObject p = new JSONObject();
		try {
			p.put("timestamp", timestamp);
		} catch (JSONException e) {
			Log.e(TAG, "构造p参数失败：timestamp=" + timestamp, e);
		}
		String url = netUtils.getServerAddress() + AJ_COUNT_URL;
		try {
			url += ("?p=" + URLEncoder.encode(p.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "存在非UTF8字符：timestamp=" + timestamp, e);
		}
		// 2.获取更新数
		try {
			String strResult = netUtils.get(url);
			JSONObject jsonResult = new JSONObject(strResult);
			boolean success = jsonResult.getBoolean("success");
			if (success) {
				// A successful reply returns here; every failure path only logs and falls through
				// to BAD_COUNT.
				int i = jsonResult.getInt("count");
				Log.d(TAG, "获取案件更新数: " + i);
				return i;
			} else {
				String msg = jsonResult.getString("message");
				Log.e(TAG, msg);
			}
		} catch (JSONException e) {
			Log.e(TAG, ERROR_MSG_DATA);
		} catch (SSWYNetworkException e) {
			Log.e(TAG, e.getMessage());
		}
		return BAD_COUNT;
	}

	/**
	 * Returns one page of the aj table, newest d_update first, with AJ_MAX_BATCH_COUNT as the
	 * limit; an offset of n times that count gives page n counting from zero.
	 */
	public List<Map<String, Object>> queryAjList(int offset) {
		List<Map<String, Object>> ajMapList = new ArrayList<Map<String, Object>>();
		String sql = "select c_id, c_ah, c_ajmc, c_ajjzjd, c_dsr, d_update ,c_laay, c_larq, c_lascr, d_lascrq, c_laspr, d_lasprq, c_cbfy, c_cbts, c_cbr ,c_ajzt from t_ajcx_aj order by d_update desc limit ? offset ?";
		Cursor cursor = DBHelper.query(sql, new String[] {
				String.valueOf(SSWYConstants.AJ_MAX_BATCH_COUNT), String.valueOf(offset) });
		try {
			while (cursor.moveToNext()) {
				Map<String, Object> ajMap = new HashMap<String, Object>();
				ajMap.put("id", cursor.getString(0));
				ajMap.put("ah", cursor.getString(1));
				ajMap.put("ajmc", cursor.getString(2));
				ajMap.put("ajjzjd", cursor.getString(3));
				ajMap.put("dsr", cursor.getString(4));
				ajMap.put("updateTime", cursor.getLong(5));
				ajMap.put("laay", cursor.getString(6));
				// Nullable date columns are checked with isNull because getLong on a NULL column
				// returns 0 rather than null.
				ajMap.put("larq", cursor.isNull(7) ? null : cursor.getLong(7));
				ajMap.put("lascr", cursor.getString(8));
				ajMap.put("lascrq", cursor.isNull(9) ? null : cursor.getLong(9));
				ajMap.put("laspr", cursor.getString(10));
				ajMap.put("lasprq", cursor.isNull(11) ? null : cursor.getLong(11));
				ajMap.put("cbfy", cursor.getString(12));
				ajMap.put("cbts", cursor.getString(13));
				ajMap.put("cbr", cursor.getString(14));
				ajMap.put("ajzt", cursor.getString(15));
				ajMapList.add(ajMap);
			}
		} finally {
			cursor.close();
		}
		return ajMapList;
	}

	/**
	 * Builds the full AjVO from the local tables; column indexes here follow this SELECT, which
	 * orders c_ajzt fourth unlike queryAjList.
	 */
	private AjVO queryAjVOById(String ajId) {
		AjVO ajVO = new AjVO();
		String sql = "SELECT c_id, c_ah, c_ajmc, c_ajjzjd, c_ajzt, c_dsr, d_update, c_laay, c_larq, c_lascr, d_lascrq, c_laspr, d_lasprq, c_cbfy, c_cbts, c_cbr FROM t_ajcx_aj WHERE c_id = ?";
		Cursor cursor = DBHelper.query(sql, new String[] { ajId });
		try {
			// If no row matches, the AjVO keeps its default fields but the three lists are still
			// queried and set, usually empty.
			if (cursor.moveToNext()) {
				ajVO.setId(cursor.getString(0));
				ajVO.setAh(cursor.getString(1));
				ajVO.setAjmc(cursor.getString(2));
				ajVO.setAjjzjd(cursor.getString(3));
				ajVO.setAjzt(cursor.getString(4));
				ajVO.setDsr(cursor.getString(5));
				ajVO.setGxsj(cursor.getLong(6));
				ajVO.setLaay(cursor.getString(7));
				ajVO.setLarq(cursor.isNull(8) ? null : cursor.getLong(8));
				ajVO.setLascr(cursor.getString(9));
				ajVO.setLascrq(cursor.isNull(10) ? null : cursor.getLong(10));
				ajVO.setLaspr(cursor.getString(11));
				ajVO.setLasprq(cursor.isNull(12) ? null : cursor.getLong(12));
				ajVO.setCbfy(cursor.getString(13));
				ajVO.setCbts(cursor.getString(14));
				ajVO.setCbr(cursor.getString(15));
			}
			// 查询节点
			ajVO.setJzjdList(queryJzjdByAj(ajId));
			// 查询当事人
			ajVO.setDsrList(queryDsrListByAj(ajId));
			// 查询审判组织
			ajVO.setSpzzList(querySpzzByAj(ajId));
		} finally {
			cursor.close();
		}

		return ajVO;
	}

	/**
	 * Rows come newest d_create first, so the first element is the latest jzjd.
	 */
	private List<JzjdVO> queryJzjdByAj(String ajId) {
		List<JzjdVO> jzjdList = new ArrayList<JzjdVO>();
		String sql = "SELECT c_id, c_dtmc, c_dtnr, d_create, c_ajid, c_ajzt FROM t_ajcx_jzjd WHERE c_ajid = ? order by d_create desc";
		Cursor cursor = DBHelper.query(sql, new String[] { ajId });
		try {
			while (cursor.moveToNext()) {
				JzjdVO jzjdVO = new JzjdVO();
				jzjdVO.setId(cursor.getString(0));
				jzjdVO.setDtmc(cursor.getString(1));
				jzjdVO.setDtnr(cursor.getString(2));
				jzjdVO.setDtsj(cursor.getLong(3));
				jzjdVO.setAjid(cursor.getString(4));
				jzjdVO.setAjzt(cursor.getString(5));
				jzjdList.add(jzjdVO);
			}
		} finally {
			cursor.close();
		}
		return jzjdList;
	}

	/**
	 * c_dlrName and c_dlrDhhm are read here; insertAjDetail does not fill those two columns.
	 */
	private List<DsrVO> queryDsrListByAj(String ajId) {
		List<DsrVO> dsrList = new ArrayList<DsrVO>();
		String sql = "SELECT c_id, c_name, c_dhhm, c_ssdw, c_address, c_dlrName, c_dlrDhhm, c_ajid, c_zjlx, c_zjhm FROM t_ajcx_dsr WHERE c_ajid = ?";
		Cursor cursor = DBHelper.query(sql, new String[] { ajId });
		try {
			while (cursor.moveToNext()) {
				DsrVO dsrVO = new DsrVO();
				dsrVO.setId(cursor.getString(0));
				dsrVO.setName(cursor.getString(1));
				dsrVO.setDhhm(cursor.getString(2));
				dsrVO.setSsdw(cursor.getString(3));
				dsrVO.setAddress(cursor.getString(4));
				dsrVO.setDlrName(cursor.getString(5));
				dsrVO.setDlrDhhm(cursor.getString(6));
				dsrVO.setAjid(cursor.getString(7));
				dsrVO.setZjlx(cursor.getString(8));
				dsrVO.setZjhm(cursor.getString(9));
				dsrList.add(dsrVO);
			}
		} finally {
			cursor.close();
		}
		return dsrList;
	}

	private List<SpzzVO> querySpzzByAj(String ajId) {
		List<SpzzVO> spzzList = new ArrayList<SpzzVO>();
		String sql = "SELECT c_id, c_dw, c_name, c_dhhm, c_ajid FROM t_ajcx_spcy WHERE c_ajid = ?";
		Cursor cursor = DBHelper.query(sql, new String[] { ajId });
		try {
			while (cursor.moveToNext()) {
				SpzzVO spzzVO = new SpzzVO();
				spzzVO.setId(cursor.getString(0));
				spzzVO.setDw(cursor.getString(1));
				spzzVO.setName(cursor.getString(2));
				spzzVO.setDhhm(cursor.getString(3));
				spzzVO.setAjid(cursor.getString(4));
				spzzList.add(spzzVO);
			}
		} finally {
			cursor.close();
		}
		return spzzList;
	}

	/**
	 * Saves each aj and then the fetch time in one transaction; returns true only when every
	 * insert succeeded and setTransactionSuccessful was reached.
	 */
	private boolean insertAjArr(JSONArray ajArr, Long fetchTime) throws JSONException {
		boolean result = false;
		DBHelper.beginTransaction();
		try {
			for (int i = 0; i < ajArr.length(); i++) {
				JSONObject aj = ajArr.getJSONObject(i);
				boolean succ = insertAj(aj);
				if (!succ)
					return result;
			}
			// The fetch time is written only after all aj rows, so a failed aj insert returns
			// before the next list request's timestamp is recorded.
			if (fetchTime != null) {
				ContentValues rowData = new ContentValues();
				rowData.put("c_id", AJCX_FETCH_ID);
				rowData.put("d_last_time", fetchTime);
				boolean re = DBHelper.insert(T_AJCX_FETCH, rowData);
				if (!re) {
					return result;
				}
			}
			DBHelper.setTransactionSuccessful();
			result = true;
		} finally {
			DBHelper.endTransaction();
		}
		return result;
	}

	/**
	 * Returns false as soon as either insert reports failure, leaving setTransactionSuccessful
	 * uncalled; a JSONException propagates to the caller after endTransaction runs in finally.
	 */
	private boolean insertAjAndAjDetail(JSONObject ajJson, JSONArray ajdtArr, JSONArray dsrArr,
			JSONArray spcyArr) throws JSONException {
		DBHelper.beginTransaction();
		try {
			boolean re = insertAj(ajJson);
			if (!re)
				return false;
			re = insertAjDetail(ajJson.getString("id"), ajdtArr, dsrArr, spcyArr);
			if (!re)
				return false;
			DBHelper.setTransactionSuccessful();
		} finally {
			DBHelper.endTransaction();
		}
		return true;
	}

	/**
	 * Maps one aj JSON object to a t_ajcx_aj row; id and gxsj are required and throw JSONException
	 * when absent, the other text keys default to "" through optString.
	 */
	private boolean insertAj(JSONObject ajJson) throws JSONException {
		DBHelper.beginTransaction();
		try {
			ContentValues rowData = new ContentValues();
			rowData.put("c_id", ajJson.getString("id"));
			rowData.put("c_ah", ajJson.optString("ah"));
			rowData.put("c_ajmc", ajJson.optString("ajmc"));
			rowData.put("c_ajjzjd", ajJson.optString("ajjzjd"));
			rowData.put("c_ajzt", ajJson.optString("ajzt"));
			rowData.put("c_dsr", ajJson.optString("dsr"));
			// An absent key or a value of 0 is stored as SQL NULL, so queries that check isNull
			// return null; a nonzero millisecond value is stored unchanged.
			long larq = ajJson.optLong("larq", 0);
			rowData.put("c_larq", larq == 0 ? null : larq);
			rowData.put("c_lascr", ajJson.optString("lascr"));
			long lascrq = ajJson.optLong("lascrq", 0);
			rowData.put("d_lascrq", lascrq == 0 ? null : lascrq);
			rowData.put("c_laspr", ajJson.optString("laspr"));
			long lasprq = ajJson.optLong("lasprq", 0);
			rowData.put("d_lasprq", lasprq == 0 ? null : lasprq);
			rowData.put("c_laay", ajJson.optString("laay"));
			rowData.put("c_cbfy", ajJson.optString("cbfy"));
			rowData.put("c_cbts", ajJson.optString("cbts"));
			rowData.put("c_cbr", ajJson.optString("cbr"));
			// gxsj becomes d_update, which orders queryAjList and is sent back by fetchAjDetail as
			// the detail timestamp.
			rowData.put("d_update", ajJson.getLong("gxsj"));
			boolean re = DBHelper.insert(T_AJCX_AJ, rowData);
			if (!re)
				return false;
			DBHelper.setTransactionSuccessful();
		} finally {
			DBHelper.endTransaction();
		}
		return true;
	}

	/**
	 * Replaces all detail rows of one aj: existing jzjd, dsr and spcy rows are deleted and the
	 * server lists inserted, all between one begin/end pair, so an empty array leaves that table
	 * with no rows for the aj.
	 */
	private boolean insertAjDetail(String ajId, JSONArray ajdtArr, JSONArray dsrArr, JSONArray spcyArr)
			throws JSONException {
		DBHelper.beginTransaction();
		try {
			// 删除原有的节点、当事人和审判组织
			deleteJzjdByAjId(ajId);
			deleteDsrByAjId(ajId);
			deleteSpzzByAjId(ajId);
			// 插入节点
			for (int i = 0; i < ajdtArr.length(); i++) {
				ContentValues rowData = new ContentValues();
				JSONObject ajdt = ajdtArr.getJSONObject(i);
				rowData.put("c_id", ajdt.getString("id"));
				rowData.put("c_dtmc", ajdt.optString("dtmc"));
				rowData.put("c_ajzt", ajdt.optString("ajzt"));
				rowData.put("c_dtnr", ajdt.optString("dtnr"));
				rowData.put("d_create", ajdt.getLong("dtsj"));
				rowData.put("c_ajid", ajId);
				boolean re = DBHelper.insert(T_AJCX_JZJD, rowData);
				if (!re) {
					return false;
				}
			}
			// 插入当事人
			for (int i = 0; i < dsrArr.length(); i++) {
				ContentValues rowData = new ContentValues();
				JSONObject dsr = dsrArr.getJSONObject(i);
				rowData.put("c_id", dsr.getString("id"));
				rowData.put("c_name", dsr.optString("name"));
				// The JSON key lxdh is stored in column c_dhhm, here and for spcy rows below.
				rowData.put("c_dhhm", dsr.optString("lxdh"));
				rowData.put("c_ssdw", dsr.optString("ssdw"));
				rowData.put("c_address", dsr.optString("address"));
				rowData.put("c_zjlx", dsr.optString("zjlx"));
				rowData.put("c_zjhm", dsr.optString("zjhm"));
				rowData.put("c_ajid", ajId);
				boolean re = DBHelper.insert(T_AJCX_DSR, rowData);
				if (!re) {
					return false;
				}
			}

			// 插入审判组织
			for (int i = 0; i < spcyArr.length(); i++) {
				ContentValues rowData = new ContentValues();
				JSONObject spcy = spcyArr.getJSONObject(i);
				rowData.put("c_id", spcy.getString("id"));
				rowData.put("c_dw", spcy.optString("dw"));
				rowData.put("c_name", spcy.optString("name"));
				rowData.put("c_dhhm", spcy.optString("lxdh"));
				rowData.put("c_ajid", ajId);
				boolean re = DBHelper.insert(T_AJCX_SPCY, rowData);
				if (!re) {
					return false;
				}
			}
			DBHelper.setTransactionSuccessful();
		} finally {
			DBHelper.endTransaction();
		}
		return true;
	}

	/**
	 * True when at least one jzjd row exists for the aj; fetchAjDetail uses this to choose between
	 * a full and a timestamped request.
	 */
	private boolean ajdtExists(String ajId) {
		boolean result = false;
		String sql = "select * from t_ajcx_jzjd where c_ajid = ?";
		Cursor cursor = DBHelper.query(sql, new String[] { ajId });
		try {
			int count = cursor.getCount();
			if (count > 0) {
				result = true;
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Returns the aj's d_update, or null when the aj row is absent.
	 */
	private Long getAjUpdateTime(String ajId) {
		Long updateTime = null;
		String sql = "select d_update from t_ajcx_aj where c_id = ?";
		Cursor cursor = DBHelper.query(sql, new String[] { ajId });
		try {
			if (cursor.moveToNext()) {
				updateTime = cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		return updateTime;
	}

	/**
	 * Reads the single t_ajcx_fetch row keyed by AJCX_FETCH_ID; null means no list fetch with a
	 * server timestamp has been saved.
	 */
	private Long getAjListLastUpdate() {
		Long lastUpdate = null;
		String sql = "select d_last_time from t_ajcx_fetch where c_id = ?";
		Cursor cursor = DBHelper.query(sql, new String[] { AJCX_FETCH_ID });
		try {
			if (cursor.moveToNext()) {
				lastUpdate = cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		return lastUpdate;
	}

	/**
	 * These deletes run inside the transaction opened by insertAjDetail, which clears the old rows
	 * just before the new ones are inserted.
	 */
	private void deleteJzjdByAjId(String ajId) {
		DBHelper.delete(T_AJCX_JZJD, "c_ajid = ?", new String[] { ajId });
	}

	private void deleteDsrByAjId(String ajId) {
		DBHelper.delete(T_AJCX_DSR, "c_ajid = ?", new String[] { ajId });
	}

	private void deleteSpzzByAjId(String ajId) {
		DBHelper.delete(T_AJCX_SPCY, "c_ajid = ?", new String[] { ajId });
	}

}
