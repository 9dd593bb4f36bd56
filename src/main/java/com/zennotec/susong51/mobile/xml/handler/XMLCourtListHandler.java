package com.zennotec.susong51.mobile.xml.handler;

import com.googlecode.androidannotations.annotations.EBean;
import com.zennotec.susong51.mobile.xml.IXMLResponse;

/**
 * 法院列表（/downAddressList.do）的解析器。
 * SdLogic only injects it: nothing requests the court list or reads a parsed one, so no XML
 * shape is defined and nothing is parsed.
 */
@EBean
public class XMLCourtListHandler extends AXMLHandler {

    /**
     * Always null; see the class comment.
     */
    @Override
    public IXMLResponse getResponse() {
        return null;
    }
}
