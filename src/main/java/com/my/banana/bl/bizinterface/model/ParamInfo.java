/*
 * Parameter holder of public String fields for account, profile, text and audio settings. All
 * timing values, including textInterval, loopTime and the before and after text times, are held as
 * text.
 */
package com.my.banana.bl.bizinterface.model;

public class ParamInfo {
	public String authname;
	public String authtype;
	public String authunionid;
	public String authpassword;
	public String sex;
	public String weixin;
	public String email;
	public String telephone;
	public String qq;
	public String photo;
	public String name;
	public String text;
	public String audioUrl;
	/**字幕*/
	public String isSrt;
	/**
	 * 真人配音的说话时间间隔
	 */
	public String textInterval;
    /**
     * BGM播放次数
     */
    public String loopTime;

	public String beforeTextTime;
	public String afterTextTime;
}
