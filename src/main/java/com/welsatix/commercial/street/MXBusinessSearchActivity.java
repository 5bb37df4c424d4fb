/*
 * Runs a merchant keyword search that suggests matching past keywords while the user types and
 * shows server results in a fragment container. Each keystroke runs an ORMLite LIKE query on the
 * local SearchHistory table and fills the overlay list through the shared histories list. A search
 * saves a new keyword and sends one of two server requests, picked by the static isPreferential
 * flag. The choice also sets shop_list, the JSON key that the shared callback reads the merchant
 * array from. On failure, a retry view is bound to onClickListener, whose updateView case reruns
 * the last keyword.
 */
package com.welsatix.commercial.street;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.welsatix.adapter.MXBusinessSearchHistoryAdapter;
import com.welsatix.constdata.C;
import com.welsatix.fragment.FragmentMXSearchBusiness;
import com.welsatix.jsonclass.PreferentialInfo;
import com.welsatix.table.SearchHistory;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class MXBusinessSearchActivity extends BaseHaveFragmentActivity {

	// 标示是否是优惠商家
	public static boolean isPreferential = true;
	// 商家列表的key
	private String shop_list = "seller_list";

	private LinearLayout backLayout = null;
	private EditText mx_business_search_edit = null;
	private TextView mx_business_search_btn = null;
	private TextView mx_business_clear_search_listview = null;
	private ListView mx_business_search_listview = null;
	private Dao<SearchHistory, Integer> searchHistoryDao = null;
	/**
	 * Backing list of the history adapter; it is filled and cleared in place so the adapter keeps
	 * the same reference.
	 */
	private ArrayList<SearchHistory> histories = new ArrayList<SearchHistory>();
	private MXBusinessSearchHistoryAdapter mxBusinessSearchHistoryAdapter = null;
	private LinearLayout mx_business_search_layout = null;
	/**
	 * Last searched keyword; the callback passes it to the result fragment, and a retry searches
	 * it again.
	 */
	protected String keyword;

	private String cityId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_search_history_view);

		searchHistoryDao = ormOpearationDao.getDao(SearchHistory.class);
		initWidget();
	}

	private void initWidget() {
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		mx_business_search_edit = (EditText) findViewById(R.id.mx_business_search_edit);
		mx_business_search_btn = (TextView) findViewById(R.id.mx_business_search_btn);
		mx_business_clear_search_listview = (TextView) findViewById(R.id.mx_business_clear_search_listview);
		mx_business_search_layout = (LinearLayout) findViewById(R.id.mx_business_search_layout);
		mx_business_search_listview = (ListView) findViewById(R.id.mx_business_search_listview);
		backLayout.setOnClickListener(onClickListener);
		mx_business_clear_search_listview.setOnClickListener(onClickListener);
		mx_business_search_layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				// A press on the visible suggestion overlay hides it, clears the box and consumes
				// the event; otherwise it returns false so the touch passes on.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& mx_business_search_layout.getVisibility() == View.VISIBLE) {
					mx_business_search_layout.setVisibility(View.GONE);
					mx_business_search_edit.setText("");
					flag = true;
				}
				return flag;
			}
		});

		mx_business_search_layout.setVisibility(View.GONE);
		mx_business_search_edit.addTextChangedListener(textWatcher);
		mx_business_search_btn.setOnClickListener(onClickListener);
		mxBusinessSearchHistoryAdapter = new MXBusinessSearchHistoryAdapter(
				mActivity, histories);
		mx_business_search_listview.setAdapter(mxBusinessSearchHistoryAdapter);

		mx_business_search_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// setText below fires the TextWatcher and reopens suggestions, so
						// closeHistoriesList runs after the search. Clearing the box then fires
						// the empty-text branch, which closes the list again.
						keyword = "" + histories.get(position).keyword;
						mx_business_search_edit.setText(keyword);
						getSearchBusnessData(keyword);
						closeHistoriesList();
						mx_business_search_edit.setText("");
					}
				});
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			searchHistories(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backLayout:
				finish();
				break;
			// Retry view shown by showUpdateFail; it repeats the search with the stored keyword
			// field.
			case R.id.updateView:
				getSearchBusnessData(keyword);
				break;
			case R.id.mx_business_search_btn:
				// Hides the suggestions but keeps their layout space, unlike the GONE used
				// elsewhere.
				mx_business_search_layout.setVisibility(View.INVISIBLE);
				keyword = mx_business_search_edit.getText().toString();// edittext中的输入内容
				try {
					if (BaseUtils.IsNotEmpty(keyword)) {
						// Saves the keyword only when no row has the same keyword, so this path
						// stores each keyword once. A DAO exception skips the search as well,
						// because the request call is inside the same try.
						List<SearchHistory> tempSearchList = searchHistoryDao
								.queryBuilder().where().eq("keyword", keyword)
								.query();
						if (tempSearchList == null
								|| tempSearchList.size() <= 0) {
							SearchHistory entity = new SearchHistory();
							entity.keyword = keyword;
							searchHistoryDao.create(entity);
						}
						getSearchBusnessData(keyword);
					} else {
						C.showToast(mActivity, "搜索关键字不能为空!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.mx_business_clear_search_listview:
				// 删除所有记录
				try {
					// Deletes every stored row, then empties and hides the on-screen list.
					searchHistoryDao.delete(searchHistoryDao.queryForAll());
					closeHistoriesList();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	// 查询
	private void searchHistories(String text) {
		// Null or empty text, including the clear after a search, closes the list instead of
		// querying.
		if (text == null || text.equals("")) {
			closeHistoriesList();
		} else {
			try {
				List<SearchHistory> tempSearchList = searchHistoryDao
						.queryBuilder()
						.where()
						.like("keyword", "%" + text + "%").query();
				histories.clear();
				histories.addAll(tempSearchList);
				mxBusinessSearchHistoryAdapter.notifyDataSetChanged();
				// The overlay is only shown when rows match; with no match the adapter is emptied
				// but the visibility is left as it was.
				if (histories != null && histories.size() > 0) {
					mx_business_search_listview.setSelection(0);
					mx_business_search_layout.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				Log.e("DEVLOG", "模糊查询数据异常----------->" + e.toString());
			}
		}
	}

	// 清空
	private void closeHistoriesList() {
		histories.clear();
		mxBusinessSearchHistoryAdapter.notifyDataSetChanged();
		mx_business_search_layout.setVisibility(View.GONE);
	}

	/**
	 * The keyword parameter shadows the field; the callback reads the field, which the callers set
	 * to the same text first.
	 */
	private void getSearchBusnessData(String keyword) {
		cityId = C.townPlace!=null?C.townPlace.id+"":"349";
		showUpdateing(R.id.mx_business_search_listview_fragment, "正在搜索"+keyword+"相关商家，请耐心等待...");
		BaseUtils.closeSoftKeyBoard(mActivity);
		// Without a selected town, no request is sent and the no-data message replaces the loading
		// view.
		if (C.townPlace != null) {
			if (isPreferential) {
				// shop_list must be set before the request, because the shared callback reads it
				// to find the list in the response.
				shop_list = "seller_list";
				ConnectManager.getInstance().getSearchPreferentialList("0",
						"10",cityId,keyword,
						ajaxCallBackPreferential);
			} else {
				shop_list = "shop_list";
				// 直营
				ConnectManager.getInstance().searchBusinessDirectList(
						keyword,"0",
						"10",
						ajaxCallBackPreferential);
			}
		} else {
			showNotHaveData(R.id.mx_business_search_listview_fragment, "该区域没有搜索到相关数据!");
		}
	}

	/**
	 * 搜索结果回调接口
	 */
	private AjaxCallBack<String> ajaxCallBackPreferential = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String jsonStr) {
			super.onSuccess(jsonStr);
			// Success needs a non-empty body whose status is "1"; any other reply shows the
			// no-data message.
			if (BaseUtils.IsNotEmpty(jsonStr)
					&& JSONParser.getStringFromJsonString("status", jsonStr)
							.equals("1")) {
				String data = JSONParser.getStringFromJsonString("data",
						jsonStr);
				// The list is read from data under shop_list, so the key matches the request that
				// was sent.
				String preferential_list_str = JSONParser
						.getStringFromJsonString(shop_list, data);

				ArrayList<PreferentialInfo> preferential_list = (ArrayList<PreferentialInfo>) JSONParser
						.JSON2Array(preferential_list_str,
								PreferentialInfo.class);
				if (preferential_list != null && preferential_list.size() > 0) {
					// A new fragment is built for each result set and given the list together with
					// the keyword field.
					FragmentMXSearchBusiness  fragment = new FragmentMXSearchBusiness();
					fragment.setDataList(preferential_list,keyword);
					showSuccessData(R.id.mx_business_search_listview_fragment, fragment);
				} else {
					showNotHaveData(R.id.mx_business_search_listview_fragment, "该区域没有搜索到相关数据!");
				}

			} else {
				showNotHaveData(R.id.mx_business_search_listview_fragment, "该区域没有搜索到相关数据!");
			}
		};

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// Passes onClickListener so a tap on the retry view reaches the updateView case.
			showUpdateFail(R.id.mx_business_search_listview_fragment, onClickListener);
		}
	};
}
