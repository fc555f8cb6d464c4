/*
 * Serializable, cloneable coupon record with an optional nested coupon list and a check on whether
 * its end time is still ahead.
 */
package com.my.banana.bl.bizinterface.model;

import com.my.banana.common.util.AppUtils;

import java.io.Serializable;
import java.util.List;

public class CouponInfos implements Serializable,Cloneable {
	public String appid;
	public String id;
	public String start_time;
	public String end_time;
	public String valid;
	public String price;
	public String desc;
	public String status;
	/**优惠券描述*/
	public String descinfo;
	
	public String endtime;
	
	/**优惠券列表*/
	public List<CouponInfos> coupo;
	
	/**
	 * Converts endtime, in the pattern yyyy-MM-dd HH:mm:ss, to Unix seconds through AppUtils, then
	 * subtracts the current time in seconds. For example, an end 60 seconds from now gives 60 and
	 * true, and an end equal to now gives 0 and false. Long.parseLong throws if the returned text
	 * is not a number.
	 */
	public boolean getAvailable(){
		long stamp = (long) (Long.parseLong(AppUtils.dateToUnixSeconds(endtime, "yyyy-MM-dd HH:mm:ss"))-System.currentTimeMillis()/1000);
		return (stamp > 0);
	}
	
	/**
	 * super.clone makes a shallow copy, so the clone shares the coupo list with the original.
	 */
	@Override
	public CouponInfos clone() throws CloneNotSupportedException {
		return (CouponInfos)super.clone();
	}
}
