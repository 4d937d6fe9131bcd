/*
 * Pairs slide_pic with a gid, both strings, each read through a getter.
 */
package com.valvanex.cczhushou.domain;

public class SlideResult {
    private String slide_pic;
    private String gid;

    public String getSlide_pic() {
        return slide_pic;
    }

    public String getGid() {
        return gid;
    }
}
