/*
 * Plain holder of three strings. Each setter takes a parameter starting in lower case and assigns
 * it to the matching capitalised field.
 */
package com.zennotec.susong51.mobile.pojo;

public class LxfgAjVO {
	
	private String CBh;
	private String CAh;
	private String CCbfg;
	
	public String getCBh() {
		return CBh;
	}
	public void setCBh(String cBh) {
		CBh = cBh;
	}
	public String getCAh() {
		return CAh;
	}
	public void setCAh(String cAh) {
		CAh = cAh;
	}
	public String getCCbfg() {
		return CCbfg;
	}
	public void setCCbfg(String cCbfg) {
		CCbfg = cCbfg;
	}

}
