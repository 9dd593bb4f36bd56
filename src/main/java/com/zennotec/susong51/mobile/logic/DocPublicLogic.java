/*
 * Searches documents on the server one page at a time and reports problems to the user as short
 * toasts, not through return values. searchDoc posts the query form, turns each docList entry into
 * a map and always returns a list, which stays empty when nothing is found or the call fails.
 * showMsg runs on the UI thread.
 */
package com.zennotec.susong51.mobile.logic;

import android.app.Activity;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.res.StringRes;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.exception.SSWYNetworkException;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.utils.SSWYConstants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class DocPublicLogic {

	@StringRes(R.string.no_search_docs)
	String ERROR_NO_FIND;

	@StringRes(R.string.no_more_docs)
	String ERROR_NO_MORE;

	@StringRes(R.string.error_msg_data)
	String ERROR_MSG_DATA;

	@Bean
	NetUtils netUtils;

	@Pref
	ConfigPrefs_ configPrefs;

	@RootContext
	Activity activity;

	/**
	 * start is sent as the row offset, and the page size is fixed at
	 * SSWYConstants.DOC_MAX_BATCH_COUNT.
	 */
	public List<Map<String, Object>> searchDoc(String courtId, String ajlb,
			String wszl, int start) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		String url = netUtils.getServerAddress() + "mobile/cpws/search.htm";
		try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("courtId", courtId));
			formparams.add(new BasicNameValuePair("ajlb", ajlb));
			formparams.add(new BasicNameValuePair("wszl", wszl));
			formparams.add(new BasicNameValuePair("start", String
					.valueOf(start)));
			formparams.add(new BasicNameValuePair("rows", String
					.valueOf(SSWYConstants.DOC_MAX_BATCH_COUNT)));

			String strResult = netUtils.post(url, formparams);
			JSONObject jsonResult = new JSONObject(strResult);

			boolean isSuccess = jsonResult.getBoolean("success");

			if (isSuccess) {

				JSONArray docList = jsonResult.getJSONArray("docList");
				int len = docList.length();

				if (len > 0) {
					for (int i = 0; i < len; i++) {
						// id and updateTime are required; a missing one stops parsing with
						// ERROR_MSG_DATA, but rows already added stay in the returned list. title
						// and jbfy default to "".
						JSONObject docInfo = (JSONObject) docList.get(i);
						Map<String, Object> rowData = new HashMap<String, Object>();
						rowData.put("id", docInfo.getString("id"));
						rowData.put("title", docInfo.optString("title"));
						rowData.put("jbfy", docInfo.optString("jbfy"));
						// updateTime is taken as milliseconds since the epoch.
						rowData.put("updateTime",
								new Date(docInfo.getLong("updateTime")));
						result.add(rowData);
					}
				} else {
					// An empty first page (start 0) means no match; an empty later page means the
					// results have run out.
					if (start == 0) {
						showMsg(ERROR_NO_FIND);
					} else {
						showMsg(ERROR_NO_MORE);
					}
				}
			} else {
				String msg = jsonResult.getString("message");
				showMsg(msg);
			}

		} catch (JSONException e) {
			// Parse failures are also reported to analytics through MobclickAgent.
			MobclickAgent.reportError(activity, e);
			showMsg(ERROR_MSG_DATA);
		} catch (SSWYNetworkException e) {
			showMsg(e.getMessage());
		}

		return result;
	}

	/**
	 * The annotation moves the toast onto the main thread, so searchDoc can be called from a
	 * worker thread.
	 */
	@UiThread
	void showMsg(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
