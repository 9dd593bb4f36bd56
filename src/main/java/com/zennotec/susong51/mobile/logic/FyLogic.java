/*
 * Downloads the court list changed since the last sync and applies it to the local t_sswy_fy_info
 * table. fetchFyInfo sends the stored lastUpdatedFy preference as a watermark. It then applies
 * every returned entry inside one database transaction through updateFyInfo, which deletes or
 * upserts one row. Failures reach the user as a short toast through showMsg rather than being
 * thrown.
 */
package com.zennotec.susong51.mobile.logic;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.res.StringRes;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.datasource.DBHelper;
import com.zennotec.susong51.mobile.exception.SSWYNetworkException;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.NetUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 法庭逻辑.
 * 
 * 
 */
@EBean
public class FyLogic {
	@RootContext
	Activity activity;
	
	@StringRes(R.string.error_msg_data)
	String ERROR_MSG_DATA;
	
	@Pref
	ConfigPrefs_ configPrefs;
	@Bean
	NetUtils netUtils;
	
	/**
	 * 获取法庭信息
	 * 
	 * @return 更新成功则true,否则为false
	 */
	public boolean fetchFyInfo(){
		String url = netUtils.getServerAddress() + "mobile/getOpenedFyList.htm";
		
		// Watermark kept in preferences; each returned entry with a larger ktsj raises it, e.g.
		// stored 1000 with entries 900, 1500, 1200 ends at 1500.
		long lastUpdateTime = configPrefs.lastUpdatedFy().get();
		url += "?lastUpdateTime=" + lastUpdateTime;
		try {
			String strResult = netUtils.get(url);
			JSONObject jsonResult = new JSONObject(strResult);
			boolean isSuccess = jsonResult.getBoolean("success");
			if (isSuccess){
				JSONArray fyList = jsonResult.getJSONArray("fyList");
				int len = fyList.length();
				// A successful reply with an empty list changes nothing and falls through to
				// return false.
				if (len > 0){
					JSONObject fyInfo;
					DBHelper.beginTransaction();
					try{
						for (int i = 0; i < len; i++){
							fyInfo = (JSONObject) fyList.get(i);
							updateFyInfo(fyInfo);
							if (fyInfo.getLong("ktsj") > lastUpdateTime){
								lastUpdateTime = fyInfo.getLong("ktsj");
							}
						}
						// The watermark is saved only after every entry was applied. A
						// JSONException in the loop skips this line, and endTransaction then rolls
						// the batch back, so the next call asks again from the old time.
						configPrefs.lastUpdatedFy().put(lastUpdateTime);
						DBHelper.setTransactionSuccessful();
						return true;
					}finally{
						DBHelper.endTransaction();
					}
				}
			}else{
				String msg = jsonResult.getString("message");
				showMsg(msg);
			}
		} catch (JSONException e) {
			showMsg(ERROR_MSG_DATA);
		} catch (SSWYNetworkException e){
			showMsg(e.getMessage());
		}
		
		return false;
	}
	
	/**
	 * 显示消息
	 * 
	 * @param msg 消息内容
	 */
	@UiThread
	void showMsg(String msg){
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 更新 或 删除法庭信息
	 * 
	 * @param fyInfo 法庭信息
	 * @throws JSONException JSONException
	 */
	private void updateFyInfo(JSONObject fyInfo) throws JSONException{
		// Unlike the channel and guide feeds, the delete flag is required here; an entry without
		// it throws JSONException and aborts the whole batch.
		boolean isDelete = fyInfo.getBoolean("delete");
		String id = fyInfo.getString("id");
		if (isDelete){
			DBHelper.delete("t_sswy_fy_info", "c_id = ?", new String[]{id});
		}else{
			ContentValues values = new ContentValues();
			values.put("c_id", id);
			values.put("c_name", fyInfo.getString("name"));
			values.put("c_jc", fyInfo.getString("jc"));
			values.put("c_pid", fyInfo.getString("pid"));
			values.put("c_fjm", fyInfo.getString("fjm"));
			values.put("d_ktsj", fyInfo.getLong("ktsj"));
			// A court already stored is updated in place, so that its n_subscribe stays.
			if (!DBHelper.update("t_sswy_fy_info", values, "c_id = ?", new String[]{id})) {
				DBHelper.insert("t_sswy_fy_info", values);
			}
		}
	}
}
