/*
 * One purchasable package as listed by ChargeInfosAdapter: num_str is shown as its label and
 * pay_money is read as a price in cents.
 */
package com.wellara.trivia.pay.model;

import com.wellara.trivia.network.BaseModel;

public class PaymentInfo extends BaseModel {
	public int id = 0;
	public int gold = 0;
	public int pay_money = 0;
	public int num;
	public String desc;
	public String pid = "";
	public String num_str;
	public int worthWhile;
	public String toString() {
		return "PaymentInfo [id=" + id + ", gold=" + gold + ", pay_money=" + pay_money + ", num=" + num + ", desc=" + desc + ", pid=" + pid +",num_str" + num_str + "]";
	}
}
