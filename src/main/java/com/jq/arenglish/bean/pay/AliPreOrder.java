/*
 * Holds the fourteen string fields of an Alipay order, written once by the constructor; the class
 * has no getters or setters, so nothing in it changes the values afterwards.
 */
package com.jq.arenglish.bean.pay;

/**
 * An Alipay order of new_wd_get_order.
 */
public class AliPreOrder {
	private String service;
	private String partner;
	private String _input_charset;
	private String sign_type;
	private String sign;
	private String notify_url;
	private String app_id;
	private String out_trade_no;
	private String subject;
	private String payment_type;
	private String seller_id;
	private String total_fee;
	private String body;
	private String it_b_pay;

	/**
	 * Arguments map to fields in declaration order, and since all are String a wrong order still
	 * compiles; total_fee and it_b_pay stay text, with no parsing or checks here.
	 */
	public AliPreOrder(String service, String partner, String _input_charset, String sign_type, String sign, String notify_url, String app_id, String out_trade_no, String subject, String payment_type, String seller_id, String total_fee, String body, String it_b_pay) {
		super();
		this.service = service;
		this.partner = partner;
		this._input_charset = _input_charset;
		this.sign_type = sign_type;
		this.sign = sign;
		this.notify_url = notify_url;
		this.app_id = app_id;
		this.out_trade_no = out_trade_no;
		this.subject = subject;
		this.payment_type = payment_type;
		this.seller_id = seller_id;
		this.total_fee = total_fee;
		this.body = body;
		this.it_b_pay = it_b_pay;
	}
}
