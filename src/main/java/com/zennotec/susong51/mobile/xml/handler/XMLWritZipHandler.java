package com.zennotec.susong51.mobile.xml.handler;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.zennotec.susong51.mobile.pojo.Sd;
import com.zennotec.susong51.mobile.utils.EncryptionUtils;
import com.zennotec.susong51.mobile.xml.IXMLResponse;
import com.zennotec.susong51.mobile.xml.entity.WritZipResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 解析下载文书压缩包的响应。
 * 请求：/downWritZip.do?v=..&c=..&p=(证件号码_电子签名码)，不带r参数（参数值都经EncryptionUtils.encrypt编码）
 * 报文：
 * <response>
 *     <result>success</result>               success 或 error
 *     <message>...</message>                 error时的提示信息，可省略
 *     <timestamp>1380000000000</timestamp>   签收成功后作为r参数原样回传
 *     <sd>                                   送达信息，元素名同Sd的字段名，均可省略
 *         <id/> <name/> <ah/> <ay/> <writs/> <sdrmc/> <sdrts/> <sdrfy/>
 *         <sdrbgdh/> <qssj/> <sdsj/> <icon/>
 *     </sd>
 *     <zipData>...</zipData>                 文书zip包的Base64（与JSON接口的data相同编码）
 * </response>
 * name is the local folder of the writs and must be a plain name; qssj and sdsj are
 * "yyyy-MM-dd HH:mm:ss". An empty element leaves its field null.
 */
@EBean
public class XMLWritZipHandler extends AXMLHandler {

    @Bean
    EncryptionUtils encryptionUtils;

    private WritZipResponse response;

    /**
     * Non-null only between the sd start and end tags, so sd's children are not mixed up with the
     * top-level elements.
     */
    private Sd sd;

    @Override
    public void startDocument() throws SAXException {
        response = new WritZipResponse();
        sd = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ("sd".equals(elementName(localName, qName))) {
            sd = new Sd();
            response.setSd(sd);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        String name = elementName(localName, qName);
        if (sd != null) {
            endSdElement(name);
        } else if ("result".equals(name)) {
            response.setResult(getText());
        } else if ("message".equals(name)) {
            response.setMessage(getText());
        } else if ("timestamp".equals(name)) {
            response.setTimestamp(getText());
        } else if ("zipData".equals(name)) {
            response.setZipData(encryptionUtils.decryptBase64ToBytes(getText()));
        }
    }

    private void endSdElement(String name) {
        String value = getText();
        if ("sd".equals(name)) {
            sd = null;
        } else if ("id".equals(name)) {
            sd.setId(value);
        } else if ("name".equals(name)) {
            sd.setName(value);
        } else if ("ah".equals(name)) {
            sd.setAh(value);
        } else if ("ay".equals(name)) {
            sd.setAy(value);
        } else if ("writs".equals(name)) {
            sd.setWrits(value);
        } else if ("sdrmc".equals(name)) {
            sd.setSdrmc(value);
        } else if ("sdrts".equals(name)) {
            sd.setSdrts(value);
        } else if ("sdrfy".equals(name)) {
            sd.setSdrfy(value);
        } else if ("sdrbgdh".equals(name)) {
            sd.setSdrbgdh(value);
        } else if ("qssj".equals(name)) {
            sd.setQssj(value);
        } else if ("sdsj".equals(name)) {
            sd.setSdsj(value);
        } else if ("icon".equals(name)) {
            sd.setIcon(value);
        }
    }

    @Override
    public IXMLResponse getResponse() {
        return response;
    }
}
