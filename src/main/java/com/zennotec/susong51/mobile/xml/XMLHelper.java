package com.zennotec.susong51.mobile.xml;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;
import com.zennotec.susong51.mobile.xml.handler.AXMLHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * 用SAX解析服务器返回的XML报文
 */
@EBean(scope = Scope.Singleton)
public class XMLHelper {

    /**
     * Parses the whole stream with the given handler and returns the handler's response. The
     * stream is not closed here. Malformed XML throws SAXException; the caller decides what a
     * failure means.
     */
    public IXMLResponse readXML(InputStream input, AXMLHandler xmlHandler)
            throws ParserConfigurationException, SAXException, IOException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        parser.parse(input, xmlHandler);
        return xmlHandler.getResponse();
    }
}
