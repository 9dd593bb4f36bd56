/*
 * Talks to the server for one feature: it lists entries and cases page by page, loads one entry
 * with its replies, loads case data for a new entry, and creates, edits or deletes entries. Each
 * public method builds a form parameter list and posts it with netUtils to the server address plus
 * a fixed path. It then reads a JSON reply whose boolean "success" decides the outcome. List
 * methods hand their raw JSON to a private parser that fills the caller's list and adds a null
 * last element for a full page. Failures are caught and logged, so callers get an empty list, an
 * error text or a failed SimpleResponse rather than an exception.
 */
package com.zennotec.susong51.mobile.logic;

import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.googlecode.androidannotations.api.Scope;
import com.zennotec.susong51.mobile.exception.SSWYNetworkException;
import com.zennotec.susong51.mobile.pojo.LxfgAjVO;
import com.zennotec.susong51.mobile.pojo.LxfgHfxxVO;
import com.zennotec.susong51.mobile.pojo.LxfgVO;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.xml.entity.SimpleResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用于从服务器端获取和提交联系法官数据
 */
@EBean(scope = Scope.Singleton)
public class LxfgLogic {
	/**
	 * Supplies both the server base address and the post call that every public method uses.
	 */
	@Bean
	NetUtils netUtils;
	
	@Pref
	ConfigPrefs_ configPrefs;
	/**
	 * saveType values sent to the server. The create and edit methods only compare against
	 * SAVETYPE_ZC, so any other value, not just SAVETYPE_TJ, gets the submit wording.
	 */
	public static final String SAVETYPE_ZC = "1";//暂存
	public static final String SAVETYPE_TJ = "3";//提交
	private static final String TAG = LxfgLogic.class.getSimpleName();
	/**
	 * Sent as the rows parameter, and also the list size at which the parsers append the null
	 * end-of-page element.
	 */
	public static final int PAGE_SIZE = 10; // 每页显示的个数
	/**
	 * 方法说明：
	 * 获取联系法官列表
	 * @param caseType 查询状态
	 * @param searchStr 查询条件
	 * @param pageIndex 当前访问的页码数
	 * @return 联系法官列表对像
	 */
	public List<Map<String, String>> getLxfgList(String caseType,String searchStr,int pageIndex){
		String url = netUtils.getServerAddress() + "mobile/pro/lxfg/loadLxfgList.htm";
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("queryStatus",caseType));
		paramsList.add(new BasicNameValuePair("queryValue",searchStr));
		// Page number and size are sent as strings, e.g. pageIndex 3 becomes "3" and rows becomes
		// "10".
		paramsList.add(new BasicNameValuePair("page", pageIndex+""));
		paramsList.add(new BasicNameValuePair("rows",PAGE_SIZE+""));

