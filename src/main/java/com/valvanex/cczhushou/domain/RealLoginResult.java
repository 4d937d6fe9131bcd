/*
 * Extends ABResult with c, a nested record of id, username, nicename and avatar.
 */
package com.valvanex.cczhushou.domain;

public class RealLoginResult extends ABResult {
    private CBean c;

    public CBean getC() {
        return c;
    }

    /**
     * All four fields are strings with getters only; nothing in the class sets them.
     */
    public static class CBean {
        private String id;
        private String username;
        private String nicename;
        private String avatar;

        public String getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getNicename() {
            return nicename;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
