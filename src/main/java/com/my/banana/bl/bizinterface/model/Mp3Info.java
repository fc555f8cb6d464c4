/*
 * Holds the details of one audio file as plain fields with getters and setters. It is Serializable
 * so an entry can be serialized whole, and createTime is kept as text.
 */
package com.my.banana.bl.bizinterface.model;

import java.io.Serializable;

/**
 * A local or downloaded audio file: url is its path, duration in milliseconds.
 */
public class Mp3Info implements Serializable {
	private static final long serialVersionUID = 1L;
	public String url;
	public String title;
	public String artist;
	/**
	 * The duration is a long in milliseconds, unlike the string fields beside it. For example,
	 * 185000 divided by 1000 gives 185 s, which shows as 3:05 once split into minutes and seconds.
	 */
	public long duration;
	public String fileName;
	public String createTime;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
