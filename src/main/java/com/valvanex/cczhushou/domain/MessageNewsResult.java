/*
 * A list of news items, each with title, openurl and time; DetailsActivityAdapter shows the title
 * and the time.
 */
package com.valvanex.cczhushou.domain;

import java.util.List;

public class MessageNewsResult {
    private List<ListsBean> lists;

    public List<ListsBean> getLists() {
        return lists;
    }

    /**
     * All three fields are strings, time included.
     */
    public static class ListsBean {
        private String title;
        private String openurl;
        private String time;

        public String getTitle() {
            return title;
        }

        public String getOpenurl() {
            return openurl;
        }

        public String getTime() {
            return time;
        }
    }
}
