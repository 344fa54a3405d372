/*
 * Wrapper holding one UserAccountModel in its account field, serializable through Java
 * serialization.
 */
package com.wellara.trivia.pay.model;

import com.wellara.trivia.network.BaseModel;

import java.io.Serializable;

public class UserAccountResultModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public UserAccountModel account;
}
