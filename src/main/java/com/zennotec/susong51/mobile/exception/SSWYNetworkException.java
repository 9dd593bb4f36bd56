/*
 * Checked network exception, so callers must catch or declare it; the two-argument form also keeps
 * the underlying cause.
 */
package com.zennotec.susong51.mobile.exception;

/**
 * 网络请求异常，消息为可直接提示给用户的文字
 */
public class SSWYNetworkException extends Exception {

    private static final long serialVersionUID = 1L;

    public SSWYNetworkException(String message) {
        super(message);
    }

    public SSWYNetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
