/*
 * Serializable order record built from public fields. It has both an int ID and a String id, which
 * are separate fields even though their names differ only in case.
 */
package com.my.banana.bl.bizinterface.model;

import java.io.Serializable;

public class RealInfo implements Serializable{
	public int ID;
    public String out_trade_no;
    public String telephone;
    public String anchorid;
    public String anchorname;
    public String resulturl;
    public String pureurl;
    public String anchorPic;
    public String fee;
    public String bgmname;
    public String bgmurl;
    public String id;
    public String status;
    public String duration;
    public String text;
    public String shareUrl;
    public String videourl;
    /**
     * paid and isaudition are held as strings, so any check on them must compare text.
     */
    public String paid;
    public String note;
    public String mp3worksName;
    public String originTradeNo;
    public String anchorprice;
    public String isaudition;
    public String sampleurl;
    public String samplename;
    public String textlength;
    public String title;
    public String giftcard;
    public String auditionurl;

}
