package com.valvanex.cczhushou.domain;

/**
 * An answer's code a ("1" on success) and message b. The answers that carry more extend it.
 */
public class ABResult {
    private String a;
    private String b;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }
}
