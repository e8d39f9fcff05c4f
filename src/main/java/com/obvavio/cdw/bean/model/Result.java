/*
 * Base of the response beans that extend it: a status code, where 200 means success, and a
 * message; status has a getter but no setter.
 */
package com.obvavio.cdw.bean.model;

/**
 * 接口返回基类
 */
public class Result {
	/** 状态码 200成功 */
	private int status;
	/** 提示信息 */
	private String info;

	public int getStatus() {
		return status;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
