/*
 * Runs case-detail requests off the UI thread and turns their results into data for screens.
 * getFirstData stores a callback and starts a task that fetches by case number. That task flattens
 * two JSON arrays into a list of two ordered maps and hands it to the callback. getSecondData
 * instead points the shared activity field at a second-level detail activity and passes it the raw
 * JSON. Both modes share one task class keyed by a load type, and a String result is shown as a
 * toast instead of being parsed.
 */
package com.zennotec.susong51.mobile.forzuigao;

import android.os.AsyncTask;
import android.widget.Toast;

import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.AjDetailSecondAct;
import com.zennotec.susong51.mobile.activity.BaseActivity;
import com.zennotec.susong51.mobile.utils.NetUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AjDetailInteract{
	
	private static final int TYPE_FIRST = 1;
	private static final int TYPE_SECOND = 2;
	
	BaseActivity ajDetAct;
	
	NetUtils netUtils;
	private DataCallback dataCb;
	
	public AjDetailInteract(NetUtils netUtils, BaseActivity ajDetAct){
		this.netUtils = netUtils;
		this.ajDetAct = ajDetAct;
	}
	
	public interface DataCallback{
		public void onDataDone(List<Map<String, String>> data);
	}
	
	public void getFirstData(DataCallback dataCb, String ah){
		// The callback is kept in a field because onPostExecute reads it later on the UI thread; a
		// second call before the first task finishes replaces it for both tasks.
		this.dataCb = dataCb;
		NetWorkAsyncTk netwkAsnck = new NetWorkAsyncTk(TYPE_FIRST);
		netwkAsnck.execute(ah);
	}
	
	public void getSecondData(String CId, String tablename, AjDetailSecondAct ajdetSeAct){
		// Replacing the shared activity here makes later toasts, including those of a first-mode
		// task still running, appear on the second-level activity; onPostExecute also casts this
		// field back to AjDetailSecondAct.
		ajDetAct = ajdetSeAct;
		NetWorkAsyncTk netwkAsnck = new NetWorkAsyncTk(TYPE_SECOND);
		netwkAsnck.execute(CId, tablename);
	}
	
	
	class NetWorkAsyncTk extends AsyncTask<String, Object, Object>{
		
		private int loadType;
		public NetWorkAsyncTk(int loadType){
			this.loadType = loadType;
		}

		@Override
		protected Object doInBackground(String... params) {
			Object obj = null;
			if(loadType == TYPE_FIRST){
				String ah = params[0];
				obj = netUtils.getAjDetailData(true, ah, null);
			}else if(loadType == TYPE_SECOND){
				String CId = params[0];
				String tablename = params[1];
				obj = netUtils.getAjDetailData(false, CId, tablename);
			}
			return obj;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// A String result is taken as a message from the network layer and shown as is, so
			// neither the callback nor the activity is called.
			if(result instanceof String){
				Toast.makeText(ajDetAct, result.toString(), Toast.LENGTH_LONG).show();
			}else{
				JSONObject jsonObj = (JSONObject)result;
				try{
					if(loadType == TYPE_FIRST){
						// navMain holds JSON stored as a string, so it is parsed a second time
						// before its arrays can be read.
						JSONObject navMain = new JSONObject(jsonObj.getString("navMain"));
						
						JSONArray jsArray = navMain.getJSONArray("ajgy");
						int len = jsArray.length();
						List<Map<String, String>> data = new ArrayList<Map<String,String>>();
						// LinkedHashMap keeps the server's order; a repeated label overwrites the
						// earlier value but keeps the first position.
						Map<String, String> dataMap = new LinkedHashMap<String, String>();
						for(int i=0; i<len; i++){
							JSONObject jsObj = jsArray.getJSONObject(i);
							dataMap.put(jsObj.getString("label"), jsObj.getString("value"));
						}
						data.add(dataMap);
						
						jsArray = navMain.getJSONArray("ajxq");
						len = jsArray.length();
						dataMap = new LinkedHashMap<String, String>();
						for(int i=0; i<len; i++){
							JSONObject jsObj = jsArray.getJSONObject(i);
							// The second map is keyed by table name instead of label, e.g. an
							// entry with data-tablename "t" and value "v" gives "t" mapped to "v".
							dataMap.put(jsObj.getString("data-tablename"), jsObj.getString("value"));
						}
						data.add(dataMap);
						
						dataCb.onDataDone(data);
					}else{
						((AjDetailSecondAct)ajDetAct).afterDataDone(jsonObj);
					}

				}catch(JSONException e){
					// On a parse error neither the callback nor the activity is called; a toast says so.
					e.printStackTrace();
					Toast.makeText(ajDetAct, R.string.error_msg_data, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
