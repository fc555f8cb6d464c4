package com.my.banana.bl.bizinterface.model;

/**
 * One entry of the tools grid: id picks the tool, img is a drawable id, hint an optional badge.
 */
public class ToolsBean {
	private final int id;
	private final int img;
	private final String name;
	private final String des;
	private final String hint;

	public ToolsBean(int id, int img, String name, String des, String hint) {
		this.id = id;
		this.img = img;
		this.name = name;
		this.des = des;
		this.hint = hint;
	}

	public ToolsBean(int id, int img, String name, String des) {
		this(id, img, name, des, null);
	}

	public int getId() {
		return id;
	}

	public int getImg() {
		return img;
	}

	public String getName() {
		return name;
	}

	public String getDes() {
		return des;
	}

	public String getHint() {
		return hint;
	}
}
