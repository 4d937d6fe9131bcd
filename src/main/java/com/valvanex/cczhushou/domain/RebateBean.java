/*
 * A list of rebate records under c; RebateApplyAdapter shows each record's gamename, date and
 * user_amount.
 */
package com.valvanex.cczhushou.domain;

import java.util.List;

public class RebateBean {
    private List<CBean> c;

    public List<CBean> getC() {
        return c;
    }

    /**
     * All fields are strings, user_amount included, so the adapter prints the amount as received;
     * gid and addition are not shown.
     */
    public static class CBean {
        private String date;
        private String gid;
        private String addition;
        private String user_amount;
        private String gamename;

        public String getDate() {
            return date;
        }

        public String getGid() {
            return gid;
        }

        public String getAddition() {
            return addition;
        }

        public String getUser_amount() {
            return user_amount;
        }

        public String getGamename() {
            return gamename;
        }
    }
}
