/*
 * One page of the all-games list. Each item carries what GameAdapter shows, plus id and book,
 * which GameAdapter does not read.
 */
package com.valvanex.cczhushou.domain;

import java.util.List;

/**
 * The page numbers and the item list come from PageResult.
 */
public class AllGameResult extends PageResult<AllGameResult.ListsBean> {
    public static class ListsBean {
        private String id;
        private String gamename;
        private String pic1;
        private String typeword;
        private String gamesize;
        /**
         * May be null; GameAdapter then shows an empty benefit line.
         */
        private List<String> fuli;
        private String book;

        public String getId() {
            return id;
        }

        public String getGamename() {
            return gamename;
        }

        public String getPic1() {
            return pic1;
        }

        public String getTypeword() {
            return typeword;
        }

        public String getGamesize() {
            return gamesize;
        }

        public List<String> getFuli() {
            return fuli;
        }

        public String getBook() {
            return book;
        }
    }
}
