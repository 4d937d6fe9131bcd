package com.valvanex.cczhushou.domain;

public class WriteCommentResult {
    private String a;
    private String b;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }
}
