/*
 * Response for the page that pays a shop or exchanges coupons: shop details, a list of offer notes
 * and the user's general coupon balance.
 */
package com.obvavio.cdw.bean.result;

import com.obvavio.cdw.bean.model.Result;

/**
 * 向商家付款/兑换消费券页返回
 */
public class PayForResult extends Result {
	/** 商家信息 */
	private Data data;
	/** 优惠说明 */
	private String[] explain_data;
	/** 通吃券余额 */
	private float coupon_money;

	public Data getData() {
		return data;
	}

	public String[] getExplain_data() {
		return explain_data;
	}

	/**
	 * A float, unlike most amounts in these beans, which are strings; it is 0 when the field is
	 * missing from the response.
	 */
	public float getCoupon_money() {
		return coupon_money;
	}

	/**
	 * Shop summary; its coupon amount is also a float.
	 */
	public static class Data {
		/** 商家图片 */
		private String shop_photo;
		/** 商家名称 */
		private String shop_name;
		/** 消费券 */
		private float coupon;

		public String getShop_photo() {
			return shop_photo;
		}

		public String getShop_name() {
			return shop_name;
		}

		public float getCoupon() {
			return coupon;
		}

	}

}
