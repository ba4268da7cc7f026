/*
 * Holds one wallet record, used both as the single wallet_info and as each entry of the
 * wallet_datail list in ResponseJsonEntity. Its fields mix account details, amounts, an order
 * reference and timestamps. Each setter stores its argument directly and each getter returns it,
 * with nothing computed in between.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;

/**
 * 我的钱包模块
 * 
 */
public class WalletEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * orderid is a String while id and userid are ints, so the two kinds of identifier are not
	 * interchangeable.
	 */
	private String orderid;
	private String bank_name;
	/**
	 * Account fields are plain Strings, held and returned exactly as given, with no format check.
	 */
	private String account_card;
	private int id;
	private int userid;
	/**
	 * Amounts are ints with no scale or sign check; setters accept negatives, and adding them in
	 * int arithmetic wraps past 2147483647.
	 */
	private int order_price;
	private int pay_gold;
	private int pay_balance;
	/**
	 * frozen and balance are stored separately; setting one never adjusts the other or
	 * pay_balance.
	 */
	private int frozen;
	private int balance;
	private long created_at;
	private long updated_at;
	private String pay_type;
	private int gold;
	private String discount_ticket;
	private String account_name;
	private String bank_branch;

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public void setAccount_card(String account_card) {
		this.account_card = account_card;
	}

	public void setPay_gold(int pay_gold) {
		this.pay_gold = pay_gold;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public void setFrozen(int frozen) {
		this.frozen = frozen;
	}

	public void setBank_branch(String bank_branch) {
		this.bank_branch = bank_branch;
	}

	public void setOrder_price(int order_price) {
		this.order_price = order_price;
	}

	public void setDiscount_ticket(String discount_ticket) {
		this.discount_ticket = discount_ticket;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setUpdated_at(long updated_at) {
		this.updated_at = updated_at;
	}

	public void setPay_balance(int pay_balance) {
		this.pay_balance = pay_balance;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public String getBank_name() {
		return bank_name;
	}

	public String getAccount_card() {
		return account_card;
	}

	public int getPay_gold() {
		return pay_gold;
	}

	public int getUserid() {
		return userid;
	}

	public int getFrozen() {
		return frozen;
	}

	public String getBank_branch() {
		return bank_branch;
	}

	public int getOrder_price() {
		return order_price;
	}

	public String getDiscount_ticket() {
		return discount_ticket;
	}

	public String getAccount_name() {
		return account_name;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns the stored balance as is; frozen is not subtracted here.
	 */
	public int getBalance() {
		return balance;
	}

	public long getUpdated_at() {
		return updated_at;
	}

	public int getPay_balance() {
		return pay_balance;
	}

	public String getPay_type() {
		return pay_type;
	}

	public long getCreated_at() {
		return created_at;
	}

	public String getOrderid() {
		return orderid;
	}

	public int getGold() {
		return gold;
	}
}
