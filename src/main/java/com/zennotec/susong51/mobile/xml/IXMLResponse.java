package com.zennotec.susong51.mobile.xml;

/**
 * 服务器返回的XML报文解析结果。XMLHelper.readXML返回它，调用者再转换为具体的响应类型
 */
public interface IXMLResponse {
}
