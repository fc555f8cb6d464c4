/*
 * Invitation summary holding the user id, invite count and cash amounts as text, plus status and a
 * nested list of InviteInfo entries under invitor.
 */
package com.my.banana.bl.bizinterface.model;

import java.util.List;

public class InviteInfo {
	public String userid;
	public String inviteNum;
	public String photo;
	public String status;
	public String descinfo;
	public String authName;
	public String cash;
	public String totalCash;
	public List<InviteInfo> invitor;
}
