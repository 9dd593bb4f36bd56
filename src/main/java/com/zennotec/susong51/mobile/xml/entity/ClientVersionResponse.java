package com.zennotec.susong51.mobile.xml.entity;

import com.zennotec.susong51.mobile.pojo.VersionInfo;
import com.zennotec.susong51.mobile.xml.IXMLResponse;

/**
 * 服务器返回的客户端新版本信息
 */
public class ClientVersionResponse implements IXMLResponse {

    /**
     * "success" or "error"; with "error", message holds the server's text.
     */
    private String result;

    private String message;

    /**
     * Null when the reply carried no version block.
     */
    private VersionInfo versionInfo;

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

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }
}
