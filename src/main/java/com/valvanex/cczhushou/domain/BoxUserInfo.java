package com.valvanex.cczhushou.domain;

/**
 * An account saved on this device.
 */
public class BoxUserInfo {
    public String username;
    public String password;
}
