package com.my.banana.bl.bizinterface.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One music category and its tracks. item starts as an empty list, so getItem returns a non-null
 * list until setItem is given null.
 */
public class BgMusicItems implements Serializable {
	private static final long serialVersionUID = 1L;
	public String typeid;
	public String typename;
	public ArrayList<BgMusicItem> item = new ArrayList<BgMusicItem>();

	/**
	 * @return the item
	 */
	public ArrayList<BgMusicItem> getItem() {
		return item;
	}

	/**
	 * @return the typeid
	 */
	public String getTypeid() {
		return typeid;
	}

	/**
	 * @return the typename
	 */
	public String getTypename() {
		return typename;
	}

	/**
	 * @param item
	 *            the item to set
	 */
	public void setItem(ArrayList<BgMusicItem> item) {
		// Stores the given list reference itself, so later changes by the caller show up here.
		this.item = item;
	}

	/**
	 * @param typeid
	 *            the typeid to set
	 */
	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	/**
	 * @param typename
	 *            the typename to set
	 */
	public void setTypename(String typename) {
		this.typename = typename;
	}
}
