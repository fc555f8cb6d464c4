/*
 * Flat, serializable record whose public fields cover a work's identifiers, author, titles, audio,
 * lyric and share addresses, reply details and mixing settings. The list field lets one instance
 * carry further CloudDetails. Apart from replaynum, which is an int, and the two volume ratios,
 * which are floats, every value is a String. Numbers such as times, speed and counts must
 * therefore be parsed by the caller.
 */
package com.my.banana.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

public class CloudDetails implements Serializable {
	public String targetid;
	public String userid;
	public String targettype;
	public String row;
	public String order;
	public String time;
	public String title;
	public String info;
	public String descinfo;
	public String iconurl;
	public String usericon;
	public String anchorVolume;
	public String username;
	public String id;
	public String status;
	public String language;
	public String anchordegree;
	public String type;
	/**
	 * 真人试听地址
	 */
	public String audiourl;
	/**
	 * 真人配音的歌词
	 */
	public String lrcurl;
	/**
	 * 真人配音音频地址
	 */
	public String musicurl;
	/**
	 * 知识贴 方式 text/get
	 */
	public String action;
	public String actionuserid;
	public String actionusername;
	public String shareurl;
	/**
	 * 字数
	 */
	public String textlength;
	/**
	 * 列表
	 */
	public List<CloudDetails> list;

	/**
	 * 真人试听总时长
	 */
	public String totaltime;

	/**
	 * 回复先关
	 */
	public String workid;
	public String authorid;
	public String belongid;
	public String checkstatus;
	public String checkerid;
	public String floor;
	public String ischeck;


	/** 真人和AI 配音 */
	public String anchor;
	public String anchorImgUrl;

	public String description;

	public String fee;

	/** 试听视频ID */
	public String ablumid;
	/**
	 * 是否有回复
	 */
	public int replaynum;

	/**
	 * 回复名称
	 */
	public String replayname;
	/**
	 * 回复的id
	 */
	public String replayid;

	/**
	 * 说话时间间隔
	 */
	public String textInterval;
	/**
	 * 腔调
	 */
	public String anchorstyle;
    /**
     * 循环时间
     */
    public String loopTime;

    public String speed;


	public String beforeTextTime;
	public String afterTextTime;
	/**
	 * Both ratios are primitive floats, so they read as 0 when never set, while the string fields
	 * read as null.
	 */
	public float musicVolumeRatio;
	public float textVolumeRatio;
	public String musicStartTime;
	public String musicEndTime;
	public String musicname;

	//视频的对应评估的内容
	public String text;

	public String tablename;

	//评论数
	public String worknum;

	//知识贴浏览量
	public String noticenum;

	public String anchorid;

	public String reason;


	public String isrelpay;//判断是否重复支付回调
	public String loaclfilepath;
	public String typename;
	public String volDec;
    //是否是bgm
	public String mBgmContinue;
}
