/*
 * Four string fields, z, uu, r and b, each read through its own getter; the class does not extend
 * ABResult even though it has a b.
 */
package com.valvanex.cczhushou.domain;

public class WXLoginResult {
    private String z;
    private String uu;
    private String r;
    private String b;

    public String getZ() {
        return z;
    }

    public String getUu() {
        return uu;
    }

    public String getR() {
        return r;
    }

    public String getB() {
        return b;
    }
}
