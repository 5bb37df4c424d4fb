// Stand-in for the Alipay payment client (billing): no payment can be made here, so every pay() answers UNPAID (resultStatus 6001, user cancelled) unless a test's own call has set the next answer; a paid (9000) answer first sends the merchant's notify_url the notice Alipay's server would (out_trade_no, total_fee, trade_status). Not the vendor's code.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

	/** The status the unpaid answer carries: the user left the payment. */
	public static final String STATUS_NOT_PAID = "6001";

	private static String nextResultStatus;
	private static String lastOrderInfo;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Blocks like the real client and returns the result string
	 * resultStatus={..};memo={..};result={..}.
	 */
	public String pay(String orderInfo) {
		String status;
		synchronized (PayTask.class) {
			lastOrderInfo = orderInfo;
			status = nextResultStatus;
			nextResultStatus = null;
		}
		if (status == null) {
			return "resultStatus={" + STATUS_NOT_PAID + "};memo={未支付: 支付未完成};result={}";
		}
		if ("9000".equals(status)) {
			notifyMerchant(orderInfo);
		}
		String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
		return "resultStatus={" + status + "};memo={test};result={" + result + "}";
	}

	/** For tests only: the status (e.g. "9000", "8000") the next pay() answers with, once. */
	public static synchronized void setNextResultStatusForTest(String resultStatus) {
		nextResultStatus = resultStatus;
	}

	/** For tests only: the order info the last pay() was given. */
	public static synchronized String getLastOrderInfoForTest() {
		return lastOrderInfo;
	}

	/** POSTs the paid notice to the order info's notify_url, if it names one. */
	private static void notifyMerchant(String orderInfo) {
		String url = field(orderInfo, "notify_url");
		if (url == null) {
			return;
		}
		try {
			String body = "out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8") + "&total_fee="
					+ field(orderInfo, "total_fee") + "&trade_status=TRADE_SUCCESS";
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			c.getResponseCode();
			c.disconnect();
		} catch (Exception e) {
			// the merchant's server not answering changes nothing for the payer
		}
	}

	private static String field(String orderInfo, String key) {
		Matcher m = Pattern.compile("(?:^|&)" + key + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : null;
	}
}
