/*
 * Keeps the per-court channel list and the per-channel guide entries in local tables in step with
 * the server, and reads them back for display. fetchChannelList and fetchGuideList each take the
 * newest d_update_time already stored for their key as a timestamp and send it as a JSON query
 * parameter. They apply the returned rows in one transaction through updateChannelInfo or
 * updateNewsInfo. getChannelList and getGuideList only read the tables, and isSingleGuide combines
 * local counts with a guide refresh to decide whether a channel holds exactly one entry. Errors
 * reach the user as a toast through showMsg.
 */
package com.zennotec.susong51.mobile.logic;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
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
import com.zennotec.susong51.mobile.pojo.ChannelInfo;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.DateUtils;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导诉信息.
 * 
 * 
 */
@EBean
public class GuideLogic {
	@RootContext
	Activity activity;
	
	@StringRes(R.string.error_msg_data)
	String ERROR_MSG_DATA;
	
	@Pref
	ConfigPrefs_ configPrefs;
	@Bean
	NetUtils netUtils;
	
	private static final String TAG = GuideLogic.class.getSimpleName();
	
	/**
	 * 获取指定法院的栏目列表
	 * 
	 * @param fyId 法院id
	 * @return 栏目列表
	 */
	public List<ChannelInfo> getChannelList(String fyId){
		// Rows come back sorted by n_order, then c_id; a court with no stored channels yields an
		// empty list, never null.
		List<ChannelInfo> channelList = new ArrayList<ChannelInfo>();
		ChannelInfo channelInfo;
		Cursor cursor = DBHelper.query("Select c_id, c_name, c_icon From t_sswy_channel_info Where c_court_id = ? " +
				"Order By n_order Asc,c_id Asc", 
				new String[]{fyId});
		try{
			while(cursor.moveToNext()){
				channelInfo = new ChannelInfo();
				channelInfo.setId(cursor.getString(0));
				channelInfo.setName(cursor.getString(1));
				channelInfo.setIcon(cursor.getString(2));
				channelList.add(channelInfo);
			}
			return channelList;
		}finally{
			cursor.close();
		}
	}
	
