/*
 * Account balances: gold and silver as doubles, point as an int.
 */
package com.wellara.trivia.pay.model;

import com.wellara.trivia.network.BaseModel;

public class UserAccountModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	public double gold;
	public int point;
	public double silver; 
}
