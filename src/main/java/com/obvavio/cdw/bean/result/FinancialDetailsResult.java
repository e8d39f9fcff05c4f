/*
 * Response listing financial records for the user. Each record carries its own status value, and
 * status_info maps those values to display text, so showing a record's state takes a lookup in
 * that map.
 */
package com.obvavio.cdw.bean.result;

import com.obvavio.cdw.bean.model.Result;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 财务明细返回, status_info为状态对应的文字
 */
public class FinancialDetailsResult extends Result {
	private ArrayList<Data> data;
	/**
	 * Keyed by a record's status value; for example a Data whose getStatus() returns some key k is
	 * labelled with status_info.get(k), and a missing key gives null.
	 */
	private HashMap<String, String> status_info;

	public ArrayList<Data> getData() {
		return data;
	}

	public HashMap<String, String> getStatus_info() {
		return status_info;
	}

	/**
	 * True when the list is null or has no entries, so callers can show an empty page without
	 * checking for null first.
	 */
	public boolean isEmpty() {
		return getData() == null || getData().size() == 0;
	}

	/**
	 * One financial record; every amount and the time are kept as strings, not parsed numbers.
	 */
	public static class Data {
		/** 商家名称 */
		private String shop_name;
		/** 商家头像 */
		private String shop_pic;
		/** 商家图标 */
		private String shop_photo;
		/** 时间 */
		private String create_time;
		/** 消费券金额 */
		private String coupon;
		/** 合计金额(含赠送) */
		private String sum_coupon;
		/** 状态 */
		private String status;
		/** 备注 */
		private String beizhu;

		public String getShop_name() {
			return shop_name;
		}

		public String getShop_pic() {
			return shop_pic;
		}

		public String getShop_photo() {
			return shop_photo;
		}

		public String getCreate_time() {
			return create_time;
		}

		public String getCoupon() {
			return coupon;
		}

		public String getSum_coupon() {
			return sum_coupon;
		}

		public String getStatus() {
			return status;
		}

		public String getBeizhu() {
			return beizhu;
		}

	}

}
