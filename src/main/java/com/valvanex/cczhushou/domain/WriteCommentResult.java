/*
 * Holds only b, a string, and does not extend ABResult.
 */
package com.valvanex.cczhushou.domain;

public class WriteCommentResult {
    private String b;

    public String getB() {
        return b;
    }
}
