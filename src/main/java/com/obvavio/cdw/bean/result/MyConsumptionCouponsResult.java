/*
 * Response listing the user's consumption coupons, one entry per shop. isEmpty covers both a null
 * list and an empty list.
 */
package com.obvavio.cdw.bean.result;

import com.obvavio.cdw.bean.model.Result;

import java.util.ArrayList;

/**
 * 我的消费券返回
 */
public class MyConsumptionCouponsResult extends Result {
	private ArrayList<Data> data;

	public ArrayList<Data> getData() {
		return data;
	}

	/**
	 * True when the list is null or has no entries.
	 */
	public boolean isEmpty() {
		return getData() == null || getData().size() == 0;
	}

	/**
	 * Coupon holdings at one shop. The amount used so far and the balance are strings, so any
	 * arithmetic on them needs parsing first.
	 */
	public static class Data {
		/** 商家id */
		private String shop_id;
		/** 商家名称 */
		private String shop_name;
		/** 商家图片 */
		private String shop_photo;
		/** 有效期 */
		private String expiry_time;
		/** 已消费 */
		private String is_coupon;
		/** 余额 */
		private String coupon;

		public String getShop_id() {
			return shop_id;
		}

		public String getShop_name() {
			return shop_name;
		}

		public String getShop_photo() {
			return shop_photo;
		}

		public String getExpiry_time() {
			return expiry_time;
		}

		public String getIs_coupon() {
			return is_coupon;
		}

		public String getCoupon() {
			return coupon;
		}

	}

}
