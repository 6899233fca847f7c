/*
 * Holds the twelve string fields of a WeChat Pay order, set only through the constructor, with no
 * getters or setters in the class.
 */
package com.jq.arenglish.bean.pay;

/**
 * A WeChat Pay order of new_wd_get_order.
 */
public class WXPreOrder {
	private String return_code;
	private String return_msg;
	private String appid;
	private String mch_id;
	private String partnerId;
	private String nonce_str;
	private String sign;
	private String result_code;
	private String prepay_id;
	private String trade_type;
	private String out_trade_no;
	private String timestamp;

	/**
	 * Twelve String parameters in field order, so a swapped pair still compiles; timestamp is kept
	 * as text, not as a number.
	 */
	public WXPreOrder(String return_code, String return_msg, String appid, String mch_id, String partnerId, String nonce_str, String sign, String result_code, String prepay_id, String trade_type, String out_trade_no, String timestamp) {
		super();
		this.return_code = return_code;
		this.return_msg = return_msg;
		this.appid = appid;
		this.mch_id = mch_id;
		this.partnerId = partnerId;
		this.nonce_str = nonce_str;
		this.sign = sign;
		this.result_code = result_code;
		this.prepay_id = prepay_id;
		this.trade_type = trade_type;
		this.out_trade_no = out_trade_no;
		this.timestamp = timestamp;
	}
}
