/*
 * Plain mutable holder for a court that serves documents: its id, name and address, each starting
 * null and read or written only through its getter and setter.
 */
package com.zennotec.susong51.mobile.pojo;

/**
 * @Description: 送达法院信息
 */
public class SdCourt {

	private String cid;			// 法院ID
	private String name;		// 法院名称
	private String site;		// 法院地址

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}
}
