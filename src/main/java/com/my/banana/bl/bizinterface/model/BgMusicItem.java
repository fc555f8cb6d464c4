/*
 * Describes one background track as plain string fields with getters and setters. The coin cost
 * and the size are kept as strings too, as the reply gives them, so score and size must be parsed
 * before any arithmetic. The class is Serializable so a track can be serialized whole.
 */
package com.my.banana.bl.bizinterface.model;

import java.io.Serializable;

/**
 * One background music track; score is the coins it costs to unlock, size its file size.
 */
public class BgMusicItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String url;
	public String score;
	public String size;
	public String md5;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
