/*
 * Holds the result of creating a payment: order id, price, prepay id and a raw data string;
 * toString reports only order and price.
 */
package com.wellara.trivia.pay.model;

import com.wellara.trivia.network.BaseModel;

import java.io.File;
import java.io.Serializable;

public class PaymentCreateModel extends BaseModel implements Serializable {
	public String data;
	public String order;
	public int price;
	public String prepayid;
	@Override
	public String toString() {
		return "VipPaymentCreateModel [order=" + order
				+ File.separator + ", price=" + price
				+ File.separator + ", product=]";
	}
}
