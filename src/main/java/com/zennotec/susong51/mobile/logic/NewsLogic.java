/*
 * Keeps a local SQLite copy of news channels, news lists, news details and attachments in step
 * with the server, and reads them back for the UI. The fetch methods build a JSON parameter
 * object, URL-encode it into a single p query argument and issue a GET through netUtils. On
 * success they write the returned rows inside one DBHelper transaction and return them; on bad
 * JSON or a network error they show a toast via showMsg, and the news fetches return null. The
 * read methods query the same tables, so a fetch must run before local reads show new data. The
 * four news-list requests are scoped by the selected court ids from fyCache.
 */
package com.zennotec.susong51.mobile.logic;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.res.StringRes;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.FyCache;
import com.zennotec.susong51.mobile.datasource.DBHelper;
import com.zennotec.susong51.mobile.exception.SSWYNetworkException;
import com.zennotec.susong51.mobile.pojo.ChannelInfo;
import com.zennotec.susong51.mobile.pojo.NewsDetail;
import com.zennotec.susong51.mobile.pojo.NewsInfo;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.DateUtils;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.utils.SSWYConstants;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class NewsLogic {
	/**
	 * Image size selectors for getImgPath; each maps to one column of t_sswy_news_attach: 1 to
	 * c_img_thumb, 2 to c_img_compress, 3 to c_origin.
	 */
	public static final int TYPE_THUMB = 1;
	public static final int TYPE_COMPRESS = 2;
	public static final int TYPE_ORIGINAL = 3;

	/**
	 * Supplies the selected court ids sent as the courts parameter of the news-list requests.
	 */
	@Bean
	FyCache fyCache;

	/**
	 * Provides the server base address and performs the GET requests; its get throws
	 * SSWYNetworkException, which each fetch turns into a toast of the exception message.
	 */
	@Bean
	NetUtils netUtils;

	/**
	 * Used as the context for toasts and for MobclickAgent error reports.
	 */
	@RootContext
	Activity activity;

	/**
	 * Holds lastUpdateChannel, the server timestamp saved after a channel update was applied; it
	 * is sent as timestamp only when above 0.
	 */
	@Pref
	ConfigPrefs_ configPrefs;

	/**
	 * Generic toast text shown when a response cannot be read as the expected JSON.
	 */
	@StringRes(R.string.error_msg_data)
	String ERROR_MSG_DATA;

	/**
	 * 获取所有频道信息
	 * 
	 * @return
	 */
	public List<ChannelInfo> getChannelList() {
		// Reads channels from the local table only, with no network call. The filter drops channel
		// id '1' and keeps level codes beginning with 00, so '0012' is listed but '01' is not, in
		// ascending n_order. Returns an empty list when nothing matches.
		List<ChannelInfo> channelList = new ArrayList<ChannelInfo>();

		String sql = "Select c_id, c_name From t_sswy_channel_info Where c_id != '1' And c_level_code like '00%' Order By n_order Asc";
		Cursor cursor = DBHelper.query(sql, null);
		try {
			while (cursor.moveToNext()) {
				ChannelInfo channelInfo = new ChannelInfo();
				channelInfo.setId(cursor.getString(0));
				channelInfo.setName(cursor.getString(1));
				channelList.add(channelInfo);
			}
		} finally {
			cursor.close();
		}

		return channelList;
	}

	/**
	 * 从服务器更新频道列表信息
	 */
	public void updateChannelList() {
		// Incremental channel sync: it always asks for root id '1', adds the saved timestamp when
		// one exists, and applies each returned channel through updateChannelInfo. A false success
		// flag is ignored without a toast, unlike the news fetches.
		String url = netUtils.getServerAddress() + "mobile/xxfb/channelList.htm";
		try {
			JSONObject params = new JSONObject();
			params.put("id", "1");

			long lastUpdate = configPrefs.lastUpdateChannel().get();
			if (lastUpdate > 0) {
				params.put("timestamp", lastUpdate);
			}

			try {
				// The whole JSON object travels as one URL-encoded p argument, e.g.
				// {"id":"1","timestamp":5} becomes
				// p=%7B%22id%22%3A%221%22%2C%22timestamp%22%3A5%7D. If encoding throws, the
				// request still goes out without p.
				url += "?p=" + URLEncoder.encode(params.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				MobclickAgent.reportError(activity, e);
			}

			String strResult = netUtils.get(url);
			JSONObject jsonResult = new JSONObject(strResult);

			boolean isSuccess = jsonResult.getBoolean("success");

			if (isSuccess) {
				JSONArray channelArr = jsonResult.getJSONArray("channels");
				// An empty array leaves both the table and the saved timestamp untouched.
				if (channelArr.length() > 0) {
					// All channel changes go in one transaction; when an entry throws,
					// endTransaction is reached without setTransactionSuccessful.
					DBHelper.beginTransaction();
					try {
						// 遍历所有频道信息
						for (int i = 0; i < channelArr.length(); i++) {
							JSONObject channelInfo = channelArr.getJSONObject(i);
							updateChannelInfo(channelInfo);
						}

						DBHelper.setTransactionSuccessful();

						// 只有插入、更新频道信息完成后，才更新最后更新时间
						configPrefs.lastUpdateChannel().put(
								jsonResult.getLong("timestamp"));
					} catch (Exception e) {
						// Any failure here, including a JSONException from a channel entry, is
						// only reported; when it happens before the put, the saved timestamp keeps
						// its old value, so the next call asks again from the same point.
						MobclickAgent.reportError(activity, e);
					} finally {
						DBHelper.endTransaction();
					}
				}
			}
		} catch (JSONException e) {
			MobclickAgent.reportError(activity, e);
			showMsg(ERROR_MSG_DATA);
		} catch (SSWYNetworkException e) {
			showMsg(e.getMessage());
		}

	}

	/**
	 * Applies one server channel record: a true delete flag removes the row by id. Otherwise id,
	 * levelCode and updateTime are required, and a missing one throws JSONException, which aborts
	 * the whole batch. name and icon default to null and order to 0. updateTime is epoch
	 * milliseconds turned into the DateUtils string form.
	 */
	private void updateChannelInfo(JSONObject channelInfo)
			throws JSONException {
		ContentValues rowData = new ContentValues();

		boolean isDelete = channelInfo.optBoolean("delete", false);
		String id = channelInfo.getString("id");

		// 如果已被删除，则将该频道信息从本地删除
		if (isDelete) {
			DBHelper.delete("t_sswy_channel_info", "c_id = ?",
					new String[] { id });
		} else {
			String levelCode = channelInfo.getString("levelCode");
			String name = channelInfo.optString("name", null);
			String icon = channelInfo.optString("icon", null);
			int order = channelInfo.optInt("order", 0);
			long updateTime = channelInfo.getLong("updateTime");

			// 更新本地数据
			rowData.put("c_id", id);
			rowData.put("c_level_code", levelCode);
			rowData.put("c_name", name);
			rowData.put("c_icon", icon);
			rowData.put("d_update_time", DateUtils.convertToString(new Date(
					updateTime)));
			rowData.put("n_order", order);
			DBHelper.insert("t_sswy_channel_info", rowData);
		}
	}

	/**
	 * 获取指定频道下包含的新闻列表
	 * 
	 * @param channelId
	 * @return
	 */
	public List<NewsInfo> getNewsList(String channelId) {
		// Local read only: newest publish time first, and for equal times the higher id first.
		// Columns are read by position, so each getter index must match this select list.
		String sql = "Select n_id, c_title, c_thumb, c_court, d_publish_time, n_top, c_source, n_type, c_url From t_sswy_news_info "
				+ "Where c_channel_id = ? Order By d_publish_time DESC, n_id DESC";
		Cursor cursor = DBHelper.query(sql, new String[] { channelId });
		try {
			List<NewsInfo> newsList = new ArrayList<NewsInfo>();

			while (cursor.moveToNext()) {
				NewsInfo newsInfo = new NewsInfo();
				newsInfo.setId(cursor.getLong(0));
				newsInfo.setTitle(cursor.getString(1));
				newsInfo.setThumb(cursor.getString(2));
				newsInfo.setCourt(cursor.getString(3));

				try {
					newsInfo.setPublishTime(DateUtils.convertFromString(cursor
							.getString(4)));
				} catch (ParseException e) {
					// An unparseable stored date is replaced by the current time and reported, so
					// one bad row does not stop the rest of the list.
					newsInfo.setPublishTime(new Date());
					MobclickAgent.reportError(activity, e);
				}

				// n_top is stored as 1 or 0 by updateNewsInfo; any nonzero value counts as top.
				newsInfo.setTop(cursor.getInt(5) != 0);
				newsInfo.setSource(cursor.getString(6));
				newsInfo.setType(cursor.getInt(7));
				newsInfo.setUrl(cursor.getString(8));

				newsList.add(newsInfo);
			}

			return newsList;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 从服务器获取指定频道的所有新闻信息
	 * 
	 * @param channelId
	 * @return
	 */
	public List<NewsInfo> fetchNewsInfo(String channelId) {
		// Full refresh of one channel: on success the channel's local rows are deleted and
		// replaced by the returned infos in the same transaction, and the new items are returned
		// in server order. Any failure returns null after a toast.
		String url = netUtils.getServerAddress() + "mobile/xxfb/infoList.htm";

		try {
			JSONObject params = new JSONObject();
			params.put("id", channelId);
			params.put("courts", fyCache.getSelectFyId());

			try {
				url += "?p=" + URLEncoder.encode(params.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				MobclickAgent.reportError(activity, e);
			}

			String strResult = netUtils.get(url);
			JSONObject jsonResult = new JSONObject(strResult);

			boolean isSuccess = jsonResult.getBoolean("success");

			if (isSuccess) {
				JSONArray newsList = jsonResult.getJSONArray("infos");
				int len = newsList.length();

				DBHelper.beginTransaction();
				try {
					// 删除以前获取的旧数据
					DBHelper.delete("t_sswy_news_info", "c_channel_id = ?",
							new String[] { channelId });

					List<NewsInfo> result = new ArrayList<NewsInfo>();
					for (int i = 0; i < len; i++) {
						JSONObject newsInfo = (JSONObject) newsList.get(i);
						// Channel items are always stored as not top here.
						NewsInfo news = updateNewsInfo(newsInfo, channelId,
								false);

						result.add(news);
					}

					DBHelper.setTransactionSuccessful();

					// Returning inside try still runs endTransaction in finally; if a record
					// throws JSONException first, setTransactionSuccessful is skipped and the
					// outer catch shows the data error.
					return result;
				} finally {
					DBHelper.endTransaction();
				}
			}

			// 显示服务器返回数据中包含的错误消息
			String msg = jsonResult.getString("message");
			// Reached only when success is false; a missing message key throws JSONException,
			// which leads to the generic data error instead.
			showMsg(msg);
		} catch (JSONException e) {
			MobclickAgent.reportError(activity, e);
			showMsg(ERROR_MSG_DATA);
		} catch (SSWYNetworkException e) {
			showMsg(e.getMessage());
		}

		return null;
	}

	/**
	 * 从服务器上获取更多信息
	 * 
	 * @param channelId
	 *            频道ID
	 * @param newsId
	 *            位于分页边缘的新闻Id
	 * @param publishTime
	 *            位于分页边缘的新闻发布时间
	 * @return
	 */
	public List<NewsInfo> fetchMoreNewsInfo(String channelId, long newsId, long publishTime) {
		// Paging request for one channel: newsId and publishTime mark the last item already shown
		// and are sent unchanged. Unlike fetchNewsInfo nothing is deleted first, so the returned
		// page is added to the channel's existing local rows.
		String url = netUtils.getServerAddress() + "mobile/xxfb/moreInfoList.htm";

		try {
			JSONObject params = new JSONObject();
			params.put("id", channelId);
			params.put("courts", fyCache.getSelectFyId());
			params.put("newsId", newsId);
			params.put("publishTime", publishTime);

			try {
				url += "?p=" + URLEncoder.encode(params.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				MobclickAgent.reportError(activity, e);
			}

			String strResult = netUtils.get(url);
			JSONObject jsonResult = new JSONObject(strResult);

			boolean isSuccess = jsonResult.getBoolean("success");

			if (isSuccess) {
				JSONArray newsList = jsonResult.getJSONArray("infos");
				int len = newsList.length();

				DBHelper.beginTransaction();
				try {
					List<NewsInfo> result = new ArrayList<NewsInfo>();
					for (int i = 0; i < len; i++) {
						JSONObject newsInfo = (JSONObject) newsList.get(i);
						NewsInfo news = updateNewsInfo(newsInfo, channelId,
								false);

						result.add(news);
					}

					DBHelper.setTransactionSuccessful();

					return result;
				} finally {
					DBHelper.endTransaction();
				}
			}

			// 显示服务器返回数据中包含的错误消息
			String msg = jsonResult.getString("message");
			showMsg(msg);
		} catch (JSONException e) {
			MobclickAgent.reportError(activity, e);
			showMsg(ERROR_MSG_DATA);
		} catch (SSWYNetworkException e) {
			showMsg(e.getMessage());
		}

		return null;
	}

	/**
	 * 弹出消息提示（弹出界面主线程执行，所以需要考虑线程同步）
	 * 
	 * @param msg
	 */
	@UiThread
	void showMsg(String msg) {
		// Fetch paths may call this off the UI thread; the @UiThread override in NewsLogic_ posts
		// it to a Handler, so the toast appears after the fetch has moved on.
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Stores one server news record and returns it as a NewsInfo. id, title, type, publishTime and
	 * updateTime are required and throw JSONException when absent; the rest default to null. Times
	 * are epoch milliseconds converted with DateUtils. group and updateTime are stored but not
	 * copied into the returned object.
	 */
	private NewsInfo updateNewsInfo(JSONObject newsInfo, String channelId,
			boolean isTop) throws JSONException {
		ContentValues rowData = new ContentValues();

		long id = newsInfo.getLong("id");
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
		rowData.put("d_update_time", DateUtils.convertToString(new Date(
				newsInfo.getLong("updateTime"))));
		rowData.put("c_channel_id", channelId);
		rowData.put("n_type", type);
		rowData.put("c_url", url);
		rowData.put("c_group", group);

		// isTop becomes 1 or 0 in n_top, the value getNewsList turns back into a boolean.
		if (isTop) {
			rowData.put("n_top", 1);
		} else {
			rowData.put("n_top", 0);
		}

		DBHelper.insert("t_sswy_news_info", rowData);

		NewsInfo news = new NewsInfo();
		news.setId(id);
		news.setTitle(title);
		news.setSummary(summary);
		news.setSource(source);
		news.setThumb(thumb);
		news.setCourt(court);
		news.setPublishTime(publishTime);
		news.setTop(isTop);
		news.setType(type);
		news.setUrl(url);

		return news;
	}

	/**
	 * 从本地获取新闻信息（不含新闻详细信息）
	 * 
	 * @param id
	 * @return
	 */
	public NewsInfo getNewsInfo(long id) {
		// Reads one news row by id from the local table. When no row matches, the result is a
		// fresh NewsInfo with only default values, not null.
		NewsInfo newsInfo = new NewsInfo();

		String sql = "Select c_title, d_publish_time, c_source, n_type, c_url, c_court, n_id From t_sswy_news_info Where n_id = ?";
		Cursor cursor = DBHelper.query(sql, new String[] { String.valueOf(id) });
		try {
			if (cursor.moveToNext()) {
				newsInfo.setTitle(cursor.getString(0));

				try {
					newsInfo.setPublishTime(DateUtils.convertFromString(cursor
							.getString(1)));
				} catch (ParseException e) {
					MobclickAgent.reportError(activity, e);
					newsInfo.setPublishTime(new Date());
				}

				newsInfo.setSource(cursor.getString(2));
				newsInfo.setType(cursor.getInt(3));
				newsInfo.setUrl(cursor.getString(4));
				newsInfo.setCourt(cursor.getString(5));
				newsInfo.setId(cursor.getLong(6));
			}
		} finally {
			cursor.close();
		}

		return newsInfo;
	}

	/**
	 * 获取指定新闻的详细信息（含附件列表），如果已保存在本地，则直接取出；
	 * 如果没有，则从服务器上获取；如果已有数据是旧的，则从服务器更新
	 * 
	 * @param id
	 * @return
	 */
	public NewsDetail getNewsDetail(long id) {
		// Loads the cached detail, then always asks the server with the cached n_update_time,
		// which is 0 when nothing is cached; e.g. the first open of id 42 sends timestamp 0. A
		// null from fetchNewsDetail means either no update or a failed request, and both fall back
		// to the cached content, the empty string when nothing was cached.
		String strId = Long.toString(id);
		String content = "";
		long timestamp = 0;

		String sql = "Select c_content, n_update_time From t_sswy_news_detail Where n_id = ?";
		Cursor cursor = DBHelper.query(sql, new String[] { strId });

		try {
			if (cursor.moveToNext()) {
				content = cursor.getString(0);
				timestamp = cursor.getLong(1);
			}
		} finally {
			cursor.close();
		}

		NewsDetail newsDetail = fetchNewsDetail(id, timestamp);
		
		if (newsDetail == null) {
			newsDetail = new NewsDetail();
			newsDetail.setId(id);
			newsDetail.setContent(content);
		}

		// Attachment ids are read after the fetch, so they include rows that fetchNewsDetail has
		// just rewritten.
		List<String> attachList = new ArrayList<String>();
		sql = "Select c_id From t_sswy_news_attach Where n_news_id = ?";
		cursor = DBHelper.query(sql, new String[] { strId });
		try {
			while (cursor.moveToNext()) {
				attachList.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}

		newsDetail.setAttachList(attachList);

		return newsDetail;
	}

	/**
	 * Returns null for noupdate, a false success flag, bad JSON or a network error, and a filled
	 * NewsDetail without attachments when the server sent new content. New content is saved with
	 * its updateTime, which getNewsDetail sends as the timestamp of the next request.
	 */
	private NewsDetail fetchNewsDetail(long id, long timestamp) {
		String url = netUtils.getServerAddress() + "mobile/xxfb/newsDetail.htm";

		try {
			JSONObject params = new JSONObject();
			params.put("id", id);
			params.put("timestamp", timestamp);

			try {
				url += "?p=" + URLEncoder.encode(params.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				MobclickAgent.reportError(activity, e);
			}

			String strResult = netUtils.get(url);
			JSONObject jsonResult = new JSONObject(strResult);

			boolean isSuccess = jsonResult.getBoolean("success");

			if (isSuccess) {
				// 如果服务器端数据没有更新，则使用本地数据，直接返回null
				if (jsonResult.optBoolean("noupdate")) {
					return null;
				}

				NewsDetail newsDetail = new NewsDetail();

				// optLong yields 0 when updateTime is absent, so the next request sends timestamp
				// 0 again.
				long updateTime = jsonResult.optLong("updateTime");
				String content = jsonResult.optString("content");
				newsDetail.setId(id);
				newsDetail.setContent(content);

				DBHelper.beginTransaction();
				try {
					ContentValues rowData = new ContentValues();
					rowData.put("n_id", id);
					rowData.put("c_content", content);
					rowData.put("n_update_time", updateTime);
					DBHelper.insert("t_sswy_news_detail", rowData);

					// 删除旧的附件信息
					DBHelper.delete("t_sswy_news_attach", "n_news_id = ?",
							new String[] { String.valueOf(id) });

					// Attachments are replaced wholesale: the old rows for this news id are
					// removed above, then each entry is inserted. id and original are required;
					// the name and image paths may be null. A missing attaches array leaves the
					// news with no attachments.
					JSONArray attachList = jsonResult
							.optJSONArray("attaches");
					if (attachList != null) {
						for (int i = 0, len = attachList.length(); i < len; i++) {
							JSONObject attachInfo = (JSONObject) attachList
									.get(i);
							ContentValues rowDataAttach = new ContentValues();
							rowDataAttach.put("c_id", attachInfo.getString("id"));
							rowDataAttach.put("c_origin_name", attachInfo.optString("originName", null));
							rowDataAttach.put("c_origin", attachInfo.getString("original"));
							rowDataAttach.put("c_img_thumb", attachInfo.optString("thumbImg", null));
							rowDataAttach.put("c_img_compress", attachInfo.optString("compressImg", null));
							rowDataAttach.put("n_news_id", id);
							DBHelper.insert("t_sswy_news_attach", rowDataAttach);
						}
					}

					DBHelper.setTransactionSuccessful();
				} finally {
					DBHelper.endTransaction();
				}

				return newsDetail;
			}

			// 显示服务器返回数据中包含的错误消息
			String msg = jsonResult.getString("message");
			showMsg(msg);
		} catch (JSONException e) {
			MobclickAgent.reportError(activity, e);
			showMsg(ERROR_MSG_DATA);
		} catch (SSWYNetworkException e) {
			showMsg(e.getMessage());
		}

		return null;
	}

	/**
	 * 从服务器获取所有的新闻信息
	 * 
	 * @return
	 */
	public List<NewsInfo> fetchNewsInfo() {
		// Full refresh of the court news channel: its rows are deleted, then topNews entries are
		// stored with n_top 1 and news entries with n_top 0, and the returned list holds the top
		// items first. Both arrays are required; a missing one throws and the transaction ends
		// unmarked.
		String url = netUtils.getServerAddress() + "mobile/xxfb/newsList.htm";

		try {
			JSONObject params = new JSONObject();
			params.put("courts", fyCache.getSelectFyId());

			try {
				url += "?p=" + URLEncoder.encode(params.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				MobclickAgent.reportError(activity, e);
			}

			String strResult = netUtils.get(url);
			JSONObject jsonResult = new JSONObject(strResult);

			boolean isSuccess = jsonResult.getBoolean("success");

			if (isSuccess) {
				// Stays false; it marks the regular news entries as not top.
				boolean isTop = false;
				List<NewsInfo> result = new ArrayList<NewsInfo>();

				DBHelper.beginTransaction();
				try {
					// 删除以前获取的旧数据
					DBHelper.delete("t_sswy_news_info", "c_channel_id = ?",
							new String[] { SSWYConstants.COURT_NEWS_CHANNEL_ID });

					JSONArray topNewsList = jsonResult.getJSONArray("topNews");
					int len = topNewsList.length();
					for (int i = 0; i < len; i++) {
						JSONObject newsInfo = (JSONObject) topNewsList.get(i);
						NewsInfo news = updateNewsInfo(newsInfo, SSWYConstants.COURT_NEWS_CHANNEL_ID, true);

						result.add(news);
					}

					JSONArray newsList = jsonResult.getJSONArray("news");
					len = newsList.length();
					for (int i = 0; i < len; i++) {
						JSONObject newsInfo = (JSONObject) newsList.get(i);
						NewsInfo news = updateNewsInfo(newsInfo, SSWYConstants.COURT_NEWS_CHANNEL_ID, isTop);

						result.add(news);
					}

					DBHelper.setTransactionSuccessful();

					return result;
				} finally {
					DBHelper.endTransaction();
				}
			}

			// 显示服务器返回数据中包含的错误消息
			String msg = jsonResult.getString("message");
			showMsg(msg);
		} catch (JSONException e) {
			MobclickAgent.reportError(activity, e);
			showMsg(ERROR_MSG_DATA);
		} catch (SSWYNetworkException e) {
			showMsg(e.getMessage());
		}

		return null;
	}

	/**
	 * 从服务器上获取更多新闻
	 * 
	 * @param topNewsIds
	 *            当前顶部焦点新闻
	 * @param newsId
	 *            分页边缘的新闻id
	 * @param publishTime
	 *            分页边缘的新闻发布时间
	 * @return
	 */
	public List<NewsInfo> fetchMoreNews(String topNewsIds, long newsId, long publishTime) {
		// Paging for court news: topNewsIds is sent as given together with the page edge, and only
		// the news array is read. Its items are stored as not top and added without deleting
		// existing rows.
		String url = netUtils.getServerAddress() + "mobile/xxfb/moreNewsList.htm";

		try {
			JSONObject params = new JSONObject();
			params.put("courts", fyCache.getSelectFyId());
			params.put("topNewsIds", topNewsIds);
			params.put("newsId", newsId);
			params.put("publishTime", publishTime);

			try {
				url += "?p=" + URLEncoder.encode(params.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				MobclickAgent.reportError(activity, e);
			}

			String strResult = netUtils.get(url);
			JSONObject jsonResult = new JSONObject(strResult);

			boolean isSuccess = jsonResult.getBoolean("success");

			if (isSuccess) {
				boolean isTop = false;
				List<NewsInfo> result = new ArrayList<NewsInfo>();

				DBHelper.beginTransaction();
				try {
					JSONArray newsList = jsonResult.getJSONArray("news");
					int len = newsList.length();
					for (int i = 0; i < len; i++) {
						JSONObject newsInfo = (JSONObject) newsList.get(i);
						NewsInfo news = updateNewsInfo(newsInfo, SSWYConstants.COURT_NEWS_CHANNEL_ID, isTop);

						result.add(news);
					}

					DBHelper.setTransactionSuccessful();

					return result;
				} finally {
					DBHelper.endTransaction();
				}
			}

			// 显示服务器返回数据中包含的错误消息
			String msg = jsonResult.getString("message");
			showMsg(msg);
		} catch (JSONException e) {
			MobclickAgent.reportError(activity, e);
			showMsg(ERROR_MSG_DATA);
		} catch (SSWYNetworkException e) {
			showMsg(e.getMessage());
		}

		return null;
	}

	/**
	 * Maps an image type to its column and reads that path for one attachment. Any other type
	 * returns null without a query, e.g. 4 gives null. Because colName comes only from the three
	 * literals, the concatenated SQL can name no other column. Null is also returned when the id
	 * has no row.
	 */
	public String getImgPath(String attachId, int imgType) {
		String colName = null;
		if (imgType == TYPE_THUMB) {
			colName = "c_img_thumb";
		} else if (imgType == TYPE_COMPRESS) {
			colName = "c_img_compress";
		} else if (imgType == TYPE_ORIGINAL) {
			colName = "c_origin";
		}

		if (colName == null) {
			return null;
		}
		
		Cursor cursor = null;
		String imgPath = null;
		
		try {
			String sql = "select " + colName + " from t_sswy_news_attach where c_id = ?";
			cursor = DBHelper.query(sql, new String[] {attachId});
			
			if (cursor.moveToNext()) {
				imgPath = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return imgPath;
	}
	
	/**
	 * Returns all image paths and the original name for one attachment, keyed by their column
	 * names. An unknown id yields an empty map, and null column values appear as null entries.
	 */
	public Map<String, String> getAttachInfo(String attachId) {
		Map<String, String> attachInfo = new HashMap<String, String>();
		
		Cursor cursor = null;
		
		try {
			String sql = "select c_img_thumb, c_img_compress, c_origin, c_origin_name from t_sswy_news_attach where c_id = ?";
			cursor = DBHelper.query(sql, new String[] {attachId});
			
			if (cursor.moveToNext()) {
				attachInfo.put("c_img_thumb", cursor.getString(0));
				attachInfo.put("c_img_compress", cursor.getString(1));
				attachInfo.put("c_origin", cursor.getString(2));
				attachInfo.put("c_origin_name", cursor.getString(3));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return attachInfo;
	}
}
