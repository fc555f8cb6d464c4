/*
 * Sample list model: a status, a description and a list of ItemsBean entries. Each entry has an
 * id, anchor name, title, image url, music name, class name and url, all private and reached
 * through getters and setters. Both levels override toString to print every field. The outer
 * toString includes the list, which calls each entry's toString, so one call renders the whole
 * tree.
 */
package com.my.banana.bl.bizinterface.model;

import java.util.List;

public class HomeSamples {


    private String status;
    private String descinfo;
    private List<ItemsBean> items;

    public String getDescinfo() {
        return descinfo;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public String getStatus() {
        return status;
    }

    public void setDescinfo(String descinfo) {
        this.descinfo = descinfo;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * String concatenation turns a null status, descinfo or items into the text null instead of
     * throwing. This makes it usable on an object that is only partly filled.
     */
    @Override
    public String toString() {
        return "HomeSamples{" +
                "status='" + status + '\'' +
                ", descinfo='" + descinfo + '\'' +
                ", items=" + items +
                '}';
    }

    public static class ItemsBean {

        private String id;
        private String anchorName;
        private String title;
        private String imgurl;
        private String musicName;
        private String className;
        private String url;

        public String getAnchorName() {
            return anchorName;
        }

        public String getClassName() {
            return className;
        }

        public String getId() {
            return id;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getMusicName() {
            return musicName;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setAnchorName(String anchorName) {
            this.anchorName = anchorName;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public void setMusicName(String musicName) {
            this.musicName = musicName;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Values are wrapped in single quotes, so an empty string prints as '' and a null prints
         * as 'null'. This lets the two be told apart in output.
         */
        @Override
        public String toString() {
            return "ItemsBean{" +
                    "id='" + id + '\'' +
                    ", anchorName='" + anchorName + '\'' +
                    ", title='" + title + '\'' +
                    ", imgurl='" + imgurl + '\'' +
                    ", musicName='" + musicName + '\'' +
                    ", className='" + className + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
