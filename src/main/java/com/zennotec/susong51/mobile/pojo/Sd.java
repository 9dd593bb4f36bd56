/*
 * Plain holder for one record. Its string fields start as null, its int status starts at 0, and
 * only toString does any work.
 */
package com.zennotec.susong51.mobile.pojo;

/**
 * @Description: 送达信息
 */
public class Sd {
    
	private String ssdrname = null;
	private String id = null;
	private String name = null;
	private String ah = null;
	private String ay = null;
	/**
	 * writs holds a single String, and any structure inside it is left to callers.
	 */
	private String writs = null;
	private String sdrmc = null;
	private String sdrts = null;
	private String sdrfy = null;
	private String sdrbgdh = null;
	private String	qssj = null;
	private String	sdsj = null;
	private String icon=null;
	/**
	 * statusText and status are set independently, so nothing here keeps the text in step with the
	 * number.
	 */
	private String statusText = null;
	private int status;
	public String getSsdrname() {
		return ssdrname;
	}
	public void setSsdrname(String ssdrname) {
		this.ssdrname = ssdrname;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAh() {
		return ah;
	}
	public void setAh(String ah) {
		this.ah = ah;
	}
	public String getAy() {
		return ay;
	}
	public void setAy(String ay) {
		this.ay = ay;
	}
	public String getWrits() {
		return writs;
	}
	public void setWrits(String writs) {
		this.writs = writs;
	}
	public String getSdrmc() {
		return sdrmc;
	}
	public void setSdrmc(String sdrmc) {
		this.sdrmc = sdrmc;
	}
	public String getSdrts() {
		return sdrts;
	}
	public void setSdrts(String sdrts) {
		this.sdrts = sdrts;
	}
	public String getSdrfy() {
		return sdrfy;
	}
	public void setSdrfy(String sdrfy) {
		this.sdrfy = sdrfy;
	}
	public String getSdrbgdh() {
		return sdrbgdh;
	}
	public void setSdrbgdh(String sdrbgdh) {
		this.sdrbgdh = sdrbgdh;
	}
	public String getQssj() {
		return qssj;
	}
	public void setQssj(String qssj) {
		this.qssj = qssj;
	}
	public String getSdsj() {
		return sdsj;
	}
	public void setSdsj(String sdsj) {
		this.sdsj = sdsj;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getStatusText() {
		return statusText;
	}
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Prints only name, ah, writs and id, in that order, for example {name=N,ah=A,writs=null,id=7}
	 * when writs was never set. A null field prints as null because StringBuffer.append writes the
	 * text "null" for a null String.
	 */
	@Override
	public String toString() {
		StringBuffer sbuff = new StringBuffer();
		sbuff.append("{name=").append(this.name);
		sbuff.append(",ah=").append(this.ah);
		sbuff.append(",writs=").append(this.writs);				
		sbuff.append(",id=").append(this.id);
		sbuff.append("}");
		return sbuff.toString();
	}
}
