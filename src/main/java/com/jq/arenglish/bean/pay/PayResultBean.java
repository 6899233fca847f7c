/*
 * Stores a payment's trade_state and its description as strings, set only by the constructor.
 */
package com.jq.arenglish.bean.pay;

/**
 * The state of a payment (wd_get_pay_result).
 */
public class PayResultBean {
	private String trade_state;
	private String trade_state_desc;

	public PayResultBean(String trade_state, String trade_state_desc) {
		super();
		this.trade_state = trade_state;
		this.trade_state_desc = trade_state_desc;
	}
}
