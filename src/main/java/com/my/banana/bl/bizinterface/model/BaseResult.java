/*
 * Serializable status and description pair that other result types, such as BgmMusicResult, extend
 * to add their own data.
 */
package com.my.banana.bl.bizinterface.model;

import java.io.Serializable;

public class BaseResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public String status;
	public String descinfo;

}
