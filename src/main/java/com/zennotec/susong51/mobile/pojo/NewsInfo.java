/*
 * Mutable summary of one news item for list display, without the body text: title, summary,
 * source, thumbnail, publishing court, publish time, a top-news flag, a numeric type and an
 * external link.
 */
package com.zennotec.susong51.mobile.pojo;

import java.util.Date;

/**
 * @Description: 新闻信息（不含新闻详细内容）
 */
public class NewsInfo {

	/**
	 * id, type and top are primitives, so unset values read as 0 and false; the rest start null.
	 */
	private long id;			// 新闻ID
	private String title;		// 标题
	private String summary;		// 摘要
	private String source;		// 来源
	/**
	 * Stored exactly as given; nothing in this class joins it with an attachment base address.
	 */
	private String thumb;		// 缩略图地址（相对附件地址）
	private String court;		// 发布法院ID
	/**
	 * The setter keeps the caller's Date object and the getter returns that same object, so
	 * changing it through either reference changes this field.
	 */
	private Date publishTime;	// 发布时间
	private boolean top;		// 是否顶部焦点新闻
	/**
	 * Any int is accepted; this class applies no range or code check to the type.
	 */
	private int type;			// 新闻类型
	private String url;			// 外部链接地址

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getCourt() {
		return court;
	}

	public void setCourt(String court) {
		this.court = court;
	}

	public Date getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(Date publishTime) {
		this.publishTime = publishTime;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
