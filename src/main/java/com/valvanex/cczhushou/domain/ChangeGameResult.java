/*
 * A game reduced to its id, name and pic1, read through getters; nothing in the class sets its
 * fields.
 */
package com.valvanex.cczhushou.domain;

public class ChangeGameResult {
    private String id;
    private String gamename;
    private String pic1;

    public String getId() {
        return id;
    }

    public String getGamename() {
        return gamename;
    }

    public String getPic1() {
        return pic1;
    }
}
