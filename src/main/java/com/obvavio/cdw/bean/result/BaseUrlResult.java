/*
 * Response carrying configuration for the app: a list of base addresses, a notice text, and
 * version data used to decide whether and how to offer an update. Each version is split into a
 * major and a minor part, for the latest version and for the lowest still usable one.
 */
package com.obvavio.cdw.bean.result;

import com.obvavio.cdw.bean.model.Result;

import java.util.ArrayList;

/**
 * 配置地址返回(基地址、版本信息)
 */
public class BaseUrlResult extends Result {
	/** 基地址列表 */
	private ArrayList<String> domain;
	/** 公告 */
	private String msg;
	/** 最新版本号 */
	private String major;
	/**
	 * Minor part of the latest version, read together with major.
	 */
	private String minor;
	/** 最低可用版本号 */
	private String min_major;
	/**
	 * Minor part of the lowest usable version, read together with min_major.
	 */
	private String min_minor;
	/** 更新方式 0不更新 1弹窗提示 2强制更新 */
	private String type;
	/** 更新说明 */
	private String url;
	/** 下载地址 */
	private String downlink;

	public ArrayList<String> getDomain() {
		return domain;
	}

	public String getMsg() {
		return msg;
	}

	public String getMajor() {
		return major;
	}

	public String getMinor() {
		return minor;
	}

	public String getMin_major() {
		return min_major;
	}

	public String getMin_minor() {
		return min_minor;
	}

	/**
	 * The update mode is a string such as "0", "1" or "2", so callers compare it as text, not as a
	 * number.
	 */
	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getDownlink() {
		return downlink;
	}

}
