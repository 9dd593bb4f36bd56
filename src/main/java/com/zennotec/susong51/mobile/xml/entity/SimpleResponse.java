package com.zennotec.susong51.mobile.xml.entity;

import com.zennotec.susong51.mobile.xml.IXMLResponse;

/**
 * 简单响应：成功与否及提示消息
 */
public class SimpleResponse implements IXMLResponse {

    /**
     * success starts false and message null until set is called.
     */
    private boolean success;

    private String message;

    public void set(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
