/*
 * Mutable holder for one member of a case's trial panel: id, role in the panel, name, phone number
 * and case id. Every field starts null; role, name and phone number also have getters.
 */
package com.zennotec.susong51.mobile.pojo;

/**
 * @Description: 案件的审判组织成员信息
 */
public class SpzzVO {

	private String id;			// 成员ID
	private String dw;			// 在审判组织中的地位
	private String name;		// 姓名
	private String dhhm;			// 电话号码
	private String ajid;			// 案件ID

	public void setId(String id) {
		this.id = id;
	}

	public String getDw() {
		return dw;
	}

	public void setDw(String dw) {
		this.dw = dw;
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

	public void setAjid(String ajid) {
		this.ajid = ajid;
	}
}
