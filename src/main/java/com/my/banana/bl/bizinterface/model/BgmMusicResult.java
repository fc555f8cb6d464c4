/*
 * Adds a list of BgMusicItems categories to the status and description inherited from BaseResult.
 */
package com.my.banana.bl.bizinterface.model;

import java.util.ArrayList;

public class BgmMusicResult extends BaseResult {

	private static final long serialVersionUID = 1L;
	public ArrayList<BgMusicItems> items;



}
