/*
 * Sends requests through one shared Apache HttpClient to a server whose host, port and context
 * path come from preferences, and keeps the session id that login returns. get, post and
 * getContentLength copy that id under a read lock and attach it: as a query parameter for GET and
 * HEAD, and as a form field for POST. When a GET or POST body is exactly "needlogin" and the login
 * cache says the user is logged in, the cached credentials go back through login, and the request
 * is sent once more through _get or _post. The endpoint helpers post form parameters and return
 * either the parsed JSON or an error message string.
 */
package com.zennotec.susong51.mobile.utils;

import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.res.StringRes;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.googlecode.androidannotations.api.Scope;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.LoginCache;
import com.zennotec.susong51.mobile.exception.SSWYNetworkException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton scope means the generated subclass hands out one instance per process, so the session
 * id and HTTP client below are shared by every caller.
 */
@EBean(scope=Scope.Singleton)
public class NetUtils {

	private static final String SERVER_ADDRESS_TEMPLATE = "http://%s:%d/%s/";
	private static final String CHARSET = "UTF-8";
	private static final String TAG = NetUtils.class.getSimpleName();

	@Pref
	ConfigPrefs_ configPrefs;
	@Bean
	EncryptionUtils encryptionUtils;

	/**
	 * Localised error messages loaded from string resources by the generated subclass; they become
	 * the messages carried by SSWYNetworkException and returned by login and the endpoint helpers.
	 */
	@StringRes(R.string.error_msg_unknow)
	String ERROR_MSG_UNKNOW;
	@StringRes(R.string.error_msg_username_empty)
	String ERROR_MSG_USERNAME_EMPTY;
	@StringRes(R.string.error_msg_data)
	String ERROR_MSG_DATA;
	@StringRes(R.string.error_msg_local_network)
	String ERROR_MSG_NETWORD;

	/**
	 * Created lazily by getHttpClient; volatile so the double-checked lock publishes a fully built
	 * client to other threads.
	 */
	private volatile HttpClient httpClient;
	/**
	 * Session id from the last successful login; null before login and while a login is in
	 * progress, and then requests go out without it.
	 */
	private String sid = null;
	/**
	 * Guards sid: request methods take rLock to copy it, and login takes wLock to clear it and
	 * then set it.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	private final ReentrantReadWriteLock.WriteLock wLock = lock.writeLock();
	private final ReentrantReadWriteLock.ReadLock rLock = lock.readLock();
	
	@Bean
	LoginCache loginCache;

	/**
	 * Reads the preferences on every call, so a changed host or port applies to the next URL
	 * built.
	 */
	public String getServerAddress() {
		return String.format(Locale.getDefault(), SERVER_ADDRESS_TEMPLATE, configPrefs.serverHost().get(), configPrefs.serverPort().get(), configPrefs.sswyContext().get());
	}

	public String getAttachAddress() {
		return new StringBuilder(getServerAddress()).append("store").toString();
	}

	/**
	 * Double-checked locking: the outer null test avoids locking once the client exists, and the
	 * inner one stops two threads that both saw null from building two clients.
	 */
	public HttpClient getHttpClient() {
		if (httpClient == null) {
			synchronized (this) {
				if (httpClient == null) {
					HttpParams params = new BasicHttpParams();

					// 请求参数配置（内容编码、超时等）
					HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
					HttpProtocolParams.setContentCharset(params, CHARSET);
					HttpProtocolParams.setUseExpectContinue(params, true);
					HttpProtocolParams.setUserAgent(params, System.getProperty("http.agent"));

					// 设置连接超时和 Socket 超时
					ConnManagerParams.setTimeout(params, 1000);
					// A connection must open within 4 s and each read must see data within 5 s; a
					// timeout raises an IOException, which the request methods report with the
					// network error message.
					HttpConnectionParams.setConnectionTimeout(params, 4000);
					HttpConnectionParams.setSoTimeout(params, 5000);

					// 设置 HttpClient 支持 HTTP 和 HTTPS 两种模式
					SchemeRegistry schReg = new SchemeRegistry();
					schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
					schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

					// 使用线程安全的连接管理来创建HttpClient
					ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
					// The thread-safe connection manager lets this single client serve concurrent
					// requests from several threads.
					httpClient = new DefaultHttpClient(conMgr, params);
				}
			}
		}

		return httpClient;
	}

