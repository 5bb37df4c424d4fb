/*
 * Shows a list of submitted convenience information through ConvenienceInfoNetListAdapter.
 * initCacheList builds that list in memory, adding one BusinessInforamtion object three times, so
 * all three rows share one instance and its values. ajaxCallBack closes the loading dialog and
 * shows a network message on a non-"1" status, an empty body or a failure. On a failure it also
 * rebuilds the list.
 */
package com.welsatix.commercial.street;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welsatix.adapter.ConvenienceInfoNetListAdapter;
import com.welsatix.constdata.C;
import com.welsatix.table.BusinessInforamtion;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class CollectConvenienceInfoNetActivity extends BaseHaveTopBackActivity {

	private ListView collect_business_info_cache_list = null;
	private ConvenienceInfoNetListAdapter cacheListAdapter = null;
	private ArrayList<BusinessInforamtion> dataList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.collect_convenience_info_net_view);
		super.onCreate(savedInstanceState);
		initWidget();
	}

	private void initWidget() {
		initBack();
		titleView.setText("提交的便民信息");

		collect_business_info_cache_list = (ListView) findViewById(R.id.collect_business_info_net_list);

		initCacheList();
		collect_business_info_cache_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
			}
		});

	}

	private void initCacheList() {
		// Each call replaces both the list and the adapter, so a rebuild discards earlier rows.
		dataList = new ArrayList<BusinessInforamtion>();
		cacheListAdapter = new ConvenienceInfoNetListAdapter(mActivity,
				dataList);
		collect_business_info_cache_list.setAdapter(cacheListAdapter);
		BusinessInforamtion c = new BusinessInforamtion();
		c.name = "重庆世纪大酒店";
		c.address = "重庆观音桥";
		c.collectTime = "2014.08.17";
		c.auditState = 0;
		// The same instance is added each time, so changing a field on one row changes all three.
		dataList.add(c);
		dataList.add(c);
		dataList.add(c);
	}

	AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			LG.e(getClass(), t);
			if (BaseUtils.IsNotEmpty(t)) {
				// A status of "1" leaves the dialog and the list as they are.
				if (JSONParser.getStringFromJsonString("status", t).equals("1")) {
				} else {
					closeLoadingDialog();
					C.showToast(mActivity, "你的网络不佳，请重新提交!");
				}
			} else {
				closeLoadingDialog();
				C.showToast(mActivity, "你的网络不佳，请重新提交!");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			closeLoadingDialog();
			initCacheList();
			C.showToast(mActivity, "你的网络不佳，请重新提交!");
		}
	};

}
