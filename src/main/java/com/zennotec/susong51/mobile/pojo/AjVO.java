/*
 * Plain holder for one record received from the server, with a getter and setter per field and no
 * logic or validation of its own.
 */
package com.zennotec.susong51.mobile.pojo;

import java.util.List;

/**
 * 从服务器上 获取的 案件信息
 */
public class AjVO {
	
	/**
	 * There is no equals or hashCode, so two objects with the same id are still distinct in
	 * collections.
	 */
	private String id;
	private String ah;
	private String ajmc;
	private String ajjzjd;
	private String ajzt;
	private String dsr;
	/**
	 * Primitive, so an unset value reads as 0 rather than null.
	 */
	private long gxsj;
	private String laay;
	/**
	 * This boxed Long, like lascrq and lasprq, can be null, which lets callers tell a value that
	 * was never set apart from a real 0.
	 */
	private Long larq;
	private String lascr;
	private Long lascrq;
	private String laspr;
	private Long lasprq;
	
	private String cbfy;
	private String cbts;
	private String cbr;

	/**
	 * The three lists are null until their setters run. Getters and setters pass the same list
	 * reference through, so a change made through either side is seen by the other.
	 */
	private List<DsrVO> dsrList;
	private List<SpzzVO> spzzList;
	private List<JzjdVO> jzjdList;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAh() {
		return ah;
	}
	public void setAh(String ah) {
		this.ah = ah;
	}
	public String getAjmc() {
		return ajmc;
	}
	public void setAjmc(String ajmc) {
		this.ajmc = ajmc;
	}
	public String getAjjzjd() {
		return ajjzjd;
	}
	public void setAjjzjd(String ajjzjd) {
		this.ajjzjd = ajjzjd;
	}
	public String getAjzt() {
		return ajzt;
	}
	public void setAjzt(String ajzt) {
		this.ajzt = ajzt;
	}
	public String getDsr() {
		return dsr;
	}
	public void setDsr(String dsr) {
		this.dsr = dsr;
	}
	public long getGxsj() {
		return gxsj;
	}
	public void setGxsj(long gxsj) {
		this.gxsj = gxsj;
	}
	public String getLaay() {
		return laay;
	}
	public void setLaay(String laay) {
		this.laay = laay;
	}
	public Long getLarq() {
		return larq;
	}
	public void setLarq(Long larq) {
		this.larq = larq;
	}
	public String getLascr() {
		return lascr;
	}
	public void setLascr(String lascr) {
		this.lascr = lascr;
	}
	public Long getLascrq() {
		return lascrq;
	}
	public void setLascrq(Long lascrq) {
		this.lascrq = lascrq;
	}
	public String getLaspr() {
		return laspr;
	}
	public void setLaspr(String laspr) {
		this.laspr = laspr;
	}
	public Long getLasprq() {
		return lasprq;
	}
	public void setLasprq(Long lasprq) {
		this.lasprq = lasprq;
	}
	public String getCbfy() {
		return cbfy;
	}
	public void setCbfy(String cbfy) {
		this.cbfy = cbfy;
	}
	public String getCbts() {
		return cbts;
	}
	public void setCbts(String cbts) {
		this.cbts = cbts;
	}
	public String getCbr() {
		return cbr;
	}
	public void setCbr(String cbr) {
		this.cbr = cbr;
	}
	public List<DsrVO> getDsrList() {
		return dsrList;
	}
	public void setDsrList(List<DsrVO> dsrList) {
		this.dsrList = dsrList;
	}
	public List<SpzzVO> getSpzzList() {
		return spzzList;
	}
	public void setSpzzList(List<SpzzVO> spzzList) {
		this.spzzList = spzzList;
	}
	public List<JzjdVO> getJzjdList() {
		return jzjdList;
	}
	public void setJzjdList(List<JzjdVO> jzjdList) {
		this.jzjdList = jzjdList;
	}

}