	public String getSid() {
		return sid;
	}

	/**
	 * Returns the body decoded as UTF-8, or null when the response has no entity; with sid abc,
	 * .../list.htm becomes .../list.htm?sid=abc and .../list.htm?p=1 becomes
	 * .../list.htm?p=1&sid=abc.
	 */
	public String get(String url) throws SSWYNetworkException {
		String newUrl = url;
		try {
			String sid;
			// Copies sid under the read lock so a concurrent login cannot change it between the
			// null test and its use.
			rLock.lock();
			try {
				sid = this.sid;
			} finally {
				rLock.unlock();
			}
			if (sid != null) {
				// The test is > 0, so a URL that starts with '?' is treated as having no query.
				if (url.indexOf('?') > 0) {
					newUrl += new StringBuilder("&sid=").append(sid).toString();
				} else {
					newUrl += new StringBuilder("?sid=").append(sid).toString();
				}
			}
			Log.i(TAG, "url :" + url);
			HttpGet request = new HttpGet(newUrl);
			HttpClient client = getHttpClient();
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// Consuming the entity releases the connection back to the pool before the
				// exception is thrown.
				EntityUtils.consume(response.getEntity());
				throw new SSWYNetworkException(ERROR_MSG_UNKNOW);
			}
			String result;
			HttpEntity resEntity = response.getEntity();
			result = (resEntity == null) ? null : EntityUtils.toString(resEntity, CHARSET);
			// 会话失效时自动重新登录后重试
			if ("needlogin".equals(result) && loginCache.isLogin()) {
				String msg = login(loginCache.getUsername(), loginCache.getPassword(), true);
				if (msg != null) {
					throw new SSWYNetworkException(msg);
				} else {
					// Retries with the original url through _get, which has no needlogin check, so
					// a second "needlogin" is returned instead of looping.
					result = _get(url);
				}
			}
			return result;
		} catch (SSWYNetworkException e) {
			// Rethrown unchanged so the catch-all clauses below do not wrap it.
			throw e;
		} catch (IOException e) {
			throw new SSWYNetworkException(ERROR_MSG_NETWORD, e);
		} catch (Exception e) {
			throw new SSWYNetworkException(ERROR_MSG_UNKNOW, e);
		}
	}

	/**
	 * Opens a plain HttpURLConnection outside the shared client and adds no session id; any
	 * failure is logged and null is returned, and closing the stream is left to the caller.
	 */
	public InputStream getStream(String urlStr){
		InputStream input = null;
		try {
			URL url= new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			input = urlConn.getInputStream();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return input;
	}
	
	/**
	 * Uses a new DefaultHttpClient on each call, with a 10 s connect timeout and circular
	 * redirects allowed, and returns the entity whatever the status code; most IOExceptions are
	 * rethrown unchecked, and other failures are logged and give null.
	 */
	public HttpEntity getEntity(String url) {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			params.setParameter("http.connection.timeout", 10 * 1000);
			params.setParameter("http.protocol.allow-circular-redirects", true);
			HttpGet method = new HttpGet(url);
			HttpResponse resp = client.execute(method);
			return resp.getEntity();
			
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "编码不支持", e);
		} catch (IOException e) {
			throw new RuntimeException("连接失败", e);
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
		return null;
	}
	
	/**
	 * Sends the same request as getEntity; ClientProtocolException and any other Throwable are
	 * logged and give null, while other IOExceptions are rethrown unchecked.
	 */
	public HttpEntity getEntity1 (String url) {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			params.setParameter("http.connection.timeout", 10 * 1000);
			params.setParameter("http.protocol.allow-circular-redirects", true);
			HttpGet method = new HttpGet(url);
			HttpResponse resp = client.execute(method);
			return resp.getEntity();
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(TAG, "编码不支持", e);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.e(TAG, "Exception", e);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Exception", e);
			throw new RuntimeException("连接失败", e);
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG, "Exception", e);
		}
		Log.e(TAG, "===============================================");
		return null;
	}
	
	/**
	 * Retry path used by get after a re-login: it reads the new sid and sends exactly one request,
	 * with no further needlogin handling.
	 */
	private String _get(String url) throws SSWYNetworkException {
		try {
			String sid;
			rLock.lock();
			try {
				sid = this.sid;
			} finally {
				rLock.unlock();
			}
			if (sid != null) {
				// 去掉旧的 sid 参数后重新附加
				url = url.replaceAll("&sid=*", "");
				url = url.replaceAll("\\?sid=*", "");
				if (url.indexOf('?') > 0) {
					url += new StringBuilder("&sid=").append(sid).toString();
				} else {
					url += new StringBuilder("?sid=").append(sid).toString();
				}
			}
			HttpGet request = new HttpGet(url);
			HttpClient client = getHttpClient();
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				EntityUtils.consume(response.getEntity());
				throw new SSWYNetworkException(ERROR_MSG_UNKNOW);
			}
			String result;
			HttpEntity resEntity = response.getEntity();
			result = (resEntity == null) ? null : EntityUtils.toString(resEntity, CHARSET);
			return result;
		} catch (SSWYNetworkException e) {
			throw e;
		} catch (IOException e) {
			throw new SSWYNetworkException(ERROR_MSG_NETWORD, e);
		} catch (Exception e) {
			throw new SSWYNetworkException(ERROR_MSG_UNKNOW, e);
		}
	}

	/**
	 * Copies formparams into a new list so the caller's list is left unchanged, adds sid as a form
	 * field when it is set, and sends a UTF-8 URL-encoded POST; status and exception handling
	 * match get.
	 */
	public String post(String url, List<NameValuePair> formparams) throws SSWYNetworkException {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (formparams != null) {
				params.addAll(formparams);
			}
			String sid;
			rLock.lock();
			try {
				sid = this.sid;
			} finally {
				rLock.unlock();
			}
			if (sid != null) {
				params.add(new BasicNameValuePair("sid", sid));
			}

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, CHARSET);
			HttpPost request = new HttpPost(url);
			request.setEntity(entity);
			HttpClient client = getHttpClient();
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				EntityUtils.consume(response.getEntity());
				throw new SSWYNetworkException(ERROR_MSG_UNKNOW);
			}
			String result;
			HttpEntity resEntity = response.getEntity();
			result = (resEntity == null) ? null : EntityUtils.toString(resEntity, CHARSET);
			// 会话失效时自动重新登录后重试
			if ("needlogin".equals(result) && loginCache.isLogin()) {
				String msg = login(loginCache.getUsername(), loginCache.getPassword(), true);
				if (msg != null) {
					throw new SSWYNetworkException(msg);
				} else {
					// _post gets the caller's formparams, not params, so the retried form carries
					// the new sid once.
					result = _post(url, formparams);
				}
			}
			return result;
		} catch (SSWYNetworkException e) {
			throw e;
		} catch (IOException e) {
			throw new SSWYNetworkException(ERROR_MSG_NETWORD, e);
		} catch (Exception e) {
			throw new SSWYNetworkException(ERROR_MSG_UNKNOW, e);
		}
	}
	/**
	 * Unlike post, this edits formparams in place, removing every sid entry and adding the current
	 * one, so the list must be modifiable; a null list is replaced by an empty one.
	 */
	public String _post(String url, List<NameValuePair> formparams) throws SSWYNetworkException {
		try {
			if (formparams == null) {
				formparams = new ArrayList<NameValuePair>();
			}
			String sid;
			rLock.lock();
			try {
				sid = this.sid;
			} finally {
				rLock.unlock();
			}
			if (sid != null) {
				// Removing through the iterator avoids ConcurrentModificationException while the
				// list is filtered.
				Iterator<NameValuePair> it = formparams.iterator();
				while (it.hasNext()) {
					if ("sid".equals(it.next().getName())) {
						it.remove();
					}
				}
				formparams.add(new BasicNameValuePair("sid", sid));
			}

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, CHARSET);
			HttpPost request = new HttpPost(url);
			request.setEntity(entity);
			HttpClient client = getHttpClient();
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				EntityUtils.consume(response.getEntity());
				throw new SSWYNetworkException(ERROR_MSG_UNKNOW);
			}
			String result;
			HttpEntity resEntity = response.getEntity();
			result = (resEntity == null) ? null : EntityUtils.toString(resEntity, CHARSET);
			return result;
		} catch (SSWYNetworkException e) {
			throw e;
		} catch (IOException e) {
			throw new SSWYNetworkException(ERROR_MSG_NETWORD, e);
		} catch (Exception e) {
			throw new SSWYNetworkException(ERROR_MSG_UNKNOW, e);
		}
	}

	/**
	 * Returns null on success, or else a user-facing error message, and does not throw
	 * SSWYNetworkException; isCxm true posts to mobile/login.htm and false to
	 * mobile/loginBySjyzm.htm, each with encrypted username and password and loginType pro.
	 */
	public String login(String username, String password, boolean isCxm) {
		String msg = null;
		if (StringUtils.isEmpty(username)) {
			msg = ERROR_MSG_USERNAME_EMPTY;
		} else {
			// Clearing sid first means the login post carries no old session id, and sid stays
			// null if login fails.
			wLock.lock();
			try {
				sid = null;
			} finally {
				wLock.unlock();
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String loginUrl;
			if (isCxm) {
				 loginUrl = new StringBuilder(getServerAddress()).append("mobile/login.htm").toString();
			} else {
				 loginUrl = new StringBuilder(getServerAddress()).append("mobile/loginBySjyzm.htm").toString();
			}
			params.add(new BasicNameValuePair("j_username", encryptionUtils.encrypt(username)));
			params.add(new BasicNameValuePair("j_password", encryptionUtils.encrypt(password)));
			params.add(new BasicNameValuePair("loginType", "pro"));

			try {
				String result = post(loginUrl, params);
				if (result != null) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(result);
						boolean success = jsonObj.getBoolean("success");
						// On success the credentials are cached so get and post can replay them
						// after a needlogin reply; sid is published last, under the write lock.
						if (success) {
							loginCache.setLogin(true);
							loginCache.setUsername(username);
							loginCache.setPassword(password);
							loginCache.setUserId(jsonObj.optString("userId"));
							loginCache.setVerified(jsonObj.getBoolean("verify"));
							wLock.lock();
							try {
								sid = jsonObj.getString("sid");
							} finally {
								wLock.unlock();
							}
						} else {
							// A rejected login clears the cached login state and returns the
							// server's message field.
							loginCache.clear();
							msg = jsonObj.getString("message");
						}
					} catch (JSONException e) {
						// Malformed JSON, or a missing success, verify, message or sid key, gives
						// the data error message.
						msg = ERROR_MSG_DATA;
					}
				} else {
					msg = ERROR_MSG_UNKNOW;
				}
			} catch (SSWYNetworkException e) {
				msg = e.getMessage();
			}
		}
		return msg;
	}

	/**
	 * Posts encrypted sfzjhm and sjhm to mobile/sendSjyzm.htm; returns null when the reply has
	 * success true, and otherwise the reply's msg field or an error message.
	 */
	public String getSjyzm(String sfzjhm, String sjhm) {
		String msg = null;
		String loginUrl = new StringBuilder(getServerAddress()).append("mobile/sendSjyzm.htm").toString();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sfzjhm", encryptionUtils.encrypt(sfzjhm)));
		params.add(new BasicNameValuePair("sjhm", encryptionUtils.encrypt(sjhm)));

		try {
			String result = post(loginUrl, params);
			if (result != null) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					boolean success = jsonObj.getBoolean("success");
					if (!success) {
						msg = jsonObj.getString("msg");
					}
				} catch (JSONException e) {
					msg = ERROR_MSG_DATA;
				}
			} else {
				msg = ERROR_MSG_UNKNOW;
			}
		} catch (SSWYNetworkException e) {
			msg = e.getMessage();
		}
		return msg;
	}

	/**
	 * Returns the parsed JSONObject when success is true and otherwise a String, the server's msg
	 * or an error message, so callers must test the type; isZb selects zb.htm, and otherwise
	 * ls.htm is posted with mhValue.
	 */
	public Object getAjData(boolean isZb, String mhValue) {
		Object object = null;
		String url;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (isZb) {
			url = new StringBuilder(getServerAddress()).append("mobile/pro/ajxx/zb.htm").toString();
		} else {
			url = new StringBuilder(getServerAddress()).append("mobile/pro/ajxx/ls.htm").toString();
			params.add(new BasicNameValuePair("mhValue", mhValue));
		}
		params.add(new BasicNameValuePair("sid", sid));
		try {
			String result = post(url, params);
			if (result != null) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					object = jsonObj;
					boolean success = jsonObj.getBoolean("success");
					if (!success) {
						object = jsonObj.getString("msg");
					}
				} catch (JSONException e) {
					// On a parse failure the raw reply is logged under the tag AJ.
					Log.e("AJ", result.toString(), e);
					object = ERROR_MSG_DATA;
				}
			} else {
				object = ERROR_MSG_UNKNOW;
			}
		} catch (SSWYNetworkException e) {
			object = e.getMessage();
		}
		return object;
	}

	/**
	 * Same return convention as getAjData; CId carries parm, and isFirst selects detail.htm,
	 * otherwise specificDetail.htm with tablename set to tabName.
	 */
	public Object getAjDetailData(boolean isFirst, String parm, String tabName) {
		Object object = null;
		String url;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sid", sid));
		params.add(new BasicNameValuePair("CId", parm));
		if (isFirst) {
			url = new StringBuilder(getServerAddress()).append("mobile/pro/ajxx/detail.htm").toString();
		} else {
			url = new StringBuilder(getServerAddress()).append("mobile/pro/ajxx/specificDetail.htm").toString();
			params.add(new BasicNameValuePair("tablename", tabName));
		}

		try {
			String result = post(url, params);
			if (result != null) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					object = jsonObj;
					boolean success = jsonObj.getBoolean("success");
					if (!success) {
						object = jsonObj.getString("msg");
					}
				} catch (JSONException e) {
					Log.e("AJ", result.toString(), e);
					object = ERROR_MSG_DATA;
				}
			} else {
				object = ERROR_MSG_UNKNOW;
			}
		} catch (SSWYNetworkException e) {
			object = e.getMessage();
		}
		return object;
	}

	/**
	 * Requests one page of the zb or ls list, always 10 rows; page is passed through as given, and
	 * the return convention matches getAjData.
	 */
	public Object getAjMoreData(boolean isZb, String page, String mhValue) {
		Object object = null;
		String url;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (isZb) {
			url = new StringBuilder(getServerAddress()).append("mobile/pro/ajxx/moreZb.htm").toString();
		} else {
			url = new StringBuilder(getServerAddress()).append("mobile/pro/ajxx/moreLs.htm").toString();
			params.add(new BasicNameValuePair("mhValue", mhValue));
		}
		params.add(new BasicNameValuePair("sid", sid));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("rows", "10"));
		try {
			String result = post(url, params);
			if (result != null) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					object = jsonObj;
					boolean success = jsonObj.getBoolean("success");
					if (!success) {
						object = jsonObj.getString("msg");
					}
				} catch (JSONException e) {
					Log.e("AJ", result.toString(), e);
					object = ERROR_MSG_DATA;
				}
			} else {
				object = ERROR_MSG_UNKNOW;
			}
		} catch (SSWYNetworkException e) {
			object = e.getMessage();
		}
		return object;
	}

	/**
	 * Returns the Content-Length header of a HEAD request, or -1 when the header is absent; a
	 * non-numeric value throws NumberFormatException, which is reported with the unknown-error
	 * message, and there is no needlogin retry.
	 */
	public long getContentLength(String url) throws SSWYNetworkException {
		try {
			String sid;
			rLock.lock();
			try {
				sid = this.sid;
			} finally {
				rLock.unlock();
			}
			if (sid != null) {
				if (url.indexOf('?') > 0) {
					url += new StringBuilder("&sid=").append(sid).toString();
				} else {
					url += new StringBuilder("?sid=").append(sid).toString();
				}
			}
			HttpHead request = new HttpHead(url);
			HttpClient client = getHttpClient();
			HttpResponse response = client.execute(request);
			// A HEAD response has no body, so nothing is consumed before throwing.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new SSWYNetworkException(ERROR_MSG_UNKNOW);
			}
			Header header = response.getFirstHeader("Content-Length");
			return (header == null) ? -1 : Long.parseLong(header.getValue());
		} catch (SSWYNetworkException e) {
			throw e;
		} catch (IOException e) {
			throw new SSWYNetworkException(ERROR_MSG_NETWORD, e);
		} catch (Exception e) {
			throw new SSWYNetworkException(ERROR_MSG_UNKNOW, e);
		}
	}

}
