/*
 * Builds an order string from a subject, a body and a price and pays it through PayTask.pay on a
 * new thread named "ZFBPay". The outcome goes to the Handler as a message. An order number set
 * with setOutTradeNo is used by one pay only. Otherwise pay generates a number, and each pay
 * records the number it used for getZFBoutTradeNo. A price or subject that fails the checks is
 * reported at once on the caller's thread, and no thread is started.
 */
package com.welsatix.tools;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝支付
 * <p>
 * pay() 在后台线程调用 PayTask.pay, 结果发给 handler: what 1, obj 为支付宝返回的原文 (用 ZFBPayResult 解析);
 * 订单信息有误或调用出错时 what 0, obj 为提示文字.
 * </p>
 */
public class ZFBPayUtils {
	/**
	 * Handler message "what" values: this one carries the raw result text that PayTask.pay
	 * returned.
	 */
	public static final int SDK_PAY_FLAG = 1;
	/**
	 * This one carries a readable error text, either from the input checks or from a caught
	 * exception.
	 */
	public static final int SDK_ERROR_FLAG = 0;

	/**
	 * Passed to the PayTask constructor on the worker thread.
	 */
	private Activity mActivity;
	/**
	 * May be null, and then send drops every message.
	 */
	private Handler mHandler;
	/** 下一次 pay 使用的订单号 (setOutTradeNo), 为空时自动生成 */
	private String outTradeNo;
	/** 最近一次 pay 使用的订单号 */
	private String lastOutTradeNo;
	/**
	 * Added to the order string only when it is non-empty.
	 */
	private String notify_url;

	public ZFBPayUtils(Activity activity, Handler handler) {
		this.mActivity = activity;
		this.mHandler = handler;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	/** 最近一次 pay 的订单号 (还未支付过时为 setOutTradeNo 设置的值) */
	public String getZFBoutTradeNo() {
		// Before the first pay, lastOutTradeNo is null, so this returns the number still waiting
		// to be used.
		return lastOutTradeNo != null ? lastOutTradeNo : outTradeNo;
	}

	/**
	 * 发起支付
	 * @param subject 商品名称
	 * @param body 商品详情
	 * @param price 金额(元)
	 */
	public void pay(String subject, String body, String price) {
		// Null when the price is not a positive number; otherwise it has exactly two decimals,
		// e.g. " 12.345 " becomes "12.35".
		String fee = formatPrice(price);
		// The check happens before outTradeNo is consumed, so a preset number survives a rejected
		// call.
		if (TextUtils.isEmpty(subject) || fee == null) {
			send(SDK_ERROR_FLAG, "订单信息错误!");
			return;
		}
		// Clearing the preset number makes the next pay without setOutTradeNo generate a fresh
		// one. Recording the number before the thread starts lets getZFBoutTradeNo return it while
		// the payment runs.
		String tradeNo = TextUtils.isEmpty(outTradeNo) ? createOutTradeNo() : outTradeNo;
		outTradeNo = null;
		lastOutTradeNo = tradeNo;
		final String orderInfo = getOrderInfo(subject, body, fee, tradeNo);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks, so it runs off the caller's thread. A RuntimeException
				// becomes an SDK_ERROR_FLAG message carrying its text.
				try {
					PayTask task = new PayTask(mActivity);
					String result = task.pay(orderInfo);
					send(SDK_PAY_FLAG, result);
				} catch (RuntimeException e) {
					send(SDK_ERROR_FLAG, "支付出错:" + e.getMessage());
				}
			}
		}, "ZFBPay").start();
	}

	/** 订单信息: out_trade_no, subject, body, total_fee, notify_url (设置了时) */
	public String getOrderInfo(String subject, String body, String price, String tradeNo) {
		StringBuilder sb = new StringBuilder();
		// Each value is wrapped in double quotes and the pairs are joined by '&'. A null body
		// becomes "".
		sb.append("out_trade_no=\"").append(tradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body == null ? "" : body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		if (!TextUtils.isEmpty(notify_url)) {
			sb.append("&notify_url=\"").append(notify_url).append("\"");
		}
		return sb.toString();
	}

	/** 金额保留两位小数; 不是大于 0 的数时为 null */
	private static String formatPrice(String price) {
		if (TextUtils.isEmpty(price)) {
			return null;
		}
		try {
			// The price is trimmed so surrounding spaces parse. Non-numeric text throws
			// NumberFormatException, which maps to null, and zero or negative values also give
			// null.
			BigDecimal d = new BigDecimal(price.trim());
			if (d.signum() <= 0) {
				return null;
			}
			// HALF_UP rounds "0.125" to "0.13", and toPlainString avoids exponent forms such as
			// "1E+3".
			return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 生成订单号: 月日时分秒 + 随机数 */
	private static String createOutTradeNo() {
		// A ten-digit month-day-hour-minute-second stamp plus a six-digit number in
		// 100000..999999, sixteen digits in all.
		String date = new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date());
		return date + (100000 + new Random().nextInt(900000));
	}

	private void send(int what, String obj) {
		if (mHandler != null) {
			// obtainMessage takes the message from the Handler's pool. sendToTarget queues it on
			// the Handler's own looper, so results from the worker thread reach the Handler's
			// thread.
			mHandler.obtainMessage(what, obj).sendToTarget();
		}
	}
}
