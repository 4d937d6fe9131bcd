package com.valvanex.cczhushou.domain;

/**
 * A page of the home's hot list. Its items are game list items that may carry their id as gid.
 */
public class SyGameResult extends PageResult<SyGameResult.ListsBean> {
    public static class ListsBean extends AllGameResult.ListsBean {
        private String gid;

        public String getGid() {
            return gid;
        }
    }
}
