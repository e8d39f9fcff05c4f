/*
 * Response for a shop's detail page: the shop itself plus a list of other shops in the home-list
 * format. isEmpty treats the response as empty only when the shop is missing.
 */
package com.obvavio.cdw.bean.result;

import com.obvavio.cdw.bean.model.Result;

import java.util.ArrayList;

/**
 * 商家详情返回, more_data为更多商家
 */
public class ShopDetailsResult extends Result {
	/** 商家详情 */
	private Data data;
	/** 更多商家 */
	private ArrayList<HomeResult.Data> more_data;

	public Data getData() {
		return data;
	}

	public ArrayList<HomeResult.Data> getMore_data() {
		return more_data;
	}

	/**
	 * Only data is checked; a null or empty more_data still counts as not empty.
	 */
	public boolean isEmpty() {
		return getData() == null;
	}

	/**
	 * Full shop record. Coordinates and the image count are strings, so they must be parsed before
	 * use as numbers, and intro holds HTML.
	 */
	public static class Data {
		/** 商家id */
		private String id;
		/** 商家名称 */
		private String shop_name;
		/** 顶部图片 */
		private String top_img;
		/** 消费券 */
		private String coupon;
		/** 地址 */
		private String address;
		/** 介绍(html) */
		private String intro;
		/** 图片数量 */
		private String imgnum;
		/** 纬度 */
		private String latitude;
		/** 经度 */
		private String longitude;
		/** 商家电话 */
		private String shop_mobile;
		/** 服务保障 */
		private ArrayList<String> service_ensure;

		public String getId() {
			return id;
		}

		public String getShop_name() {
			return shop_name;
		}

		public String getTop_img() {
			return top_img;
		}

		public String getCoupon() {
			return coupon;
		}

		public String getAddress() {
			return address;
		}

		public String getIntro() {
			return intro;
		}

		/**
		 * Photo count as a string.
		 */
		public String getImgnum() {
			return imgnum;
		}

		/**
		 * Latitude as a string, paired with longitude to place the shop.
		 */
		public String getLatitude() {
			return latitude;
		}

		public String getLongitude() {
			return longitude;
		}

		public String getShop_mobile() {
			return shop_mobile;
		}

		public ArrayList<String> getService_ensure() {
			return service_ensure;
		}

	}

}
