/*
 * Response holder extending Result that groups a plain string data field with three nested parts:
 * a Config of string settings, a Links set of string entries and a list of Rule rows. All values,
 * including the money bounds and percent in each Rule, are kept as Strings, so any numeric use
 * means parsing by the caller. The nested classes are non-static, so their instances are tied to
 * an enclosing ServiceTimeResult.
 */
package com.obvavio.cdw.bean.result;

import com.obvavio.cdw.bean.model.Result;

import java.util.ArrayList;

public class ServiceTimeResult extends Result {

	private String data;
	private Config config;
	private Links links;
	/**
	 * May be null or empty; no method here checks it.
	 */
	private ArrayList<Rule> rule;
	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	public Links getLinks() {
		return links;
	}

	public void setLinks(Links links) {
		this.links = links;
	}

	public ArrayList<Rule> getRule() {
		return rule;
	}

	public void setRule(ArrayList<Rule> rule) {
		this.rule = rule;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}


	/**
	 * Seven string settings, each read and written through a plain getter and setter; none is
	 * validated.
	 */
	public class Config {

		private String reg_type;
		private String reg_link;
		private String share_type;
		private String down_link;
		private String down_link_uc;
		private String wechat;
		private String alipay;

		public String getReg_type() {
			return reg_type;
		}

		public void setReg_type(String reg_type) {
			this.reg_type = reg_type;
		}

		public String getReg_link() {
			return reg_link;
		}

		public void setReg_link(String reg_link) {
			this.reg_link = reg_link;
		}

		public String getShare_type() {
			return share_type;
		}

		public void setShare_type(String share_type) {
			this.share_type = share_type;
		}

		public String getDown_link() {
			return down_link;
		}

		public void setDown_link(String down_link) {
			this.down_link = down_link;
		}

		public String getDown_link_uc() {
			return down_link_uc;
		}

		public void setDown_link_uc(String down_link_uc) {
			this.down_link_uc = down_link_uc;
		}

		public String getWechat() {
			return wechat;
		}

		public void setWechat(String wechat) {
			this.wechat = wechat;
		}

		public String getAlipay() {
			return alipay;
		}

		public void setAlipay(String alipay) {
			this.alipay = alipay;
		}

	}

	/**
	 * Five string entries with plain getters and setters, left null until set.
	 */
	public class Links {

		private String about;
		private String faq;
		private String inviterules;
		private String moneyway;
		private String help;
		
		
		public String getAbout() {
			return about;
		}

		public void setAbout(String about) {
			this.about = about;
		}

		public String getFaq() {
			return faq;
		}

		public void setFaq(String faq) {
			this.faq = faq;
		}

		public String getInviterules() {
			return inviterules;
		}

		public void setInviterules(String inviterules) {
			this.inviterules = inviterules;
		}

		public String getMoneyway() {
			return moneyway;
		}

		public void setMoneyway(String moneyway) {
			this.moneyway = moneyway;
		}

		public String getHelp() {
			return help;
		}

		public void setHelp(String help) {
			this.help = help;
		}

	}

	/**
	 * One rule row with a pay_money_min and pay_money_max bound and a give_percent, all strings;
	 * nothing here checks that min is below max or that the percent is numeric.
	 */
	public class Rule {
		private String id;
		private String pay_money_min;
		private String pay_money_max;

		private String give_percent;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getPay_money_min() {
			return pay_money_min;
		}

		public void setPay_money_min(String pay_money_min) {
			this.pay_money_min = pay_money_min;
		}

		public String getPay_money_max() {
			return pay_money_max;
		}

		public void setPay_money_max(String pay_money_max) {
			this.pay_money_max = pay_money_max;
		}

		public String getGive_percent() {
			return give_percent;
		}

		public void setGive_percent(String give_percent) {
			this.give_percent = give_percent;
		}

	}


}
