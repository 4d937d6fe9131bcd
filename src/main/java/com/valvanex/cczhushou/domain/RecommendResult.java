/*
 * A recommended game with id, name, type, size, download count and pic1; GameRecommendAdapter
 * shows gamename, gametype, gamesize and the pic1 icon.
 */
package com.valvanex.cczhushou.domain;

public class RecommendResult {
    private String id;
    private String gamename;
    private String gametype;
    private String gamesize;
    /**
     * Kept as a string, not a number.
     */
    private String downloadnum;
    private String pic1;

    public String getId() {
        return id;
    }

    public String getGamename() {
        return gamename;
    }

    public String getGametype() {
        return gametype;
    }

    public String getGamesize() {
        return gamesize;
    }

    public String getDownloadnum() {
        return downloadnum;
    }

    public String getPic1() {
        return pic1;
    }
}
