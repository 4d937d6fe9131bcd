package com.valvanex.cczhushou.domain;

/**
 * The server's answer to an order: code "1" on success, its message, and the pay parameters.
 */
public class ResultCode {
    public String code;
    public String msg;
    public String data;
}
