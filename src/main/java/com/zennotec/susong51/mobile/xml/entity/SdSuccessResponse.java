/*
 * Holds the server's reply to the signing-success notice. XMLSdSuccessHandler fills it from the
 * result and message elements, and an element that is absent or empty leaves its field null.
 */
package com.zennotec.susong51.mobile.xml.entity;

import com.zennotec.susong51.mobile.xml.IXMLResponse;

/**
 * 通知服务器签收成功后服务器的响应
 */
public class SdSuccessResponse implements IXMLResponse {

    /**
     * "success" or "error"; with "error", message holds the server's text.
     */
    private String result;

    private String message;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
