/*
 * Handles the string reply of an afinal request for a single user action. It closes the shared
 * progress dialog in C, reads the JSON reply, shows a toast and calls the optional success or
 * failure hook. A status of "1" counts as success, and the message then comes from the field named
 * by messageFiled inside the data object. Any other status shows the reply's error_desc. Network
 * failures and exceptions during handling both show the alert text with the failure suffix. Hooks
 * must be set before the reply arrives.
 */
package com.welsatix.common;

import android.app.Activity;
import android.util.Log;

import com.welsatix.constdata.C;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import net.tsz.afinal.http.AjaxCallBack;

public class SingleResultCallBack extends AjaxCallBack<String> {
	private Activity activity;
	private String alert;
	/**
	 * Field inside data that carries the message. It defaults to "result", and only the
	 * four-argument constructor replaces it.
	 */
	private String messageFiled = "result";
	/**
	 * When true, a successful reply finishes the activity after the toast and the success hook.
	 */
	private boolean isFinish = false;
	private SuccessAjax successAjax;
	private FailedAjax failedAjax;

	public SingleResultCallBack(Activity activity, String alert) {
		super();
		this.activity = activity;
		this.alert = alert;
	}

	public SingleResultCallBack(Activity activity, String alert,
			boolean isFinish) {
		super();
		this.activity = activity;
		this.alert = alert;
		this.isFinish = isFinish;
	}

	public SingleResultCallBack(Activity activity, String alert,
			boolean isFinish, String filed) {
		super();
		this.activity = activity;
		this.alert = alert;
		this.isFinish = isFinish;
		this.messageFiled = filed;
	}

	public void setSuccessAjax(SuccessAjax successAjax) {
		this.successAjax = successAjax;
	}

	public void setFailedAjax(FailedAjax failedAjax) {
		this.failedAjax = failedAjax;
	}

	@Override
	public void onSuccess(String t) {
		super.onSuccess(t);
		LG.e(getClass(), t + "");
		C.closeProgressDialog();
		LG.e(getClass(), "" + t);
		try {
			// An empty reply only closes the dialog: it shows no toast and calls no hook.
			if (BaseUtils.IsNotEmpty(t)) {
				String status = JSONParser.getStringFromJsonString("status", t);
				if (status.equals("1")) {
					String data = JSONParser.getStringFromJsonString("data", t);
					String string = JSONParser.getStringFromJsonString(
							messageFiled, data);
					// A message of exactly "1" is replaced by the alert text plus the success
					// suffix. For an alert "Save", the toast shows Save, the suffix and "!".
					if (string.equals("1")) {
						string = alert + "成功";
					}
					C.showToast(activity, string + "!", 1);
					if (null != successAjax)
						successAjax.excuteSuccess();
					if (isFinish) {
						activity.finish();
					}
				} else {
					if (null != failedAjax)
						failedAjax.excuteFailed();
					Log.e("result",
							"JSONParser.getStringFromJsonString(\"error_desc\", t)"
									+ JSONParser.getStringFromJsonString(
											"error_desc", t) + " ---- ");
					String string = JSONParser.getStringFromJsonString(
							"error_desc", t);
					C.showToast(activity, string + "!", 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			C.showToast(activity, alert + "失败!", 1);
			if (null != failedAjax)
				failedAjax.excuteFailed();
		}
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		LG.e(getClass(), t + "" + errorNo + strMsg);
		// Network-level failure: the toast uses only the alert text and the failure suffix,
		// whatever errorNo or strMsg say.
		C.closeProgressDialog();
		C.showToast(activity, alert + "失败!", 1);
		if (null != failedAjax)
			failedAjax.excuteFailed();
	}

	public interface SuccessAjax {
		void excuteSuccess();
	}

	public interface FailedAjax {
		void excuteFailed();
	}

}
