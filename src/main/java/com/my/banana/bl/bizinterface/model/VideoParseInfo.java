package com.my.banana.bl.bizinterface.model;

/**
 * Reply of 1108 (short-video link parsing): data.url is the video without watermark.
 */
public class VideoParseInfo {
	public String code;
	public String descinfo;
	public DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		public String url;

		public String getUrl() {
			return url;
		}
	}
}
