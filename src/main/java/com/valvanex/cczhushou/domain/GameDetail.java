/*
 * Holds the full record of one game under c, with its text, counters, photos and download fields.
 * Every class here is Serializable, so a detail can travel in an Intent or a Bundle.
 */
package com.valvanex.cczhushou.domain;

import java.io.Serializable;
import java.util.List;

public class GameDetail implements Serializable {
    /**
     * Every field sits one level down, in c.
     */
    private CBean c;

    public CBean getC() {
        return c;
    }

    /**
     * Must be Serializable too, since serializing a GameDetail writes c.
     */
    public static class CBean implements Serializable {
        private String id;
        private String gamename;
        private String typeword;
        private String gamesize;
        /**
         * These counters are strings, while commentsnum and dealnum further down are ints.
         */
        private String downloadnum;
        private String asknum;
        private String answernum;
        private String pic1;
        private List<PhotoBean> photo;
        private String excerpt;
        private String box_content;
        private String fanli;
        private String vip;
        /**
         * The same shape as AllGameResult's fuli: a list of strings.
         */
        private List<String> fuli;
        private String gamenotice;
        private String apkname;
        private int exp_down;
        private String exp_down_url;
        /**
         * An int field holds 0 when nothing sets it.
         */
        private int commentsnum;
        private int dealnum;

        public String getId() {
            return id;
        }

        public String getGamename() {
            return gamename;
        }

        public String getTypeword() {
            return typeword;
        }

        public String getGamesize() {
            return gamesize;
        }

        public String getDownloadnum() {
            return downloadnum;
        }

        public String getAsknum() {
            return asknum;
        }

        public String getAnswernum() {
            return answernum;
        }

        public String getPic1() {
            return pic1;
        }

        public List<PhotoBean> getPhoto() {
            return photo;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public String getBox_content() {
            return box_content;
        }

        public String getFanli() {
            return fanli;
        }

        public String getVip() {
            return vip;
        }

        public List<String> getFuli() {
            return fuli;
        }

        public String getGamenotice() {
            return gamenotice;
        }

        public String getApkname() {
            return apkname;
        }

        public int getExp_down() {
            return exp_down;
        }

        public String getExp_down_url() {
            return exp_down_url;
        }

        public int getCommentsnum() {
            return commentsnum;
        }

        public int getDealnum() {
            return dealnum;
        }

        /**
         * Needs Serializable because CBean's photo list is written along with it; an entry that is
         * not serializable would throw NotSerializableException.
         */
        public static class PhotoBean implements Serializable {
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
