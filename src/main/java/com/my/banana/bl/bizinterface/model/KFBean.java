package com.my.banana.bl.bizinterface.model;

/**
 * One item of the customer-service user data (Qiyu YSFUserInfo.data); index and label stay null
 * (left out of the JSON) for the two-argument form.
 */
public class KFBean {
	public Integer index;
	public String key;
	public String label;
	public String value;

	public KFBean(int index, String key, String label, String value) {
		this.index = index;
		this.key = key;
		this.label = label;
		this.value = value;
	}

	public KFBean(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
