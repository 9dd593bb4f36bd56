/*
 * Sends login and verification-code requests in the background and reports the server's string
 * reply to the query-code activity. Each public method reads two entries from the given map and
 * starts a task tagged with one of three types. doInBackground picks the matching network call.
 * onPostExecute routes both login types to afterNetLogin and the code request to afterNetGetsjyzm.
 */
package com.zennotec.susong51.mobile.forzuigao;

import android.os.AsyncTask;

import com.zennotec.susong51.mobile.activity.ajxx.CxmAct;
import com.zennotec.susong51.mobile.utils.NetUtils;

import java.util.Map;

public class LoginInteract {

	CxmAct cxmAct;
	NetUtils netUtils;

	private static final int TYEP_CXM = 1;
	private static final int TYEP_SJYZM = 2;
	private static final int TYEP_GET_SJYZM = 3;

	public LoginInteract(NetUtils netUtils, CxmAct cxmAct) {
		this.netUtils = netUtils;
		this.cxmAct = cxmAct;
	}

	public void loginAjcxm(Map<String, String> param) {
		NetWorkAsyncTk netwkAsnck = new NetWorkAsyncTk(TYEP_CXM);
		// Values come from the "zhengjh" and "chaxm" keys; a missing key passes null into the
		// request.
		netwkAsnck.execute(param.get("zhengjh"), param.get("chaxm"));
	}

	// 获取手机验证码请求
	public void getSjyzm(Map<String, String> param) {
		NetWorkAsyncTk netwkAsnck = new NetWorkAsyncTk(TYEP_GET_SJYZM);
		netwkAsnck.execute(param.get("sfzjhm"), param.get("sjhm"));
	}

	// 登录手机验证码请求
	public void loginSjyzm(Map<String, String> param) {
		NetWorkAsyncTk netwkAsnck = new NetWorkAsyncTk(TYEP_SJYZM);
		netwkAsnck.execute(param.get("sfzjhm"), param.get("sjyzm"));
	}

	class NetWorkAsyncTk extends AsyncTask<String, String, String> {

		/** loadingType by int */
		private int loadType;
		private boolean isErro;

		public NetWorkAsyncTk(int loadType) {
			this.loadType = loadType;
		}

		@Override
		protected String doInBackground(String... params) {
			// Any other type gives null, and onPostExecute then calls no activity method.
			return loadType == TYEP_CXM ? loginCxmTsk(params)
					: loadType == TYEP_SJYZM ? loginSjyzmTsk(params)
							: loadType == TYEP_GET_SJYZM ? getSjyzmTask(params)
							: null;
		}

		/**
		 * 诉讼参与人登录
		 * 
		 * @param params
		 *            string[0]:用户名 string[1]:密码
		 * @return 服务器返回结果
		 */
		private String loginCxmTsk(String... params) {
			String username = params[0];
			String password = params[1];
			// The true flag selects the query-code login; the phone-code login below calls the
			// same method with false.
			return netUtils.login(username, password, true);
		}

		private String loginSjyzmTsk(String... params) {
			String sfzjhm = params[0];
			String sjyzm = params[1];
			return netUtils.login(sfzjhm, sjyzm, false);
		}

		/**
		 * 申请手机验证码
		 * 
		 * @param params
		 *            string[0]:身份证件号码 string[1]:手机号码
		 * @return 服务器返回结果
		 */
		private String getSjyzmTask(String... params) {
			String sfzjhm = params[0];
			String sjhm = params[1];
			return netUtils.getSjyzm(sfzjhm, sjhm);
		}

		@Override
		protected void onPostExecute(String result) {
			if (loadType == TYEP_CXM) {
				// Both login types share one handler, so the activity receives the reply without
				// being told which login produced it.
				cxmAct.afterNetLogin(result);
			} else if (loadType == TYEP_SJYZM) {
				cxmAct.afterNetLogin(result);
			} else if (loadType == TYEP_GET_SJYZM) {
				cxmAct.afterNetGetsjyzm(result);
			}
		}
	}
}
