/*
 * Unchecked exception carrying a response string; only this package can construct it.
 */
package com.tx.webkit.internal.net;

/**
 * 错误返回信息
 */
public class ParseException extends RuntimeException {

    ParseException(String response) {
        this.response = response;
    }
    public String response;

}
