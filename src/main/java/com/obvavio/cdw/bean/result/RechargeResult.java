/*
 * Response for a recharge, whose data is a PayInfo.
 */
package com.obvavio.cdw.bean.result;

import com.obvavio.cdw.bean.model.Result;

/**
 * 充值返回
 */
public class RechargeResult extends Result {
	private PayInfo data;

	public PayInfo getData() {
		return data;
	}

}