	/**
	 * 获取指定法院的栏目列表, 并重新加载至本地
	 * 
	 * @param fyId 法院id
	 * @return 更新成功则true, 否则为false
	 */
	public boolean fetchChannelList(String fyId){
		//查询本地数据中最近一次栏目更新时间
		long timestamp = 0;
		// Incremental sync key: the newest update time stored for this court. With no rows max()
		// is NULL, so timestamp stays 0 and the server is asked for everything.
		Cursor cursor = DBHelper.query("Select max(d_update_time) From t_sswy_channel_info Where c_court_id = ?", 
				new String[]{fyId});
		try{
			if (cursor.moveToNext()){
				try{
					if (!cursor.isNull(0)){
						timestamp = DateUtils.convertFromString(cursor.getString(0)).getTime();
					}
				}catch(Exception e){
					// A stored time that DateUtils cannot parse is reported to analytics and
					// leaves timestamp at 0, so the call falls back to a full fetch.
					MobclickAgent.reportError(activity, e);
				}
			}
		}finally{
			cursor.close();
		}
		
		//提交请求, 获取需要更新的栏目列表
		String url = netUtils.getServerAddress() + "mobile/xxfb/courtChannelList.htm";
		JSONObject params;
		try{
			params = new JSONObject();
			params.put("courts", fyId);
			params.put("timestamp", timestamp);
			try{
				// The whole JSON object with courts and timestamp is URL-encoded into a single p
				// parameter. UTF-8 is a charset every Java platform must support, so the catch is
				// not expected to run.
				url += "?p=" + URLEncoder.encode(params.toString(), "UTF-8");
			}catch(UnsupportedEncodingException uee){
				uee.printStackTrace();
			}
			
			String strResult = netUtils.get(url);
			JSONObject jsonResult = new JSONObject(strResult);
			boolean isSuccess = jsonResult.getBoolean("success");
			if(isSuccess){//提交请求成功, 进行解析
				JSONArray channelList = jsonResult.getJSONArray("channels");
				int len = channelList.length();
				// Returns true only when at least one channel was applied; a successful but empty
				// reply returns false, the same as a failure.
				if (len > 0){
					JSONObject channelInfo;
					DBHelper.beginTransaction();
					try{
						
						for (int i = 0; i < len; i++){
							channelInfo = (JSONObject) channelList.get(i);
							updateChannelInfo(channelInfo);
						}
						// Any JSONException in the loop skips this line, so endTransaction rolls
						// back every channel of the batch.
						DBHelper.setTransactionSuccessful();
						return true;
					}finally{
						DBHelper.endTransaction();
					}
				}
			}else{//提交请求成功, 但无法解析出数据
				String msg = jsonResult.getString("message");
				showMsg(msg);
			}
		} catch (JSONException e) {//解析数据出错
			MobclickAgent.reportError(activity, e);
			showMsg(ERROR_MSG_DATA);
		} catch (SSWYNetworkException e){//提交请求出错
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
	 * 更新 或 删除栏目信息
	 * 
	 * @param channelInfo 栏目信息
	 * @throws JSONException JSONException
	 */
	private void updateChannelInfo(JSONObject channelInfo) throws JSONException{
		ContentValues rowData = new ContentValues();
		// delete defaults to false, so an entry without the flag is stored rather than removed.
		boolean isDelete = channelInfo.optBoolean("delete", false);//删除标志, 默认为false
		String id = channelInfo.getString("id");//栏目id
		Log.d(TAG, id + " isDelete: " + isDelete);
		if (isDelete){//删除该栏目
			DBHelper.delete("t_sswy_channel_info", "c_id = ?", new String[]{id});
		}else{//更新栏目信息
			// Only levelCode and updateTime are required besides id; missing optional text fields
			// are stored as null and a missing order as 0.
			String levelCode = channelInfo.getString("levelCode");
			String name = channelInfo.optString("name", null);
			String remark = channelInfo.optString("remark", null);
			// The row is filed under the courtId sent with the channel, not the fyId the caller
			// asked for, and getChannelList finds it only under that court.
			String courtId = channelInfo.optString("courtId", null);
			String icon = channelInfo.optString("icon", null);
			int order = channelInfo.optInt("order", 0);
			long updateTime = channelInfo.getLong("updateTime");//更新时间
			
			rowData.put("c_id", id);
			rowData.put("c_level_code", levelCode);
			rowData.put("c_name", name);
			rowData.put("c_remark", remark);
			rowData.put("c_court_id", courtId);
			rowData.put("c_icon", icon);
			// Stored as a DateUtils string, the same form fetchChannelList parses back to build
			// its next timestamp.
			rowData.put("d_update_time", DateUtils.convertToString(new Date(updateTime)));
			rowData.put("n_order", order);
			
			DBHelper.insert("t_sswy_channel_info", rowData);
		}
	}
	
	/**
	 * 是否为单条记录导诉
	 * 
	 * @param channelId 栏目id
	 * @return 导诉id, 如果不是单条记录导诉, 则返回-1
	 */
	public long isSingleGuide(String channelId){
		long id = -1;
		boolean isEmpty = false;
		boolean isSingle = false;
		// Returns a guide id only when the channel holds exactly one entry, else -1. A local count
		// above 1 returns -1 without any network call. For 0 or 1 the list is refreshed first: if
		// the refresh changed data and now shows 2 or more, the answer is -1, and if it shows 1,
		// that id. If the refresh reports no change, the earlier count decides, so a stored single
		// entry is still returned offline.
		int cnt = getGuideCnt(channelId);
		if (cnt <= 1){
			if (cnt == 0){
				isEmpty = true;
			}else if (cnt == 1){
				isSingle = true;
			}
			
			if (isEmpty || isSingle){
				boolean isChange = fetchGuideList(channelId);//尝试更新该栏目的导诉列表
				if (isChange){//更新导诉列表成功
					cnt = getGuideCnt(channelId);
					if (cnt > 1){
						return id;
					}
					if (cnt == 1){
						isSingle = true;
					}
				}
			}
			
			// isSingle can stay true from the first count even if the refresh deleted that entry;
			// getGuideId then finds no row and returns -1.
			if (isSingle){
				id = getGuideId(channelId);
			}
		}
		return id;
	}
	
	/**
	 * 获取指定栏目下的导诉数
	 * 
	 * @param channelId 栏目id
	 * @return 指定栏目下的导诉信息数
	 */
	private int getGuideCnt(String channelId){
		// count(*) always yields one row, so the -1 branch is reached only if the query returns no
		// row at all.
		Cursor cursor = DBHelper.query("Select count(*) From t_sswy_news_info Where c_channel_id = ?", 
				new String[]{channelId});
		try{
			if (cursor.moveToNext()){
				return cursor.getInt(0);
			}else{
				return -1;
			}
		}finally{
			cursor.close();
		}
	}
	
	/**
	 * 获取指定栏目下, 指定的导诉信息的id
	 * 
	 * @param channelId 导诉栏目的id
	 * @return 栏目下第一条导诉id
	 */
	private long getGuideId(String channelId){
		// There is no ORDER BY, so with several rows the id returned is whichever comes first;
		// isSingleGuide calls this only when it counted one row.
		Cursor cursor = DBHelper.query("Select n_id From t_sswy_news_info Where c_channel_id = ?", 
				new String[]{channelId});
		try{
			if (cursor.moveToNext()){
				return cursor.getLong(0);
			}else{
				return -1;
			}
		}finally{
			cursor.close();
		}
	}
	
	/**
	 * 获取指定栏目下的导诉信息列表
	 * 
	 * @param channelId 栏目id
	 * @return 导诉信息列表
	 */
	public List<Map<String, Object>> getGuideList(String channelId){
		List<Map<String, Object>> guideList = new ArrayList<Map<String, Object>>();
		// Each map holds id as Long, title, group, type as Integer and url, ordered by publish
		// time and then by id.
		Cursor cursor = DBHelper.query("Select n_id, c_title, c_group, n_type, c_url From t_sswy_news_info Where c_channel_id = ? " +
				"Order By d_publish_time ASC, n_id ASC", 
				new String[]{channelId});
		try{
			while(cursor.moveToNext()){
				long id = cursor.getLong(0);
				String title = cursor.getString(1);
				String group = cursor.getString(2);
				int type = cursor.getInt(3); 
				String url = cursor.getString(4);
				Map<String, Object> rowData = new HashMap<String, Object>();
				rowData.put("id", id);
				rowData.put("title", title);
				rowData.put("group", group);
				rowData.put("type", type);
				rowData.put("url", url);
				guideList.add(rowData);
			}
		}finally{
			cursor.close();
		}
		return guideList;
	}
	
	/**
	 * 获取指定栏目下的导诉信息, 并重新加载至本地
	 * 
	 * @param channelId 导诉栏目的id
	 * @return 数据是否有变更
	 */
	public boolean fetchGuideList(String channelId){
		//查询该栏目下, 最近一次信息更新的时间
		long timestamp = 0;
		// Same incremental key as fetchChannelList, taken per channel from t_sswy_news_info; a
		// missing or unparsable time leaves 0.
		Cursor cursor = DBHelper.query("Select max(d_update_time) From t_sswy_news_info Where c_channel_id = ?", 
				new String[]{channelId});
		try{
			if (cursor.moveToNext()){
				try{
					if (!cursor.isNull(0)){
						timestamp = DateUtils.convertFromString(cursor.getString(0)).getTime();
					}
				}catch(Exception e){
					MobclickAgent.reportError(activity, e);
				}
			}
		}finally{
			cursor.close();
		}
		//提交请求, 获取需要更新的导诉信息列表
		String url = netUtils.getServerAddress() + "mobile/xxfb/getGuideList.htm";
		JSONObject params;
		try{
			params = new JSONObject();
			params.put("channelId", channelId);
			params.put("timestamp", timestamp);
			Log.d(TAG, "channelId: " + channelId + " timestamp: " + timestamp);
			try{
				url += "?p=" + URLEncoder.encode(params.toString(), "UTF-8");
			}catch(UnsupportedEncodingException uee){
				uee.printStackTrace();
			}
			
			String strResult = netUtils.get(url);
			JSONObject jsonResult = new JSONObject(strResult);
			boolean isSuccess = jsonResult.getBoolean("success");
			if(isSuccess){//提交请求成功, 进行解析
				JSONArray infoList = jsonResult.getJSONArray("infos");
				int len = infoList.length();
				// true means at least one guide entry was added, replaced or deleted. An empty
				// successful reply and every error path return false, which isSingleGuide reads as
				// no change.
				if (len > 0){
					JSONObject newsInfo;
					DBHelper.beginTransaction();
					try{
						for (int i = 0; i < len; i++){
							newsInfo = (JSONObject) infoList.get(i);
							// The caller's channelId is passed down, so every stored row is filed
							// under the channel that was queried.
							updateNewsInfo(newsInfo, channelId);
						}
						DBHelper.setTransactionSuccessful();
						return true;
					}finally{
						DBHelper.endTransaction();
					}
				}
			}else{//提交请求成功, 但无法解析出数据
				String msg = jsonResult.getString("message");
				showMsg(msg);
			}
		} catch (JSONException e) {//解析数据出错
			MobclickAgent.reportError(activity, e);
			showMsg(ERROR_MSG_DATA);
		} catch (SSWYNetworkException e){//提交请求出错
			showMsg(e.getMessage());
		}
		
		return false;
	}
	
	/**
	 * 更新导诉信息
	 * 
	 * @param newsInfo 导诉信息
	 * @param channelId 栏目id
	 * @throws JSONException JSONException
	 */
	private void updateNewsInfo(JSONObject newsInfo, String channelId) throws JSONException{
		boolean isDelete = newsInfo.optBoolean("delete", false);
		long id = newsInfo.getLong("id");
		if (isDelete){
			DBHelper.delete("t_sswy_news_info", "n_id = ?", new String[]{String.valueOf(id)});
		}else{
			ContentValues rowData = new ContentValues();
			// title, type, publishTime and updateTime are required; the other text fields become
			// null when absent.
			String title = newsInfo.getString("title");
			String summary = newsInfo.optString("summary", null);
			String source = newsInfo.optString("source", null);
			String thumb = newsInfo.optString("thumb", null);
			String court = newsInfo.optString("court", null);
			int type = newsInfo.getInt("type");
			String url = newsInfo.optString("url", null);
			String group = newsInfo.optString("group", null);
			Date publishTime = new Date(newsInfo.getLong("publishTime"));
			
			rowData.put("n_id", id);
			rowData.put("c_title", title);
			rowData.put("c_summary", summary);
			rowData.put("c_source", source);
			rowData.put("c_thumb", thumb);
			rowData.put("c_court", court);
			rowData.put("d_publish_time", DateUtils.convertToString(publishTime));
			// updateTime is what the next fetchGuideList reads back as max(d_update_time) for its
			// timestamp.
			rowData.put("d_update_time", DateUtils.convertToString(new Date(newsInfo.getLong("updateTime"))));
			rowData.put("c_channel_id", channelId);
			rowData.put("n_type", type);
			rowData.put("c_url", url);
			rowData.put("c_group", group);
			
			DBHelper.insert("t_sswy_news_info", rowData);
		}
	}
}
