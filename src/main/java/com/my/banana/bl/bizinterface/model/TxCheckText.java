package com.my.banana.bl.bizinterface.model;

import java.util.List;

/**
 * Reply of the text check: Response.Suggestion is "Pass" for clean text, else Keywords lists the
 * words found.
 */
public class TxCheckText {
	public String retmsg;
	public ResponseBean Response;

	public static class ResponseBean {
		public String Suggestion;
		public List<String> Keywords;
	}
}
