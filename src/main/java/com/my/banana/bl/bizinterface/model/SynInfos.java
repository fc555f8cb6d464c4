package com.my.banana.bl.bizinterface.model;

import java.util.List;

/**
 * Synthesis result links. totalFrames is an int that defaults to 0; the other fields are strings
 * or a list.
 */
public class SynInfos {
	/** 配音id*/
	public String taskId;
	/** 原始的语音地址*/
	public String intactRawUrl;
	/** 完整的音频地址*/
	public String intactOssUrl;
	/** 完整歌词地址*/
	public String lrcUrl;
	/** 完整的srt字幕地址*/
	public String srtUrl;
	/** 音频的帧数*/
	public int totalFrames;
	/**下载的mp3地址*/
	public String rawMp3Url;
	/**下载的mp3地址*/
	public String ossMp3Url;
	/**下载的lrc地址*/
	public String ossLrcUrl;
	/**下载的服务器地址*/
	public List<String> serverUri;
}
