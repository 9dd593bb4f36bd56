/*
 * Reads the server's reply to the signing-success notice with SAX. startDocument creates a fresh
 * SdSuccessResponse, and each result or message end tag stores that element's trimmed text, or
 * null when it is empty. Other elements are ignored, and a later result or message overwrites an
 * earlier one.
 */
package com.zennotec.susong51.mobile.xml.handler;

import com.googlecode.androidannotations.annotations.EBean;
import com.zennotec.susong51.mobile.xml.IXMLResponse;
import com.zennotec.susong51.mobile.xml.entity.SdSuccessResponse;

import org.xml.sax.SAXException;

/**
 * 解析签收成功通知的响应。
 * 请求：/downWritZip.do?v=..&c=..&p=(证件号码_电子签名码)&r=(timestamp)，即带r参数的下载文书请求（参数值都经EncryptionUtils.encrypt编码）
 * 报文：
 * <response>
 *     <result>success</result>               success 或 error
 *     <message>...</message>                 error时的提示信息，可省略
 * </response>
 */
@EBean
public class XMLSdSuccessHandler extends AXMLHandler {

    private SdSuccessResponse response;

    @Override
    public void startDocument() throws SAXException {
        response = new SdSuccessResponse();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        String name = elementName(localName, qName);
        // Names are matched wherever the element sits, so a nested result or message also counts.
        if ("result".equals(name)) {
            response.setResult(getText());
        } else if ("message".equals(name)) {
            response.setMessage(getText());
        }
    }

    @Override
    public IXMLResponse getResponse() {
        return response;
    }
}
