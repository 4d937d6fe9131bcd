/*
 * Wraps a game's gift bags: the list sits under c.lists, and each item has name, excerpt,
 * card_context, end_time and card_image. DetailGiftAdapter shows name and excerpt.
 */
package com.valvanex.cczhushou.domain;

import java.util.List;

public class GameDetialGiftBag {
    /**
     * An int here, unlike ABResult's string a; this class does not extend ABResult.
     */
    private int a;
    private CBean c;

    public int getA() {
        return a;
    }

    public CBean getC() {
        return c;
    }

    public static class CBean {
        private List<ListsBean> lists;

        public List<ListsBean> getLists() {
            return lists;
        }

        /**
         * All five fields are strings.
         */
        public static class ListsBean {
            private String name;
            private String excerpt;
            private String card_context;
            private String end_time;
            private String card_image;

            public String getName() {
                return name;
            }

            public String getExcerpt() {
                return excerpt;
            }

            public String getCard_context() {
                return card_context;
            }

            public String getEnd_time() {
                return end_time;
            }

            public String getCard_image() {
                return card_image;
            }
        }
    }
}
