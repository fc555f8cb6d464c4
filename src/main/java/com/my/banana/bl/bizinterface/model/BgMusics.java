/*
 * Three-level model of background music. The top object has a status, a description and a list of
 * ItemsBean categories. Each category has an id, a name and a list of ItemBean tracks. Each track
 * has an id, name, url, size, score and an md5 value typed as Object. All state is private and is
 * reached only through plain getters and setters. No list is created by default, so getItems and
 * getItem return null until the matching setter has run.
 */
package com.my.banana.bl.bizinterface.model;

import java.util.List;

public class BgMusics {


    private String descinfo;
    private String status;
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
     * Category level. Its item list is not created here, so it stays null until setItem is called.
     */
    public static class ItemsBean {

        private String typeid;
        private String typename;
        private List<ItemBean> item;

        public List<ItemBean> getItem() {
            return item;
        }

        public String getTypeid() {
            return typeid;
        }

        public String getTypename() {
            return typename;
        }

        public void setItem(List<ItemBean> item) {
            this.item = item;
        }

        public void setTypeid(String typeid) {
            this.typeid = typeid;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        /**
         * One track. Size and score are kept as strings, so callers must parse them if they need
         * numbers.
         */
        public static class ItemBean {

            private String id;
            private String name;
            /**
             * Typed as Object rather than String, so the value is stored as whatever type was
             * assigned. Callers must check its type before treating it as text.
             */
            private Object md5;
            private String url;
            private String size;
            private String score;

            public String getId() {
                return id;
            }

            public Object getMd5() {
                return md5;
            }

            public String getName() {
                return name;
            }

            public String getScore() {
                return score;
            }

            public String getSize() {
                return size;
            }

            public String getUrl() {
                return url;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setMd5(Object md5) {
                this.md5 = md5;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public void setSize(String size) {
                this.size = size;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
