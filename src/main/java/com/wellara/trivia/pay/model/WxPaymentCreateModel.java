package com.wellara.trivia.pay.model;

import com.wellara.trivia.network.BaseModel;

/**
 * Server reply for a created WeChat order: the fields WeChat's PayReq is built from.
 */
public class WxPaymentCreateModel extends BaseModel {
    public String order;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
}
