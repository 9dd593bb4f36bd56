/*
 * Reads the new-version reply with SAX into a ClientVersionResponse. startDocument makes a fresh
 * response, the versionInfo start tag attaches a fresh VersionInfo, and each end tag copies the
 * leaf text to the matching field. getResponse has a meaningful value only after a full parse.
 * Because startDocument resets both fields, one handler can parse again.
 */
package com.zennotec.susong51.mobile.xml.handler;

import com.zennotec.susong51.mobile.pojo.VersionInfo;
import com.zennotec.susong51.mobile.xml.IXMLResponse;
import com.zennotec.susong51.mobile.xml.entity.ClientVersionResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 解析客户端新版本信息的响应（DownloadUtils每次用new创建）。
 * 请求：/getNewVersion.do?c=1
 * 报文：
 * <response>
 *     <result>success</result>               success 或 error
 *     <message>...</message>                 error时的提示信息，可省略
 *     <versionInfo>                          success时给出；缺少时视为未知错误
 *         <versionCode>2</versionCode>       整数，大于本机versionCode即为新版本
 *         <versionName>1.1</versionName>
 *         <downloadUrl>http://...</downloadUrl>  安装包地址
 *         <installSize>1024000</installSize>  整数，字节
 *     </versionInfo>
 * </response>
 * A versionCode or installSize that is not an integer fails the whole parse.
 */
public class XMLClientVersionHandler extends AXMLHandler {

    private ClientVersionResponse response;

    /**
     * Set at the versionInfo start tag and not cleared at its end tag. Before that tag, version
     * elements are ignored.
     */
    private VersionInfo versionInfo;

    @Override
    public void startDocument() throws SAXException {
        response = new ClientVersionResponse();
        versionInfo = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ("versionInfo".equals(elementName(localName, qName))) {
            versionInfo = new VersionInfo();
            response.setVersionInfo(versionInfo);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        String name = elementName(localName, qName);
        // result and message are checked first, so they go to the response even when they appear
        // inside versionInfo.
        if ("result".equals(name)) {
            response.setResult(getText());
        } else if ("message".equals(name)) {
            response.setMessage(getText());
        } else if (versionInfo != null) {
            if ("versionCode".equals(name)) {
                // getText returns null for an empty element, and Integer.parseInt(null) throws
                // NumberFormatException. An empty versionCode therefore aborts the parse, just as
                // a non-integer does.
                versionInfo.setVersionCode(Integer.parseInt(getText()));
            } else if ("versionName".equals(name)) {
                versionInfo.setVersionName(getText());
            } else if ("downloadUrl".equals(name)) {
                versionInfo.setDownloadUrl(getText());
            } else if ("installSize".equals(name)) {
                versionInfo.setInstallSize(Integer.parseInt(getText()));
            }
        }
    }

    @Override
    public IXMLResponse getResponse() {
        return response;
    }
}
