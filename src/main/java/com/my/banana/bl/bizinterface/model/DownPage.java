/*
 * Name and count pair that is set only in the constructor and exposed only through getters. Note
 * that the constructor takes the name first.
 */
package com.my.banana.bl.bizinterface.model;

public class DownPage {
	private int groupCount;
	private String groupName;

	public DownPage(String groupName, int groupCount) {
		this.groupName = groupName;
		this.groupCount = groupCount;

	}

	public int getGroupCount() {
		return groupCount;
	}

	public String getGroupName() {
		return groupName;
	}
}
