/*
 * Shared constants: page URL templates, batch sizes for list loading, channel and court
 * identifiers, key strings, file extensions, guide page types and message codes.
 */
package com.zennotec.susong51.mobile.utils;

/**
 * 常量类
 * */
public class SSWYConstants {

	/**
	 * Charset name accepted by the standard Java charset lookups.
	 */
	public static final String CHARSET_UTF8 = "UTF-8";
	
	public static final String COURT_VERSION = "court.version";
	
	/**
	 * 登录判断标记
	 * */
	public static final String RE_LOGIN_FLAG = "needlogin";

	/**
	 * 下载保存文件夹
	 * */
	public static final String SAVE_DIR = "splcgk";

	/**
	 * 文书详情URL地址
	 */
	public static final String DOC_DETAIL_URL = "cpws/paperView.htm?id=%s";

	/**
	 * 新闻详情URL地址
	 * */
	public static final String NEWS_DETAIL_URL = "fymh/%s/newsDetail.htm?id=%d";

	/**
	 * 一次批量获取新闻列表条数
	 * */
	public static final int NEWS_MAX_BATCH_COUNT = 20;

	/**
	 * 一次批量获取文书列表条数
	 * */
	public static final int DOC_MAX_BATCH_COUNT = 20;

	/**
	 * 一次批量获取送达列表条数
	 * */
	public static final int SD_MAX_BATCH_COUNT = 20;

	/**
	 * 一次批量获取案件列表条数
	 * */
	public static final int AJ_MAX_BATCH_COUNT = 10;

	/**
	 * 默认法院标识
	 * */
	public static final String DEFAULT_NEWS_FY = "1";

	/**
	 * 法院文化频道标识
	 * */
	public final static String COURT_NEWS_CHANNEL_ID = "6";

	/**
	 * 审判事务频道标识
	 * */
	public final static String COURT_WORK_CHANNEL_ID = "1";

	/**
	 * 导读页默认父节点
	 * */
	public final static String GUIDE_ROOT_CHANNLE_FYID = "-1";
	
	/**
	 * Extensions keep their leading dot, the same form NewsUtils appends when it cuts an
	 * attachment URL at its last dot; WritIconUtils tests paths against the .pdf suffix.
	 */
	public final static String DOC = ".doc";
	public final static String PDF = ".pdf";
	public final static String ZIP = ".zip";

	/**
	 * Moffice下载地址
	 * */
	public final static String MOFFICE_PATH = "/dzsd/app/moffice.apk";

	/**
	 * 导读页类型，法院简介
	 * */
	public final static int GUIDE_TYPE_COURT = 1;

	/**
	 * 导读页类型，频道列表
	 * */
	public final static int GUIDE_TYPE_LIST = 2;

	/**
	 * 导读页类型，工具
	 * */
	public final static int GUIDE_TYPE_TOOLS = 3;

	/**
	 * 导读页类型，内容详细
	 * */
	public final static int GUIDE_TYPE_DETAIL = 4;

	// 导读页类型，文书
	public final static int GUIDE_TYPE_DOC = 5;

	// 线上属性前缀
	public final static String ONLINE_PROP_PREFIX = "tusc.";
	
	// 线上属性前缀长度
	public final static int ONLINE_PROP_PREFIX_LEN = ONLINE_PROP_PREFIX.length();
	
	/**
	 * Message type codes run from 1 to 5, one distinct value per outcome, so a handler can switch
	 * on them.
	 */
	public static final int MSG_TYPE_ERROR = 1;
	
	public static final int MSG_TYPE_SUCCESS = 2;
	
	public static final int MSG_TYPE_CHECK_CODE_ERROR = 3;
	
	public static final int MSG_TYPE_CHECK_CODE_SUCCESS = 4;
	
	public static final int MSG_TYPE_GET_MORE_SUCCESS = 5;
	
	
	/**
	 * Key strings for values looked up by name: the remembered zjhm, the automatic update check
	 * switch, the no-alert flag and the search word history.
	 */
	public static final String REMEMBER_ZJHM = "remember.zjhm";
	
	public static final String AUTO_CHECK_UPDATE = "auto.check.update";
	
	public static final String NO_ALERT = "no.alert";
	
	public static final String SEARCH_WORD_HISTORY = "search.word.history";
	
	//记录搜索历史记录数
	public static final int SEARCH_HISTORY_COUNT = 5;
	
	//属性值分割符号
	public static final String PROP_VALUE_SEPARATOR = ",";
	
	//签名成功值
	public static final int  SINGNED_SD_SUCCESS = 999;
	
	/**
	 * Same pattern that TimeUtils.TimeFomatLong parses: four-digit year, then two-digit month,
	 * day, 24-hour hour, minute and second, separated by dashes, a space and colons.
	 */
	public final static String dateFmt = "yyyy-MM-dd HH:mm:ss";
	
}
