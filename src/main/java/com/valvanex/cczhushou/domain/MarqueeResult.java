/*
 * Holds an int a and a list of strings c.
 */
package com.valvanex.cczhushou.domain;

import java.util.List;

public class MarqueeResult {
    private int a;
    private List<String> c;

    public int getA() {
        return a;
    }

    public List<String> getC() {
        return c;
    }
}
