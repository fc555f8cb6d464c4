/*
 * Model of a billing history: a status, a description and a list of HistoryBean entries. Each
 * entry describes one record with a name, fee, time, user id, type, level, description and trade
 * number, all held as strings. Besides those fields, each entry has an isExpanded flag that starts
 * false and is read and written only through isExpanded and setExpanded. All fields are private
 * and go through getters and setters. The history list is null until setHistory runs.
 */
package com.my.banana.bl.bizinterface.model;

import java.util.List;

public class Bills {
    private String status;
    private String descinfo;
    private List<HistoryBean> history;

    public String getDescinfo() {
        return descinfo;
    }

    public List<HistoryBean> getHistory() {
        return history;
    }

    public String getStatus() {
        return status;
    }

    public void setDescinfo(String descinfo) {
        this.descinfo = descinfo;
    }

    public void setHistory(List<HistoryBean> history) {
        this.history = history;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public static class HistoryBean {

        private String name;
        /**
         * The fee is kept as text, so convert it before doing any arithmetic with it.
         */
        private String fee;
        private String time;
        private String userid;
        private String type;
        private String lvl;
        private String description;
        private String tradeno;
        /**
         * This is local view state, not record data. It starts false, so a newly built entry
         * counts as collapsed until setExpanded(true) is called.
         */
        private boolean isExpanded = false;

        public String getDescription() {
            return description;
        }

        public String getFee() {
            return fee;
        }

        public String getLvl() {
            return lvl;
        }

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public String getTradeno() {
            return tradeno;
        }

        public String getType() {
            return type;
        }

        public String getUserid() {
            return userid;
        }

        public boolean isExpanded() {
            return isExpanded;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setExpanded(boolean expanded) {
            isExpanded = expanded;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public void setLvl(String lvl) {
            this.lvl = lvl;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setTradeno(String tradeno) {
            this.tradeno = tradeno;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }
    }
}
