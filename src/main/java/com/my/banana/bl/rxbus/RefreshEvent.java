package com.my.banana.bl.rxbus;

import com.my.banana.bl.bizinterface.model.CouponInfos;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.bl.db.TTSData;

/**
 * The event posted on the "refresh" tag. Readers look at the name under action, tag, type or key:
 * all four hold the string given to the constructor. index is the tab or item a sender asks for
 * ("home_index": 0 home, 1 works, 2 dubbing, 3 tools, 4 me).
 */
public class RefreshEvent {
    public final String action;
    public final String tag;
    public final String type;
    public final String key;
    public int index;
    public int position;

    private TTSData ttsData;
    private Mp3Info mp3Info;
    private CouponInfos coupon;
    private String data;
    private String path;

    public RefreshEvent(String action) {
        this.action = action;
        this.tag = action;
        this.type = action;
        this.key = action;
    }

    public TTSData getTtsData() {
        return ttsData;
    }

    public void setTtsData(TTSData ttsData) {
        this.ttsData = ttsData;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Mp3Info getMp3Info() {
        return mp3Info;
    }

    public void setInfo(Mp3Info mp3Info) {
        this.mp3Info = mp3Info;
    }

    public CouponInfos getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponInfos coupon) {
        this.coupon = coupon;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
