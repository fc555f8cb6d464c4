/*
 * Holds one favourite-voice row. ID is the table's auto-increment key, and anchorId, name and type
 * mirror the columns of the same names, reachable both as public fields and through getters and
 * setters.
 */
package com.my.banana.bl.bizinterface.model;

/**
 * A favourite voice: one row of the AnchorCollection table.
 */
public class AnchorCollectionBean {
	public int ID;
	public String anchorId;
	public String name;
	public String type;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getAnchorId() {
		return anchorId;
	}

	public void setAnchorId(String anchorId) {
		this.anchorId = anchorId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
