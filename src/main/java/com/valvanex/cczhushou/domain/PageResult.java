package com.valvanex.cczhushou.domain;

import java.util.List;

/**
 * One page of a paged list answer: its items and where it stands among the pages.
 */
public class PageResult<T> {
    private int now_page;
    private int total_page;
    private List<T> lists;

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<T> getLists() {
        return lists;
    }
}