		// Returned even when the post or the parsing fails. A network error gives an empty list,
		// while a JSONException on a later array item leaves the maps already added in place.
		List<Map<String,String>> dataList = new ArrayList<Map<String, String>>();
		try {
			String resJson = netUtils.post(url,paramsList);
			// A null reply skips parsing and yields an empty list.
			if(resJson != null){
				parseLxfgDatas(dataList,resJson);
			}
		} catch (SSWYNetworkException e) {
			Log.e(TAG, "获取联系法官数据出错！",e);
		} catch (JSONException e) {
			Log.e(TAG, "解析联系法官数据出错！", e);
		}
		return dataList;
	}

	/**
	 * 方法说明：
	 * 获取案件信息列表
	 * @param pageIndex 当前访问的页码数
	 * @return 案件列表对像
	 */
	public List<Map<String, String>> getAjList(final int pageIndex) {
		String url = netUtils.getServerAddress()
				+ "mobile/pro/lxfg/loadAjList.htm";
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("page", pageIndex + ""));
		paramsList.add(new BasicNameValuePair("rows", PAGE_SIZE + ""));

		// Uses the same error handling as getLxfgList, so a failure and an empty page both come
		// back as an empty list.
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		try {
			String resJson = netUtils.post(url, paramsList);
			if (resJson != null) {
				parseLxfgAjDatas(dataList, resJson);
			}
		} catch (SSWYNetworkException e) {
			Log.e(TAG, "获取联系法官数据出错！", e);
		} catch (JSONException e) {
			Log.e(TAG, "解析联系法官数据出错！", e);
		}
		return dataList;
	}
	
	/**
	 * 方法说明：
	 * 获取联系法官详情
	 * @param sxzxBh  联系法官的ID
	 * @return 联系法官的内容及回复信息
	 */
	public LxfgVO getLxfgDetail(String sxzxBh){
		String url = netUtils.getServerAddress() + "mobile/pro/lxfg/detail.htm";
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("id", sxzxBh));
		LxfgVO lxfgVo = new LxfgVO();
		try {
			String resJson = netUtils.post(url,paramsList);
			JSONObject jObject = new JSONObject(resJson);
			boolean success = jObject.getBoolean("success");
			
			// Detail is parsed before replies. If reply parsing throws, lxfgVo keeps the detail
			// fields and any replies added so far, gets the parse error text, and success stays
			// unset.
			if(success){
				parseLxfgDetail(lxfgVo,jObject);
				parseLxfgHfxx(lxfgVo,jObject);
				lxfgVo.setSuccess(true);
			}else{
				// The server's own message becomes the error text handed to the caller.
				lxfgVo.setError(jObject.getString("message"));
			}
		} catch (SSWYNetworkException e) {
			lxfgVo.setError("获取联系法官数据出错！");
			Log.e(TAG, "获取联系法官数据出错！",e);
		} catch (JSONException e) {
			lxfgVo.setError("解析联系法官数据出错！");
			Log.e(TAG, "解析联系法官数据出错！",e);
		}
		return lxfgVo;
	}

	/**
	 * 方法说明：
	 * 获取案件信息，以创建联系法官页面
	 * @param ajbh  案件Id
	 * @return 案件信息
	 */
	public LxfgAjVO getLxfgAj(String ajbh) {
		String url = netUtils.getServerAddress()
				+ "mobile/pro/lxfg/createLxfg.htm";
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("ajbh", ajbh));
		LxfgAjVO lxfgAjVo = new LxfgAjVO();
		try {
			String resJson = netUtils.post(url, paramsList);
			JSONObject jObject = new JSONObject(resJson);
			boolean success = jObject.getBoolean("success");
			
			// Unlike getLxfgDetail, neither a false success nor a caught exception records an
			// error, so the caller gets an LxfgAjVO with unset fields. The reply keys differ from
			// the setters: CAjbh fills CBh and CLxfg fills CCbfg.
			if(success){
				lxfgAjVo.setCBh(jObject.getString("CAjbh"));
				lxfgAjVo.setCAh(jObject.getString("CAh"));
				lxfgAjVo.setCCbfg(jObject.getString("CLxfg"));
			}
			
		} catch (SSWYNetworkException e) {
			Log.e(TAG, "获取联系法官数据出错！", e);
		} catch (JSONException e) {
			Log.e(TAG, "解析联系法官数据出错！", e);
		}
		return lxfgAjVo;
	}
	
	/**
	 * 提交暂存联系法官
	 * @param ajbh 案件Id
	 * @param title 标题
	 * @param content 内容
	 * @param saveType 类型　
	 * @return 保存成功与否
	 */
	public SimpleResponse doCreateLxfg(String ajbh,String title,String content,String saveType){
		String url = netUtils.getServerAddress() + "mobile/pro/lxfg/doCreateLxfg.htm";
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("ajbh",ajbh));
		paramsList.add(new BasicNameValuePair("title",title));
		paramsList.add(new BasicNameValuePair("content",content));
		paramsList.add(new BasicNameValuePair("saveType",saveType));
		SimpleResponse response = new SimpleResponse();
		String tipStr = "";
		// The tip only shapes the message text: "1" gives 新建留言成功 on success, and anything else
		// gives 提交留言成功.
		if(SAVETYPE_ZC.equals(saveType)){
			tipStr = "新建";
		}else{
			tipStr = "提交";
		}
		try {
			String resJson = netUtils.post(url, paramsList);
			JSONObject jObject = new JSONObject(resJson);
			boolean success = jObject.getBoolean("success");
			if(!success){
				response.set(false, jObject.getString("message"));
			}else{
				response.set(true, tipStr+"留言成功");
			}
		} catch (Exception e) {
			Log.e(TAG, tipStr + "留言出错！", e);
			response.set(false, tipStr+"留言出错！");
		}
		return response;
	}
	
	/**
	 * 提交暂存联系法官
	 * @param id联系法官的ID
	 * @param title 标题
	 * @param content 内容
	 * @param saveType 类型　
	 * @return 保存成功与否
	 */
	public SimpleResponse doEditLxfg(String id,String title,String content,String saveType){
		String url = netUtils.getServerAddress() + "mobile/pro/lxfg/doEditLxfg.htm";
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("id",id));
		paramsList.add(new BasicNameValuePair("title",title));
		paramsList.add(new BasicNameValuePair("content",content));
		paramsList.add(new BasicNameValuePair("saveType",saveType));
		SimpleResponse response = new SimpleResponse();
		String tipStr = "";
		// Follows the same flow as doCreateLxfg; only the draft wording differs, using 修改 instead
		// of 新建.
		if(SAVETYPE_ZC.equals(saveType)){
			tipStr = "修改";
		}else{
			tipStr = "提交";
		}
		try {
			String resJson = netUtils.post(url, paramsList);
			JSONObject jObject = new JSONObject(resJson);
			boolean success = jObject.getBoolean("success");
			if(!success){
				response.set(false, jObject.getString("message"));
			}else{
				response.set(true, tipStr+"留言成功");
			}
		} catch (Exception e) {
			Log.e(TAG, tipStr + "留言出错！", e);
			response.set(false, tipStr+"留言出错！");
		}
		return response;
	}
	
	/**
	 * 删除联系法官
	 * @param id联系法官的ID
	 * @return 删除成功与否
	 */
	public SimpleResponse deleteLxfg(String id) {
		String url = netUtils.getServerAddress() + "mobile/pro/lxfg/deleteLxfg.htm";
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("id",id));
		SimpleResponse response = new SimpleResponse();
		try {
			String resJson = netUtils.post(url, paramsList);
			JSONObject jObject = new JSONObject(resJson);
			boolean success = jObject.getBoolean("success");
			// Reply handling matches the create and edit methods, but with a fixed success text.
			if(!success){
				response.set(false, jObject.getString("message"));
			}else{
				response.set(true, "删除留言成功");
			}
		} catch (Exception e) {
			Log.e(TAG, "删除留言出错！", e);
			response.set(false, "删除留言出错！");
		}
		return response;
	}
	
	/**
	 * Reads the nested "lxfg" object. getString throws JSONException if any of the six keys is
	 * missing, and getLxfgDetail turns that into its parse error.
	 */
	private void parseLxfgDetail(LxfgVO lxfgVo, JSONObject jObject) throws JSONException {
		JSONObject lxfgJson = jObject.getJSONObject("lxfg");
		lxfgVo.setCBh(lxfgJson.getString("CBh"));
		lxfgVo.setCAjAh(lxfgJson.getString("CAjAh"));
		lxfgVo.setCCbfg(lxfgJson.getString("CCbfg"));
		lxfgVo.setCLyrq(lxfgJson.getString("CLyrq"));
		lxfgVo.setCTitle(lxfgJson.getString("CTitle"));
		lxfgVo.setCContent(lxfgJson.getString("CContent"));
	}
	
	private void parseLxfgHfxx(LxfgVO lxfgVo, JSONObject jObject) throws JSONException {
		// Appends each reply, in server order, to the list returned by getHfxxList. Callers pass a
		// fresh LxfgVO, so replies do not accumulate across calls.
		JSONArray hfxxArr = jObject.getJSONArray("hfxxList");
		int iSize = hfxxArr.length();
		for (int i = 0; i < iSize; i++) {
			JSONObject hfxxJson = hfxxArr.getJSONObject(i);
			LxfgHfxxVO hfxxVo = new LxfgHfxxVO();
			hfxxVo.setCBh(hfxxJson.getString("CBh"));
			hfxxVo.setCCbfgMc(hfxxJson.getString("CCbfgMc"));
			hfxxVo.setCHfrq(hfxxJson.getString("CHfrq"));
			hfxxVo.setCHfnr(hfxxJson.getString("CHfnr"));
			lxfgVo.getHfxxList().add(hfxxVo);
		}
	}
	
	/**
	 * Map keys match the JSON keys. A false success adds nothing and reports no error, so
	 * getLxfgList sees it as an empty page.
	 */
	private void parseLxfgDatas(List<Map<String, String>> dataList,String resJson) throws JSONException{
		JSONObject jObject = new JSONObject(resJson);
		boolean success = jObject.getBoolean("success");
		if(success){
			JSONArray jsArray = jObject.getJSONArray("lxfgList");
			int iSize = jsArray.length();
			for (int i = 0; i < iSize; i++) {
				JSONObject jsObj = jsArray.getJSONObject(i);
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("CBh", jsObj.getString("CBh"));
				dataMap.put("CTitle", jsObj.getString("CTitle"));
				dataMap.put("CAjAh", jsObj.getString("CAjAh"));
				dataMap.put("NStatus", jsObj.getString("NStatus"));
				dataMap.put("DLyrq", jsObj.getString("DLyrq"));
				dataList.add(dataMap);
			}
			// 满页时在末尾放一个null占位
			if(dataList.size() >= PAGE_SIZE){
				while(dataList.remove(null));
				dataList.add(null);
			}
		}
	}
	
	private void parseLxfgAjDatas(List<Map<String, String>> dataList,
			String resJson) throws JSONException {
		JSONObject jObject = new JSONObject(resJson);
		boolean success = jObject.getBoolean("success");
		if (success) {
			JSONArray jsArray = jObject.getJSONArray("ajList");
			int iSize = jsArray.length();
			for (int i = 0; i < iSize; i++) {
				JSONObject jsObj = jsArray.getJSONObject(i);
				Map<String, String> dataMap = new HashMap<String, String>();
				// Renames reply keys for the list: bh becomes CBh, ah becomes CAh and cbr becomes
				// CCbfg.
				dataMap.put("CBh", jsObj.getString("bh"));
				dataMap.put("CAh", jsObj.getString("ah"));
				dataMap.put("CCbfg", jsObj.getString("cbr"));
				dataList.add(dataMap);
			}
			// 满页时在末尾放一个null占位
			if (dataList.size() >= PAGE_SIZE) {
				while (dataList.remove(null))
					;
				dataList.add(null);
			}
		}

	}

}
