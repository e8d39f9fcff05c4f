/*
 * One photo in a shop's album: the id of the photo category it belongs to, and its URL.
 */
package com.obvavio.cdw.bean.result;

/**
 * 商家相册图片, photo_id为所属分类id
 */
public class PhoneList {
	/** 分类id */
	private int photo_id;
	/** 图片地址 */
	private String photo_url;

	public int getPhoto_id() {
		return photo_id;
	}

	public String getPhoto_url() {
		return photo_url;
	}

}
