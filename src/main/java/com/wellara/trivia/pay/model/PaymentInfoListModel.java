/*
 * A list of purchasable packages plus a default package id and default channel; PaymentIndexFinder
 * maps such an id to an index.
 */
package com.wellara.trivia.pay.model;

import com.wellara.trivia.network.BaseModel;

import java.util.ArrayList;

/**
 * 充值信息表 模型
 */
public class PaymentInfoListModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	// 支付信息
	public int defalut_id;
	public int defalut_channel;
	public ArrayList<PaymentInfo> payments;
}
