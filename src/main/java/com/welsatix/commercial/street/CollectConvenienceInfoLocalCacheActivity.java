/*
 * Lists merchant records that are saved locally but not yet uploaded, and lets the user select up
 * to five at a time. The selected records can then be uploaded one after another or dropped from
 * the list. Records live in an ORMLite table, and "uploaded" means the isUpload flag. Both a
 * successful upload and a delete set that flag through setInfoUploaded, after which the record
 * falls out of initCacheList's query. Uploads are chained: the click handler sends the first
 * record, and ajaxCallBack sends each next one after a success, with selectConveniences,
 * uploadIndex and uploadTotal shared between them.
 */
package com.welsatix.commercial.street;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.welsatix.adapter.ConvenienceInfoCacheListAdapter;
import com.welsatix.constdata.C;
import com.welsatix.table.BusinessInforamtion;
import com.welsatix.table.CertificateImageInfo;
import com.welsatix.table.ImageInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.sql.SQLException;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class CollectConvenienceInfoLocalCacheActivity extends BaseHaveTopBackActivity {

	private TextView collect_business_info_select_all = null;
	private TextView collect_business_info_cache_count = null;
	private TextView collect_business_info_cache_delete = null;
	private ListView collect_business_info_cache_list = null;
	private Button submit_convenience_info = null;
	/**
	 * Tracks the select-all toggle so the next tap knows whether to select or clear.
	 */
	private boolean isSelectAll = false;
	private Dao<BusinessInforamtion, Integer> dao = null;
	private Dao<ImageInfo, Integer> imageInfoDao = null;
	private Dao<CertificateImageInfo, Integer> certificateImageInfoDao = null;
	private ConvenienceInfoCacheListAdapter cacheListAdapter = null;
	private ArrayList<BusinessInforamtion> dataList = null;
	private ArrayList<BusinessInforamtion> selectConveniences = null;
	private int uploadIndex = 0;
	private int uploadTotal = 0;
	private String verify_code = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.collect_convenience_info_local_cache_view);
		super.onCreate(savedInstanceState);
		dao = ormOpearationDao.getDao(BusinessInforamtion.class);
		imageInfoDao = ormOpearationDao.getDao(ImageInfo.class);
		certificateImageInfoDao = ormOpearationDao.getDao(CertificateImageInfo.class);
		// Built once per screen and reused for every record in an upload run.
		verify_code = C.getDesStr(applicationMinXin.userInfo.uid + "#"
				+ applicationMinXin.userInfo.username, C.DES_KEY);
		
		initWidget();
	}

	private void initWidget() {
		initBack();
		titleView.setText("本地缓存的商家信息");
		collect_business_info_select_all = (TextView) findViewById(R.id.collect_business_info_select_all);
		collect_business_info_cache_count = (TextView) findViewById(R.id.collect_business_info_cache_count);
		collect_business_info_cache_delete = (TextView) findViewById(R.id.collect_business_info_cache_delete);
		collect_business_info_cache_list = (ListView) findViewById(R.id.collect_business_info_cache_list);
		submit_convenience_info = (Button) findViewById(R.id.submit_convenience_info);
		submit_convenience_info.setOnClickListener(onClickListener);
		collect_business_info_cache_delete.setOnClickListener(onClickListener);
		collect_business_info_select_all.setOnClickListener(onClickListener);
		initCacheList();
		collect_business_info_cache_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				// The tapped record is handed to the detail screen through its static field, which
				// must be set before goActivity.
				CollectConvenienceDetailActivity.convenienceInforamtion = dataList.get(position);
				
				goActivity(CollectConvenienceDetailActivity.class);
			}
		});

	}

	private void initCacheList() {
		int count = 0;
		try {
			// Only rows with isUpload false are read, so each call refills the list from the
			// database, and a new adapter replaces the old one.
			dataList = (ArrayList<BusinessInforamtion>) dao.queryBuilder()
					.where().eq("isUpload", false).query();
			if (dataList != null) {
				count = dataList.size();
			} else {
				count = 0;
			}
			cacheListAdapter = new ConvenienceInfoCacheListAdapter(mActivity,
					dataList);
			collect_business_info_cache_list.setAdapter(cacheListAdapter);
			cacheListAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// count stays 0 when the query throws or returns null; the number is shown in red inside
		// HTML text.
		String countStr = BaseUtils.getColorHtmlText("" + count, "#FF1D1D");
		String cacheContent = "累计" + countStr + "条商家信息";
		collect_business_info_cache_count.setText(Html.fromHtml(cacheContent));
	}

	/**
	 * 最多5个
	 */
	private int maxSelectCount = 5;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit_convenience_info:
				try {
					selectConveniences = getSelectedConvenienceInfo(dataList);
					if (selectConveniences != null && selectConveniences.size() > 0) {
						uploadTotal = selectConveniences.size();
						uploadIndex = 0;
						for (int i = 0; i < uploadTotal; i++) {
							// Each record's images and certificate images are loaded by matching
							// their cid to the record id, so they travel with the record in its
							// request.
							selectConveniences.get(i).imageInfos = (ArrayList<ImageInfo>) imageInfoDao.queryBuilder().where().eq("cid", selectConveniences.get(i).id).query();
							LG.e(getClass(), "该商家信息的图片----->" + selectConveniences.get(i).imageInfos.size() + selectConveniences.get(i).imageInfos.toString());
							// 读取每个商家对应的证书图片
							selectConveniences.get(i).imageInfosCertificate = (ArrayList<CertificateImageInfo>) certificateImageInfoDao.queryBuilder().where().eq("cid", selectConveniences.get(i).id).query();
						}
						// The second argument grows with the batch, by 30 per record; for example,
						// 3 records give 90.
						showLockLoadingDialog("提交数据量较大，请耐心等待...", uploadTotal * 30);
						// Only the first record is sent here; ajaxCallBack sends the rest one at a
						// time.
						ConnectManager.getInstance().addConvenienceInfo(ajaxCallBack, selectConveniences.get(0), verify_code);
					} else {
						C.showToast(mActivity, "请选择要提交的商家信息!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.collect_business_info_select_all: // 全选
				if (isSelectAll) { // 全不选
					if (dataList != null) {
						for (int i = 0; i < dataList.size(); i++) {
							dataList.get(i).isSelected = false;
							cacheListAdapter.notifyDataSetChanged();
						}
					}
					isSelectAll = false;
					collect_business_info_select_all.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.uncheck_button), null);
				} else { // 全选
					if (dataList != null && dataList.size() > 0) {
						// 全部数据少于5
						if (dataList.size() < maxSelectCount) {
							for (int i = 0; i < dataList.size(); i++) {
								dataList.get(i).isSelected = true;
							}
						} else {
							for (int i = 0; i < maxSelectCount; i++) {
								dataList.get(i).isSelected = true;
							}
						}
						cacheListAdapter.notifyDataSetChanged();
					}
					// The toggle flips to on even when the list is empty, so the next tap clears
					// instead.
					isSelectAll = true;
					collect_business_info_select_all.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.checked_button), null);
				}
				break;
			case R.id.collect_business_info_cache_delete: // 删除
				ArrayList<BusinessInforamtion> selectConvenienceInfo = getSelectedConvenienceInfo(dataList);
				if (selectConvenienceInfo != null
						&& selectConvenienceInfo.size() > 0) {
					// Removed from the in-memory list first; setInfoUploaded then flags each row,
					// and initCacheList rebuilds the list from the database.
					dataList.removeAll(selectConvenienceInfo);
					// 本地缓存的信息删除，就是设置为已上传
					for (BusinessInforamtion c : selectConvenienceInfo) {
						setInfoUploaded(c);
					}
					initCacheList();
					// Reset so the next tap on select-all selects again rather than clearing.
					isSelectAll = false;
					collect_business_info_select_all.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							resources.getDrawable(R.drawable.uncheck_button),
							null);
				} else {
					C.showToast(mActivity, "请选择要删除的商家信息!");
				}
				break;
			}
		}
	};
	AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			LG.e(getClass(), t);
			if (BaseUtils.IsNotEmpty(t)) {
				if (JSONParser.getStringFromJsonString("status", t).equals("1")) {
					// The record just sent is flagged as uploaded and dropped from the list before
					// the next step is chosen, so a later failure does not resend it.
					setInfoUploaded(selectConveniences.get(uploadIndex));
					dataList.remove(selectConveniences.get(uploadIndex));
					// True only for the last record, where uploadIndex equals uploadTotal - 1.
					// With 3 records, indexes 0 and 1 send the next one, and index 2 closes the
					// dialog and reloads.
					if (uploadIndex > uploadTotal - 2) {
						closeLoadingDialog();
						initCacheList();
					} else {
						uploadIndex++;
						ConnectManager.getInstance().addConvenienceInfo(ajaxCallBack,selectConveniences.get(uploadIndex),verify_code);
					}
				} else {
					// A rejected record stops the run; records sent before it stay flagged, and
					// the rest remain in the cache for another try.
					closeLoadingDialog();
					initCacheList();
					C.showToast(mActivity, JSONParser.getStringFromJsonString("error_desc", t) + "!",1);
				}
			} else {
				closeLoadingDialog();
				initCacheList();
				C.showToast(mActivity, "你的网络不佳，请重新提交!");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			LG.e(getClass(), t + "-" + errorNo + "-" + strMsg);
			closeLoadingDialog();
			initCacheList();
			C.showToast(mActivity, "你的网络不佳，请重新提交!");
		}
	};

	// 返回选中的商家信息
	public ArrayList<BusinessInforamtion> getSelectedConvenienceInfo(ArrayList<BusinessInforamtion> dataList) {
		ArrayList<BusinessInforamtion> convenienceInforamtions = new ArrayList<BusinessInforamtion>();
		if (dataList != null) {
			for (BusinessInforamtion c : dataList) {
				if (c.isSelected) {
					convenienceInforamtions.add(c);
				}
			}
			return convenienceInforamtions;
		}
		return convenienceInforamtions;
	}

	/** 设置商家信息已上传 */
	private void setInfoUploaded(BusinessInforamtion entity ) {
		// On an SQLException only the trace is printed, and the in-memory flag stays true.
		try {
			entity.isUpload = true;
			dao.update(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
