/*
 * Encodes outgoing strings as UTF-8 bytes in URL-safe Base64 without padding, and decodes incoming
 * Base64 text to raw bytes; both methods return null for null input.
 */
package com.zennotec.susong51.mobile.utils;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * 报文编码：发往服务器的参数编码为URL安全的Base64（无填充），可直接放入URL和表单；
 * 服务器发来的Base64数据解码为字节
 */
@EBean(scope = Scope.Singleton)
public class EncryptionUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 编码字符串，null返回null
     */
    public String encrypt(String str) {
        if (str == null) {
            return null;
        }
        // Example: "ab" is bytes 61 62, which encode to "YWI" with no trailing '='.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(str.getBytes(UTF8));
    }

    /**
     * 解码Base64字符串为字节，URL安全字母表和标准字母表均可
     */
    public byte[] decryptBase64ToBytes(String str) {
        if (str == null) {
            return null;
        }
        // Mapping '-' and '_' back to '+' and '/' lets the MIME decoder take URL-safe input; that
        // decoder also skips line breaks, and missing padding is accepted.
        String data = str.trim().replace('-', '+').replace('_', '/');
        return Base64.getMimeDecoder().decode(data);
    }
}
