/*
 * Loads pages of the user's case list in the background and delivers them as a list of maps to a
 * caller-supplied callback. getZbajData and getLsajData differ only in load type and in the
 * keyword passed along. Page "1" goes to a first-page request, and any other page to a more-data
 * request. Each task copies four fields per case into its own map, and the callback receives null
 * after a server message.
 */
package com.zennotec.susong51.mobile.forzuigao;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zennotec.susong51.mobile.activity.MyCaseAct;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.utils.SSWYConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AjInteract {

	MyCaseAct myCaseAct;
	NetUtils netUtils;
	/**
	 * The dialog may be null; it is dismissed only when the result is a message string.
	 */
	ProgressDialog signDialog;
	private DataCallback dataCb;

	private static final int TYPE_ZB = 1;
	private static final int TYPE_LS = 2;

	public AjInteract(NetUtils netUtils, MyCaseAct myCaseAct,
			ProgressDialog signDialog) {
		this.netUtils = netUtils;
		this.myCaseAct = myCaseAct;
		this.signDialog = signDialog;
	}

	public interface DataCallback {
		public void onDataDone(List<Map<String, String>> data);
	}
	
	public void getZbajData(DataCallback dataCb, int zbPage) {
		this.dataCb = dataCb;
		NetWorkAsyncTk netwkAsnck = new NetWorkAsyncTk(TYPE_ZB);
		// The page number travels as a string, e.g. 3 becomes "3".
		netwkAsnck.execute(zbPage + "");
	}
	
	public void getLsajData(DataCallback dataCb, int lsPage, String keyword) {
		this.dataCb = dataCb;
		NetWorkAsyncTk netwkAsnck = new NetWorkAsyncTk(TYPE_LS);
		netwkAsnck.execute(lsPage + "", keyword);
	}

	class NetWorkAsyncTk extends AsyncTask<String, Object, Object> {

		private int loadType;

		public NetWorkAsyncTk(int loadType) {
			this.loadType = loadType;
		}

		@Override
		protected Object doInBackground(String... params) {
			Object obj = null;
			if (loadType == TYPE_ZB) {
				String page = params[0];
				// trim lets " 1" also count as the first page; any other value, e.g. "2", is sent
				// as a more-data request for that page.
				if(page.trim().equals("1")){
					obj = netUtils.getAjData(true, null);
				}else{
					obj = netUtils.getAjMoreData(true, page, null);
				}

			} else if (loadType == TYPE_LS) {
				String page = params[0];
				// The keyword is sent as the search value for this list type, whereas the other
				// type sends null.
				String mhValue = params[1];
				if(page.trim().equals("1")){
					obj = netUtils.getAjData(false, mhValue);
				}else{
					obj = netUtils.getAjMoreData(false, page, mhValue);
				}
			}
			return obj;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Stays null on a message result, so the callback then receives null.
			List<Map<String, String>> data = null;
			if (result instanceof String) {
				Toast.makeText(myCaseAct, result.toString(), Toast.LENGTH_LONG)
						.show();
				if (signDialog != null)
					signDialog.dismiss();
			} else {
				JSONObject object = (JSONObject) result;
				try {
					JSONArray jsArray = object.getJSONArray("ajList");
					int len = jsArray.length();
					// Created before the loop, so a parse error partway through still hands the
					// callback the entries read so far; an error at the ajList lookup leaves it
					// null.
					data = new ArrayList<Map<String, String>>();
					for (int i = 0; i < len; i++) {
						JSONObject jsObj = jsArray.getJSONObject(i);
						Map<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("ajmc", jsObj.getString("ajmc"));
						dataMap.put("ajzt", jsObj.getString("ajzt"));
						dataMap.put("larq", jsObj.getString("larq"));
						dataMap.put("bh", jsObj.getString("bh"));
						data.add(dataMap);
					}

					// When a page reaches the batch limit, null entries are cleared and a single
					// null is appended, so a full page ends with one null after its rows.
					if (data.size() >= SSWYConstants.AJ_MAX_BATCH_COUNT) {
						while (data.remove(null)) {
						}
						data.add(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			dataCb.onDataDone(data);
		}
	}

}
