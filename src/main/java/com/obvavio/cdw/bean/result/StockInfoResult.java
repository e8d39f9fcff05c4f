/*
 * Response holder extending Result that pairs one StackInfo record with a String array
 * alleat_info. StackInfo keeps every money amount as a String and only create_time as a long, so
 * amounts need parsing before arithmetic.
 */
package com.obvavio.cdw.bean.result;

import com.obvavio.cdw.bean.model.Result;

public class StockInfoResult extends Result {
	private StackInfo data;
	private String[] alleat_info;

	/**
	 * Returns the stored array itself, so a caller changing its elements changes this object too.
	 */
	public String[] getAlleat_info() {
		return alleat_info;
	}

	public void setAlleat_info(String[] alleat_info) {
		this.alleat_info = alleat_info;
	}

	public StackInfo getData() {
		return data;
	}

	public void setData(StackInfo data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so each StackInfo needs an enclosing StockInfoResult; it holds one
	 * amount, its pay and giving parts, and their total_ counterparts.
	 */
	public class StackInfo {

		private String id;
		private String money;
		private String pay_money;
		private String giving_money;
		private String total_money;
		private String total_pay_money;
		private String total_giving_money;
		private long create_time;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public String getPay_money() {
			return pay_money;
		}

		public void setPay_money(String pay_money) {
			this.pay_money = pay_money;
		}

		public String getGiving_money() {
			return giving_money;
		}

		public void setGiving_money(String giving_money) {
			this.giving_money = giving_money;
		}

		public String getTotal_money() {
			return total_money;
		}

		public void setTotal_money(String total_money) {
			this.total_money = total_money;
		}

		public String getTotal_pay_money() {
			return total_pay_money;
		}

		public void setTotal_pay_money(String total_pay_money) {
			this.total_pay_money = total_pay_money;
		}

		public String getTotal_giving_money() {
			return total_giving_money;
		}

		public void setTotal_giving_money(String total_giving_money) {
			this.total_giving_money = total_giving_money;
		}

		public long getCreate_time() {
			return create_time;
		}

		public void setCreate_time(long create_time) {
			this.create_time = create_time;
		}

	}

}
