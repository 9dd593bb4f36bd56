package com.zennotec.susong51.mobile.pojo;

import java.util.List;

/**
 * @Description: 新闻详细信息（含附件列表）
 */
public class NewsDetail {

	private long id;					// 新闻ID
	private String content;				// 新闻内容
	private List<String> attachList;	// 附件ID列表

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The list passed to the setter is kept as is, not copied.
	 */
	public List<String> getAttachList() {
		return attachList;
	}

	public void setAttachList(List<String> attachList) {
		this.attachList = attachList;
	}
}
