/*
 * Custom payload of a push message: a type and a shop id, where type 2 means the shop page should
 * be opened.
 */
package com.obvavio.cdw.bean.result;

import com.obvavio.cdw.bean.model.Result;

/**
 * 推送自定义内容 type 2打开商家详情, 其它打开首页
 */
public class MyTpushResult extends Result {
	/**
	 * Kept as a string, so it is matched against "2" as text.
	 */
	private String type;
	/** 商家id */
	private String shop_id;

	public String getType() {
		return type;
	}

	public String getShop_id() {
		return shop_id;
	}

}
