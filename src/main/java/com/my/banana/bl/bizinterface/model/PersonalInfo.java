/*
 * Eight public String fields, including time, timestamp, content and a collect count, all kept as
 * text.
 */
package com.my.banana.bl.bizinterface.model;

public class PersonalInfo {
	public String time;
	public String timestamp;
	public String scene;
	public String content;
	public String look;
	public String collectNum;
	public String key;
	public String objective;
}
