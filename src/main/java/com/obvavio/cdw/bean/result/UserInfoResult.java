/*
 * Response with the current user's profile: id, name, sex, avatar, stored-value balance and a
 * pay-password field.
 */
package com.obvavio.cdw.bean.result;

import com.obvavio.cdw.bean.model.Result;

/**
 * 用户信息返回
 */
public class UserInfoResult extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		/** 会员id */
		private int id;
		/** 昵称 */
		private String username;
		/** 性别 0男 1女 */
		private String sex;
		/** 头像 */
		private String pic;
		/** 储值余额 */
		private String sum_alleat_reel;
		/** 支付密码(已设置时不为空) */
		private String paypassword;

		/**
		 * An int here, while LoginResult carries the user id as a string.
		 */
		public int getId() {
			return id;
		}

		public String getUsername() {
			return username;
		}

		public String getSex() {
			return sex;
		}

		public String getPic() {
			return pic;
		}

		public String getSum_alleat_reel() {
			return sum_alleat_reel;
		}

		/**
		 * Non-empty once a pay password has been set, so its emptiness shows whether one exists.
		 */
		public String getPaypassword() {
			return paypassword;
		}

	}

}
