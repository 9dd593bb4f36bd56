/*
 * Carries the parsed reply to a writ zip download: the result and message, the server timestamp to
 * send back after signing, the delivery record, and the zip bytes already decoded from Base64.
 * XMLWritZipHandler fills it through the setters as each element closes.
 */
package com.zennotec.susong51.mobile.xml.entity;

import com.zennotec.susong51.mobile.pojo.Sd;
import com.zennotec.susong51.mobile.xml.IXMLResponse;

/**
 * 下载文书压缩包的响应：送达信息及文书压缩包数据
 */
public class WritZipResponse implements IXMLResponse {

    /**
     * "success" or "error"; with "error", message holds the server's text.
     */
    private String result;

    private String message;

    /**
     * Only set by SdLogic.downLoadWritZip; a parsed XML reply leaves it 0.
     */
    private int errorCode;

    /**
     * 服务器时间戳，签收成功后原样回传给服务器
     */
    private String timestamp;

    /**
     * Null when the reply has no sd element; XMLWritZipHandler creates it at the sd start tag.
     */
    private Sd sd;

    /**
     * 文书压缩包（已解码的zip字节）
     */
    private byte[] zipData;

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

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Sd getSd() {
        return sd;
    }

    public void setSd(Sd sd) {
        this.sd = sd;
    }

    public byte[] getZipData() {
        return zipData;
    }

    public void setZipData(byte[] zipData) {
        this.zipData = zipData;
    }
}
