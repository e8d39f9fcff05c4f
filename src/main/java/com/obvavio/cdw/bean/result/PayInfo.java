/*
 * Serializable holder for a pay amount, a giving amount and their sum as floats, set together by
 * the constructor and changeable through setters.
 */
package com.obvavio.cdw.bean.result;

import java.io.Serializable;

public class PayInfo implements Serializable{
	private static final long serialVersionUID = 2323544755822389925L;
	private float pay_money;
	private float giving_money;
	private float sum_money;
	/**
	 * Stores the three values as given; sum_money is not computed from the other two.
	 */
	public PayInfo(float pay_money, float giving_money, float sum_money) {
		this.pay_money = pay_money;
		this.giving_money = giving_money;
		this.sum_money = sum_money;
	}
	public float getPay_money() {
		return pay_money;
	}
	public void setPay_money(float pay_money) {
		this.pay_money = pay_money;
	}
	public float getGiving_money() {
		return giving_money;
	}
	public void setGiving_money(float giving_money) {
		this.giving_money = giving_money;
	}
	public float getSum_money() {
		return sum_money;
	}
	public void setSum_money(float sum_money) {
		this.sum_money = sum_money;
	}

	
}
