/*
 * Response whose data is a token string; MyApplication.saveToken stores it.
 */
package com.obvavio.cdw.bean.result;

import com.obvavio.cdw.bean.model.Result;

/**
 * 获取token返回, data为token
 */
public class TokenResult extends Result {
	private String data;

	public String getData() {
		return data;
	}

}
