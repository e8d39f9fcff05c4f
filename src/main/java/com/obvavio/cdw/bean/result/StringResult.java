/*
 * Response whose data is a single string.
 */
package com.obvavio.cdw.bean.result;

import com.obvavio.cdw.bean.model.Result;

/**
 * data为字符串的返回
 */
public class StringResult extends Result {
	private String data;

	public String getData() {
		return data;
	}

}
