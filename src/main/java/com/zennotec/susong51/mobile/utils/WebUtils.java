/*
 * Decides whether a web page has changed since it was last seen. It compares the page's
 * Last-Modified header, fetched with an HTTP HEAD request, against the value stored for that URL
 * in t_mc_web_cache. A single instance is shared.
 */
package com.zennotec.susong51.mobile.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;
import com.zennotec.susong51.mobile.datasource.DBHelper;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

@EBean(scope = Scope.Singleton)
public class WebUtils {
	private static final String TAG = WebUtils.class.getSimpleName();
	
	@Bean
	NetworkStateUtils networkStateUtils;
	
	/**
	 * Returns true only when online, when the HEAD answers 200 with Last-Modified, and when a
	 * stored value exists and differs. For example, stored A and server B stores B and returns
	 * true; no stored value stores B and returns false. It blocks on the network.
	 */
	public boolean checkExpired(String url){
		boolean expired = false;
		if(!networkStateUtils.isOnline()){
			expired = false;
		}else{
			String upateTime = null;
			try {
				Cursor cursor = DBHelper.query("Select c_update_time From t_mc_web_cache Where c_url = ?", new String[]{url});
				try {
					if(cursor.moveToFirst()){
						upateTime = cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
				HttpHead httpHead = new HttpHead(url);
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setIntParameter("http.socket.timeout", 3000);
				HttpResponse httpResponse = httpClient.execute(httpHead);
				Header lastModifiedHeader = httpResponse.getFirstHeader("Last-Modified");
				int rs = httpResponse.getStatusLine().getStatusCode();
				if(rs ==  HttpStatus.SC_OK && lastModifiedHeader != null){
					String newUpateTime = lastModifiedHeader.getValue();
					if(newUpateTime.equals(upateTime)){
						expired = false;//没有更新
					}else{
						ContentValues cacheValues = new ContentValues();
						cacheValues.put("c_url", url);
						cacheValues.put("c_update_time", newUpateTime);//更新时间记录
						DBHelper.insert("t_mc_web_cache", cacheValues);
						expired = upateTime != null;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "获取URL请求头失败!", e);
				expired = false;
			}
		}
		return expired;
	}
}
