/*
 * A list of id-and-name pairs under c, with a and b beside it; a is an int here, not ABResult's
 * string.
 */
package com.valvanex.cczhushou.domain;

import java.util.List;

public class GameTypeResult {
    private int a;
    private String b;
    private List<CBean> c;

    public int getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public List<CBean> getC() {
        return c;
    }

    /**
     * Both id and name are strings.
     */
    public static class CBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
