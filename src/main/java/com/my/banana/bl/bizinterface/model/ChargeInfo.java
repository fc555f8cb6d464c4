/*
 * Holds one purchasable product as string fields with getters and setters, and is Serializable so
 * it can be serialized whole. Prices and quantity are strings as the reply gives them, so any
 * comparison or sum needs parsing first. productType is compared as a string code, not as a
 * number.
 */
package com.my.banana.bl.bizinterface.model;

import java.io.Serializable;

/**
 * One product of the 1041 reply's product list (also character packs); productType "1" month,
 * "2" year, "3" lifetime, "4" SVIP by the month.
 */
public class ChargeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String productId;
	public String productType;
	public String title;
	public String price;
	/**
	 * promotionPrice sits beside price, and this class does not choose which of the two is shown.
	 */
	public String promotionPrice;
	public String quantity;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(String promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
}
