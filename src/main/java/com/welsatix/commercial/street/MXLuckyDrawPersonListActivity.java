/*
 * Shows the lottery winners for one date. The date starts as today, can be changed through a date
 * picker started for result, and each date change or tap on the query button reloads the list from
 * the server. Replies are copied into dataList, the same list object the adapter was built on, so
 * the screen refreshes by clearing and refilling that list and then notifying the adapter.
 * datetime is set only through setDate, which keeps the label and the date sent with the request
 * in step.
 */
package com.welsatix.commercial.street;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatix.adapter.LetteryListAdapter;
import com.welsatix.constdata.C;
import com.welsatix.jsonclass.LotteryInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;

import net.tsz.afinal.http.AjaxCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 中奖名单: 按日期(yyyy-MM-dd, 默认今天)查询中奖人员
 * 
 * GET user/search_lottery_list {datetime}, 回复 data 为中奖记录数组(LotteryInfo)
 */
public class MXLuckyDrawPersonListActivity extends BaseHaveTopBackActivity implements View.OnClickListener {

	/** SelectDateTimeActivity 的请求码, 它以 217 返回 "date_time" */
	private static final int SELECT_DATE = 1;

	private TextView selectDateView = null;
	private ListView listView = null;
	private LetteryListAdapter adapter = null;
	/**
	 * Created once and never replaced, because the adapter holds this reference; replies must
	 * refill it in place instead of assigning a new list.
	 */
	private ArrayList<LotteryInfo> dataList = new ArrayList<LotteryInfo>();
	/**
	 * The date sent with each query; onCreate sets it before the first load, so it is non-null
	 * from then on.
	 */
	private String datetime = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lucky_draw_person_list_view);
		initBack();
		titleView.setText("中奖名单");

		selectDateView = (TextView) findViewById(R.id.lucky_draw_person_list_select_query_date);
		listView = (ListView) findViewById(R.id.lucky_draw_person_list_am);
		adapter = new LetteryListAdapter(mActivity, dataList);
		listView.setAdapter(adapter);
		selectDateView.setOnClickListener(this);
		findViewById(R.id.lucky_draw_person_list_query).setOnClickListener(this);

		// The date must be set before the first load, since loadLotteryList sends datetime;
		// yyyy-MM-dd gives a zero-padded ten-character date.
		setDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		loadLotteryList();
	}

	private void setDate(String date) {
		datetime = date;
		selectDateView.setText("开奖日期: " + date);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lucky_draw_person_list_select_query_date:
			// A static switch on the picker class, set right before starting it so this launch
			// shows dates without hours.
			SelectDateTimeActivity.setShowHasHour(false);
			startActivityForResult(new Intent(mActivity, SelectDateTimeActivity.class), SELECT_DATE);
			break;
		case R.id.lucky_draw_person_list_query:
			loadLotteryList();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All four checks must pass, so a cancelled picker, or one that returns no date, leaves
		// the current date and list untouched.
		if (requestCode == SELECT_DATE && resultCode == 217 && data != null && data.getStringExtra("date_time") != null) {
			setDate(data.getStringExtra("date_time"));
			loadLotteryList();
		}
	}

	@SuppressWarnings("unchecked")
	private void loadLotteryList() {
		// Each load shows a blocking dialog, and both callbacks close it before doing anything
		// else.
		showLockLoadingDialog("正在查询中奖名单...", 10);
		ConnectManager.getInstance().getLotteryList(datetime, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				closeLoadingDialog();
				// Any status other than "1" is a failure. The server's error_desc is shown when it
				// is non-empty, otherwise a generic message, and the old list stays on screen.
				if (!"1".equals(JSONParser.getStringFromJsonString("status", t))) {
					String error = JSONParser.getStringFromJsonString("error_desc", t);
					C.showToast(mActivity, error.length() > 0 ? error : "查询失败!");
					return;
				}
				ArrayList<LotteryInfo> list = (ArrayList<LotteryInfo>) JSONParser.JSON2Array(
						JSONParser.getStringFromJsonString("data", t), LotteryInfo.class);
				// The list is cleared first so a new date replaces the old rows instead of
				// appending to them. A null parse result leaves the list empty, which then
				// triggers the no-winners toast.
				dataList.clear();
				if (list != null) {
					dataList.addAll(list);
				}
				adapter.notifyDataSetChanged();
				if (dataList.size() == 0) {
					C.showToast(mActivity, "该日暂无中奖信息");
				}
			}

			@Override
			public void onFailure(Throwable e, int errorNo, String strMsg) {
				closeLoadingDialog();
				C.showToast(mActivity, "网络异常,查询失败!");
			}
		});
	}
}
