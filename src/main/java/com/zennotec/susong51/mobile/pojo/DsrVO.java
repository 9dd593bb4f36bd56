/*
 * Mutable holder for one party to a case: identity, phone number, litigation standing, address,
 * agent name and phone, case id, and ID document type and number. Every field is a String that
 * starts null until its setter runs; name, phone number and standing can also be read back through
 * getters.
 */
package com.zennotec.susong51.mobile.pojo;

/**
 * @Description: 案件的当事人信息
 */
public class DsrVO {

	private String id;			// 当事人ID
	private String name;		// 姓名
	private String dhhm;			// 电话号码
	private String ssdw;			// 诉讼地位
	private String address;		// 地址
	private String dlrName;		// 代理人姓名
	private String dlrDhhm;		// 代理人电话号码
	private String ajid;			// 案件ID
	private String zjlx;			// 证件类型
	private String zjhm;			// 证件号码

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDhhm() {
		return dhhm;
	}

	public void setDhhm(String dhhm) {
		this.dhhm = dhhm;
	}

	public String getSsdw() {
		return ssdw;
	}

	public void setSsdw(String ssdw) {
		this.ssdw = ssdw;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDlrName(String dlrName) {
		this.dlrName = dlrName;
	}

	public void setDlrDhhm(String dlrDhhm) {
		this.dlrDhhm = dlrDhhm;
	}

	public void setAjid(String ajid) {
		this.ajid = ajid;
	}

	public void setZjlx(String zjlx) {
		this.zjlx = zjlx;
	}

	public void setZjhm(String zjhm) {
		this.zjhm = zjhm;
	}
}
