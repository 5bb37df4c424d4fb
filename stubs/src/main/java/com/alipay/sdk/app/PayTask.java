// Stand-in for the Alipay payment client (billing): no payment can be made here, so every pay() answers UNPAID (resultStatus 6001, user cancelled) unless a test's own call has set the next answer; not the vendor's code.
package com.alipay.sdk.app;

import android.app.Activity;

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
}
