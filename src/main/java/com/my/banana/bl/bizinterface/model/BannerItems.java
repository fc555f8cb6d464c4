/*
 * Holds one banner's image link, click content and type, download link and status, plus a list
 * that can nest further banners.
 */
package com.my.banana.bl.bizinterface.model;

import java.util.List;

public class BannerItems {

	public String status;
	public String bannerUrl;
	public String clickContent;
	public String clickType;// 点击类型
	public String downloadUrl;// 下载地址
	public String descinfo;

	public List<BannerItems> banners;

}
