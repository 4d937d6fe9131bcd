package com.valvanex.cczhushou.domain;

import java.util.List;

/**
 * A page of the home's hot list. Its items are game list items that may carry their id as gid.
 */
public class SyGameResult {
    private int now_page;
    private int total_page;
    private List<ListsBean> lists;

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<ListsBean> getLists() {
        return lists;
    }

    public static class ListsBean extends AllGameResult.ListsBean {
        private String gid;

        public String getGid() {
            return gid;
        }
    }
}
