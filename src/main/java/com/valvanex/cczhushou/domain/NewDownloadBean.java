/*
 * Adds one string, c, to ABResult's a and b.
 */
package com.valvanex.cczhushou.domain;

public class NewDownloadBean extends ABResult {
    private String c;

    public String getC() {
        return c;
    }
}
