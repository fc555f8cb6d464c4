/*
 * Consume type and coin amount held as text, with a description and a nested list of the same
 * type.
 */
package com.my.banana.bl.bizinterface.model;

import java.util.List;

public class ConsumeCoinInfo {
	public String consumetype;
	public String consumecoins;
	public String descinfo;
	public List<ConsumeCoinInfo> list;
}
