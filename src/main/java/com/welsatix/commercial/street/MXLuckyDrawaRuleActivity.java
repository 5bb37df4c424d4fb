/*
 * Loads the rule text once when the screen opens and shows it in a single TextView that reads a
 * loading message until the reply arrives. Both error paths replace that text with a failure
 * message, so the placeholder never stays.
 */
package com.welsatix.commercial.street;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.welsatix.constdata.C;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 抽奖活动规则
 * 
 * GET user/lottery_rule, 回复 data 为规则文字(可含简单HTML); data 为对象时取其 content
 */
public class MXLuckyDrawaRuleActivity extends BaseHaveTopBackActivity {

	private TextView ruleView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lucky_draw_activity_rule);
		initBack();
		titleView.setText("活动规则");
		ruleView = (TextView) findViewById(R.id.lucky_rule_content);
		ruleView.setText("正在加载...");
		ConnectManager.getInstance().getLotteryRule(new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				if (!"1".equals(JSONParser.getStringFromJsonString("status", t))) {
					String error = JSONParser.getStringFromJsonString("error_desc", t);
					ruleView.setText(error.length() > 0 ? error : "获取活动规则失败");
					return;
				}
				String data = JSONParser.getStringFromJsonString("data", t);
				// An empty content field falls back to the whole data string.
				String content = JSONParser.getStringFromJsonString("content", data);
				if (content.length() == 0) {
					content = data;
				}
				// Html.fromHtml ignores raw newlines, so they become <br/> first; for example
				// "a\nb" becomes "a<br/>b" and shows on two lines.
				ruleView.setText(Html.fromHtml(content.replace("\n", "<br/>")));
			}

			@Override
			public void onFailure(Throwable e, int errorNo, String strMsg) {
				ruleView.setText("获取活动规则失败");
				C.showToast(mActivity, "网络异常!");
			}
		});
	}
}
