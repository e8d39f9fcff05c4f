/*
 * Login response whose data is the logged-in user.
 */
package com.obvavio.cdw.bean.result;

import com.obvavio.cdw.bean.model.Result;

/**
 * 登录返回, data为登录用户
 */
public class LoginResult extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * MyApplication.saveLoginUserInfo stores these three fields, and a non-empty id is what
	 * isLogin later treats as being logged in.
	 */
	public static class Data {
		/** 用户id */
		private String id;
		/** 手机号 */
		private String mobile;
		/** 昵称 */
		private String username;

		public String getId() {
			return id;
		}

		public String getMobile() {
			return mobile;
		}

		public String getUsername() {
			return username;
		}

	}

}
