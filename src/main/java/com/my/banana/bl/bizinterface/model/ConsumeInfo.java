/*
 * Account consumption and membership record. The @SerializedName on each private field gives the
 * JSON key Gson uses for it, so Java names such as userId, vipTextNum or sVipDays can differ in
 * case from keys like userid, viptextnum and svipDays. Only the annotation links each pair. Every
 * value, including counts, coin balances and day counts, is a String, so callers must parse
 * numbers and compare codes as text.
 */
package com.my.banana.bl.bizinterface.model;

import com.google.gson.annotations.SerializedName;

public class ConsumeInfo {
    /**
     * Gson matches this field only while the annotation is kept. Without it, Gson would look for
     * the key userId instead of userid and leave the field null.
     */
    @SerializedName("userid")
    private String userId;//用户的id
    @SerializedName("viptextnum")
    private String vipTextNum;//VIP用户消费的字数额度
    @SerializedName("viptextsize")
    private String vipTextSize;//VIP用户消费一个字对应的香蕉币数量
    @SerializedName("freetextnum")
    private String freeTextNum;//普通用户的消费的字数额度
    @SerializedName("freetextsize")
    private String freeTextSize;//普通用户消费一个字对应的香蕉币数量
    /**
     * The code is held as text, so checks must compare against strings such as "0", not against
     * ints.
     */
    @SerializedName("status")
    private String status;//0登录成功，1用户id超时，1001表示用户id不存在，1002表示密码错误
    @SerializedName("descinfo")
    private String descInfo;//服务器返回的状态消息
    @SerializedName("coins")
    private String coins;//用户的香蕉币数量
    /**
     * The keys vipDays, svipDays and vipStatus are written in mixed case, while most keys here are
     * lower case. Gson matches keys by exact case, so they must stay exactly as written.
     */
    @SerializedName("vipDays")
    private String vipDays;//标准版的剩余天数
    @SerializedName("svipDays")
    private String sVipDays;//专业版的剩余天数
    @SerializedName("isshowtext")
    private String isShowText;//文件名字中是否需要原始的文字，0表示真，1表示假
    @SerializedName("vipendtime")
    private String vipEndTime;//标准版时间
    @SerializedName("svipendtime")
    private String sVipEndTime;//专业版到期时间
    @SerializedName("vipStatus")
    private String vipStatus;//用户加入VIP状态：0-不是标准版、1-标准版、-1限制使用
    @SerializedName("isinsvip")
    private String isInSVip;//专业版
    @SerializedName("deladsnew")
    private String deladsnew;//是否需要广告
    @SerializedName("coinsupdateindex")
    private String coinsUpdateIndex;// 香蕉币更新索引
    @SerializedName("upsvipmonths")
    private String upSVipMonths;// 1-标准版升级为专业版所需月数
    /**
     * These four public fields have no annotation, so Gson uses their exact field names as the
     * JSON keys. They also have no getters or setters and are read directly.
     */
    public String sviplimit;//专业版一次合成最大字数
    public String sviptextnumMonth;//专业版月度累积字数
    public String viplimit;//标准版一次合成最大字数
    public String viptextnumMonth;//标准版月度累积字数

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVipTextNum() {
        return vipTextNum;
    }

    public void setVipTextNum(String vipTextNum) {
        this.vipTextNum = vipTextNum;
    }

    public String getVipTextSize() {
        return vipTextSize;
    }

    public void setVipTextSize(String vipTextSize) {
        this.vipTextSize = vipTextSize;
    }

    public String getFreeTextNum() {
        return freeTextNum;
    }

    public void setFreeTextNum(String freeTextNum) {
        this.freeTextNum = freeTextNum;
    }

    public String getFreeTextSize() {
        return freeTextSize;
    }

    public void setFreeTextSize(String freeTextSize) {
        this.freeTextSize = freeTextSize;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescInfo() {
        return descInfo;
    }

    public void setDescInfo(String descInfo) {
        this.descInfo = descInfo;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getVipDays() {
        return vipDays;
    }

    public void setVipDays(String vipDays) {
        this.vipDays = vipDays;
    }

    public String getIsShowText() {
        return isShowText;
    }

    public void setIsShowText(String isShowText) {
        this.isShowText = isShowText;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public String getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(String vipStatus) {
        this.vipStatus = vipStatus;
    }

    public String getIsInSVip() {
        return isInSVip;
    }

    public void setIsInSVip(String isInSVip) {
        this.isInSVip = isInSVip;
    }

    /**
     * The accessors for sVipDays are spelled getsVipDays and setsVipDays, and those for
     * sVipEndTime follow the same pattern. Search for that spelling when tracing where the values
     * are used.
     */
    public String getsVipDays() {
        return sVipDays;
    }

    public void setsVipDays(String sVipDays) {
        this.sVipDays = sVipDays;
    }

    public String getDeladsnew() {
        return deladsnew;
    }

    public void setDeladsnew(String deladsnew) {
        this.deladsnew = deladsnew;
    }

    public String getsVipEndTime() {
        return sVipEndTime;
    }

    public void setsVipEndTime(String sVipEndTime) {
        this.sVipEndTime = sVipEndTime;
    }

    public String getCoinsUpdateIndex() {
        return coinsUpdateIndex;
    }

    public void setCoinsUpdateIndex(String coinsUpdateIndex) {
        this.coinsUpdateIndex = coinsUpdateIndex;
    }

    public String getUpSVipMonths() {
        return upSVipMonths;
    }

    public void setUpSVipMonths(String upSVipMonths) {
        this.upSVipMonths = upSVipMonths;
    }
}
