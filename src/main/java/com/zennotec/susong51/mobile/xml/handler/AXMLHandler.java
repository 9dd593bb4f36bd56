package com.zennotec.susong51.mobile.xml.handler;

import com.zennotec.susong51.mobile.xml.IXMLResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML报文SAX解析的基类：收集当前元素的文本，解析结束后由getResponse取得结果。
 * 报文都是元素形式（不用属性），根元素为response，其下的result为success或error，
 * 出错时message为服务器的提示信息。
 */
public abstract class AXMLHandler extends DefaultHandler {

    /**
     * Text read since the last start tag. Every start tag clears it, so at an end tag it holds
     * the text of that leaf element.
     */
    private final StringBuilder text = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        text.append(ch, start, length);
    }

    /**
     * The trimmed text of the element just closed, or null when it is empty.
     */
    protected String getText() {
        String value = text.toString().trim();
        return value.length() == 0 ? null : value;
    }

    /**
     * The parser is not namespace aware, so the element name comes in qName and localName may be
     * empty.
     */
    protected String elementName(String localName, String qName) {
        return (localName == null || localName.length() == 0) ? qName : localName;
    }

    /**
     * 解析结果。解析前或解析失败后的值没有意义
     */
    public abstract IXMLResponse getResponse();
}
