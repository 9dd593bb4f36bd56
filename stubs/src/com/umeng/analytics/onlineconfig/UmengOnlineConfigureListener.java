/*
 * Stand-in for the Umeng analytics SDK: the listener for online configuration data. The
 * stand-in MobclickAgent never fetches a configuration, so onDataReceived is not called.
 */
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {

	void onDataReceived(JSONObject data);
}
