/*
 * Broad response shape holding status and description fields, payment fields, and lists of
 * sentences, orders, details and products. The flash_result field nests another Data.
 */
package com.my.banana.bl.bizinterface.model;

import java.util.List;

public class Data {
	public String status;
	public String descinfo;
	public String authorization;
	/**试听地址*/
	public String text;
	/**支付宝所用字段*/
	public String code;
	public String message;
	
	/**qq支付所用字段*/
	public String SessionId;      // 支付请求时服务端返回的字段
    public String Token;          // 支付请求时服务端返回的字段
    public String Appkey;         // 支付请求时服务端返回的字段
    /**
     * Unlike the other payment fields this is a primitive long, so it reads 0 when never set.
     */
    public long ExpireTime;       // 支付请求时服务端返回的字段
    
    public List<Data> sentences;
    
    public List<RealInfo> order;
    
    public List<CloudDetails> data;
    
    public Data flash_result;
    
    public String timestamp;
    public List<ChargeInfo> product;
    
}
