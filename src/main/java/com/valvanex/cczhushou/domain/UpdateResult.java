/*
 * Extends ABResult with c, which holds version, text and download_url.
 */
package com.valvanex.cczhushou.domain;

public class UpdateResult extends ABResult {
    private CBean c;

    public CBean getC() {
        return c;
    }

    /**
     * All three fields are strings; text has the type that UpdateDialog.setText takes.
     */
    public static class CBean {
        private String version;
        private String text;
        private String download_url;

        public String getVersion() {
            return version;
        }

        public String getText() {
            return text;
        }

        public String getDownload_url() {
            return download_url;
        }
    }
}
