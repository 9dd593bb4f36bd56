/*
 * Plain holder of four strings. Every value, including CHfrq, is kept as text with no parsing or
 * formatting, and each setter assigns its parameter straight to the same-named field.
 */
package com.zennotec.susong51.mobile.pojo;

public class LxfgHfxxVO {
	
	private String CBh;
	private String CCbfgMc;
	private String CHfrq;
	private String CHfnr;
	
	public String getCBh() {
		return CBh;
	}
	public void setCBh(String cBh) {
		CBh = cBh;
	}
	
	public String getCCbfgMc() {
		return CCbfgMc;
	}
	public void setCCbfgMc(String cCbfgMc) {
		CCbfgMc = cCbfgMc;
	}
	
	public String getCHfrq() {
		return CHfrq;
	}
	public void setCHfrq(String cHfrq) {
		CHfrq = cHfrq;
	}
	
	public String getCHfnr() {
		return CHfnr;
	}
	public void setCHfnr(String cHfnr) {
		CHfnr = cHfnr;
	}
}
