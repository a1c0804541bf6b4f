package com.bm.student.wxapi;

public class WeChatData {

	/**
	 * 订单提交
	 */
	public static String _data;
	
	/**订单支付
	 * 支付类型
	 */
	public static int _wey;
	
	/**订单支付
	 * 充值类型
	 */
	public static int _type;
	/**
	 * 订单支付
	 * 商品描述
	 */
	public static String _body;
	/**
	 * 订单支付
	 * 总计金额
	 */
	public static String _cash;

}
