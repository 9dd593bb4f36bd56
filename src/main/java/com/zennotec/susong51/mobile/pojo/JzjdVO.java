/*
 * Plain holder for one record with string fields and a primitive dtsj that reads 0 until set. It
 * has no behaviour beyond getters and setters.
 */
package com.zennotec.susong51.mobile.pojo;

public class JzjdVO {
	
	//ajid，dtmc，dtnr，dtsj，ajzt
	private String ajid;
	private String id;
	private String dtmc;
	private String dtnr;
	private long dtsj;
	private String ajzt;
	
	public String getAjid() {
		return ajid;
	}
	public void setAjid(String ajid) {
		this.ajid = ajid;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDtmc() {
		return dtmc;
	}
	public void setDtmc(String dtmc) {
		this.dtmc = dtmc;
	}
	public String getDtnr() {
		return dtnr;
	}
	public void setDtnr(String dtnr) {
		this.dtnr = dtnr;
	}
	public long getDtsj() {
		return dtsj;
	}
	public void setDtsj(long dtsj) {
		this.dtsj = dtsj;
	}
	public String getAjzt() {
		return ajzt;
	}
	public void setAjzt(String ajzt) {
		this.ajzt = ajzt;
	}
	
}
