/*
 * Splits the raw Alipay result into its three key={value} fields; each stays "" when the input is
 * empty or its key is absent.
 */
package com.welsatix.tools;

import android.text.TextUtils;

/**
 * 支付宝支付结果: 解析 resultStatus={..};memo={..};result={..}
 * <p>resultStatus: 9000 支付成功, 8000 等待确认, 其他为支付失败 (如 6001 用户取消)</p>
 */
public class ZFBPayResult {
	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public ZFBPayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
		memo = getValue(rawResult, "memo");
	}

	/** key={value} 中的 value, 没有时为 "" */
	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		int start;
		if (raw.startsWith(prefix)) {
			start = prefix.length();
		} else {
			// Needing the ';' stops a key from matching text inside another field's value.
			int idx = raw.indexOf(";" + prefix);
			if (idx < 0) {
				return "";
			}
			start = idx + 1 + prefix.length();
		}
		// For "resultStatus={9000};memo={};result={ok}", resultStatus ends at its "};" giving
		// "9000"; the last field has no "};", so the last '}' ends it, giving "ok".
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		// Happens only when no closing brace follows; memo={} gives end equal to start and so "".
		if (end < start) {
			return "";
		}
		return raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
