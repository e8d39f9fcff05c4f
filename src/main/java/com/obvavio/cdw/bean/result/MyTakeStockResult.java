/*
 * Response holder extending Result that carries a list of Data rows plus a sum_money string; every
 * amount and time field is kept as a String, so callers parse or format them.
 */
package com.obvavio.cdw.bean.result;

import com.obvavio.cdw.bean.model.Result;

import java.util.ArrayList;

public class MyTakeStockResult extends Result {
	private ArrayList<Data> data;
	private String sum_money;
	public ArrayList<Data> getData() {
		return data;
	}

	public void setData(ArrayList<Data> data) {
		this.data = data;
	}

	public String getSum_money() {
		return sum_money;
	}

	public void setSum_money(String sum_money) {
		this.sum_money = sum_money;
	}

	/**
	 * True when the list is null or has no entries, so callers can test for no rows without a null
	 * check of their own.
	 */
	public boolean isEmpty(){
		return getData()==null||getData().size()==0;
	}

	/**
	 * Non-static inner class, so each Data instance belongs to an enclosing MyTakeStockResult.
	 */
	public class Data {

		private String id;
		private String orderfrom;
		private String pay_account;
		private String money;
		private String give_coupon;
		private String create_time;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getOrderfrom() {
			return orderfrom;
		}

		public void setOrderfrom(String orderfrom) {
			this.orderfrom = orderfrom;
		}

		public String getPay_account() {
			return pay_account;
		}

		public void setPay_account(String pay_account) {
			this.pay_account = pay_account;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public String getGive_coupon() {
			return give_coupon;
		}

		public void setGive_coupon(String give_coupon) {
			this.give_coupon = give_coupon;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

	}

}
