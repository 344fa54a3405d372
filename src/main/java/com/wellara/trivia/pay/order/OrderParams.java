/*
 * An order number plus optional return and notify URLs, both null until set.
 */
package com.wellara.trivia.pay.order;

public class OrderParams {
	public String orderNo;
	public String returnUrl = null;
	public String notifyUrl = null;

}
