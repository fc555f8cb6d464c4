package com.my.banana.bl.bizinterface.model;

/**
 * Plain holder for one audio file's details; all fields are public.
 */
public class AudioInfo {
	/**音频文件的标题*/
	public String title;
	/**音频文件的主播*/
	public String anchorname;
	/**音频文件的时长*/
	public int duration;
	/**音频文件的类型*/
	public int type;
	/** 配乐 */
	public String bgmname;
	/**配乐的Url*/
	public String bgmurl;
}
