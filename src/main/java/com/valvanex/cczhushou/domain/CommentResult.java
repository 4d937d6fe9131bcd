/*
 * CommentsFragment pages through these results, and CommentAdapter shows each item's username,
 * time and content.
 */
package com.valvanex.cczhushou.domain;

/**
 * A page of a game's comments, newest first.
 */
public class CommentResult extends PageResult<CommentResult.ListsBean> {
    /**
     * All three fields are strings, time included, and they are shown as received.
     */
    public static class ListsBean {
        private String username;
        private String content;
        private String time;

        public String getUsername() {
            return username;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }
    }
}
