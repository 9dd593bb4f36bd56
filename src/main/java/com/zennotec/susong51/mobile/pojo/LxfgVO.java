/*
 * Holds one record together with its list of LxfgHfxxVO entries and a success flag with a message,
 * so a single object can carry either data or an error.
 */
package com.zennotec.susong51.mobile.pojo;

import java.util.ArrayList;
import java.util.List;

public class LxfgVO {
    private String CBh;
    private String CAjAh;
    private String CCbfg;
    private String CLyrq;
    private String CTitle;
    private String CContent;
    /**
     * Starts as an empty list, so getHfxxList is non-null unless setHfxxList is given null.
     */
    private List<LxfgHfxxVO> hfxxList = new ArrayList<LxfgHfxxVO>();
    /**
     * False by default, so a new object counts as unsuccessful until setSuccess(true) is called.
     */
    private boolean success;
    private String message;
    
    public String getCBh() {
        return CBh;
    }
    public void setCBh(String cBh) {
        CBh = cBh;
    }
    public String getCAjAh() {
        return CAjAh;
    }
    public void setCAjAh(String cAjAh) {
        CAjAh = cAjAh;
    }
    public String getCCbfg() {
        return CCbfg;
    }
    public void setCCbfg(String cCbfg) {
        CCbfg = cCbfg;
    }
    public String getCLyrq() {
        return CLyrq;
    }
    public void setCLyrq(String cLyrq) {
        CLyrq = cLyrq;
    }
    public String getCTitle() {
        return CTitle;
    }
    public void setCTitle(String cTitle) {
        CTitle = cTitle;
    }
    public String getCContent() {
        return CContent;
    }
    public void setCContent(String cContent) {
        CContent = cContent;
    }
    public List<LxfgHfxxVO> getHfxxList() {
        return hfxxList;
    }
    public void setHfxxList(List<LxfgHfxxVO> hfxxList) {
        this.hfxxList = hfxxList;
    }
    public boolean isSuccess() {
        return success;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    
    /**
     * Sets both the flag and the message in one call and leaves the other fields as they were.
     */
    public void setError(String message) {
        this.success = false;
        this.message = message;
    }
}
