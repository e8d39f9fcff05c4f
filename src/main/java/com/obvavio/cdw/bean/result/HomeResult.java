/*
 * Response for the home page: the shop list, the category list and the distance filter values.
 * isEmpty looks only at the shop list, and getCate builds extra category entries that the server
 * did not send.
 */
package com.obvavio.cdw.bean.result;

import com.obvavio.cdw.bean.model.Result;

import java.util.ArrayList;

/**
 * 首页商家列表返回
 */
public class HomeResult extends Result {
	/** 商家列表 */
	private ArrayList<Data> data;
	/** 分类 */
	private ArrayList<CateList> cate_list;
	/** 距离(Km) */
	private String[] distance_list;

	public ArrayList<Data> getData() {
		return data;
	}

	public ArrayList<CateList> getCate_list() {
		return cate_list;
	}

	/**
	 * Distance options as plain strings; they are not converted to numbers here.
	 */
	public String[] getDistance_list() {
		return distance_list;
	}

	/**
	 * Empty means the shop list is null or has no entries; categories and distances are not
	 * checked.
	 */
	public boolean isEmpty() {
		return getData() == null || getData().size() == 0;
	}

	/**
	 * 生成一个分类
	 */
	public CateList getCate(String id, String cate_name) {
		// Builds a new category from the given id and name without adding it to cate_list, so a
		// caller that wants it in the list must insert it there. The outer class may set the
		// nested class's private fields directly, and this method reads no state of its own
		// instance.
		CateList cate = new CateList();
		cate.id = id;
		cate.cate_name = cate_name;
		return cate;
	}

	/**
	 * One shop in the list. ShopDetailsResult reuses this type for its more_data list.
	 */
	public static class Data {
		/** 商家id */
		private String id;
		/** 商家名称 */
		private String shop_name;
		/** 商家图片 */
		private String shop_photo;
		/** 商家地址 */
		private String address;
		/** 消费券 */
		private String coupon;
		/** 距离(Km) */
		private String distance;

		public String getId() {
			return id;
		}

		public String getShop_name() {
			return shop_name;
		}

		public String getShop_photo() {
			return shop_photo;
		}

		public String getAddress() {
			return address;
		}

		public String getCoupon() {
			return coupon;
		}

		public String getDistance() {
			return distance;
		}

	}

	/**
	 * One category, with id and display name only.
	 */
	public static class CateList {
		/** 分类id */
		private String id;
		/** 分类名称 */
		private String cate_name;

		public String getId() {
			return id;
		}

		public String getCate_name() {
			return cate_name;
		}

	}

}
