/*
 * Mutable holder of seven pay fields, all strings, each null until assigned.
 */
package com.ixvetor.plugin.shop.bean;

/**
 * 微信支付参数
 */
public class WxPaySign {
	public String appid;
	public String partnerid;
	public String prepayid;
	public String packageValue;
	public String noncestr;
	public String timestamp;
	public String sign;
}
