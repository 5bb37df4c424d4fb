/*
 * Lists the current user's cached signing records, lets the user select, delete or upload them,
 * and refreshes the list from the database after each change. Uploads run one record at a time.
 * The submit click loads each selected record's image and certificate image rows, then sends the
 * first record. ajaxCallBack sends each next record after a status "1" reply. The click handler
 * and the callback share selectConveniences, uploadIndex and uploadTotal. Uploaded or deleted
 * records are only flagged; initCacheList removes flagged rows from the database the next time it
 * runs.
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
import com.welsatix.adapter.NetSignCacheBusinessAdapter;
import com.welsatix.constdata.C;
import com.welsatix.table.NetSignBusinessInfomation;
import com.welsatix.table.NetSignCertificateImageInfo;
import com.welsatix.table.NetSignImageInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.sql.SQLException;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class NetSignCacheBusinessActivity extends NetSignBaseActivity {
	private TextView collect_business_info_select_all = null;
	private TextView collect_business_info_cache_count = null;
	private TextView collect_business_info_cache_delete = null;
	private ListView collect_business_info_cache_list = null;
	private Button submit_convenience_info = null;

	/**
	 * Holds the state of the select-all toggle, so each click on it reverses the previous one.
	 */
	private boolean isSelectAll = false;

	private Dao<NetSignImageInfo, Integer> imageDao = null;
	private Dao<NetSignCertificateImageInfo, Integer> certificateImageInfoDao = null;

	private NetSignCacheBusinessAdapter cacheListAdapter = null;
	private ArrayList<NetSignBusinessInfomation> dataList = null;

	/**
	 * The records of the upload in progress, taken when submit is clicked; ajaxCallBack reads them
	 * by uploadIndex.
	 */
	private ArrayList<NetSignBusinessInfomation> selectConveniences = null;

	/**
	 * Position in selectConveniences of the record whose upload is in flight; uploadTotal is that
	 * list's size.
	 */
	private int uploadIndex = 0;
	private int uploadTotal = 0;

	/**
	 * Built once in onCreate and sent with every upload.
	 */
	private String verify_code = "";

	// 设定上传商家信息条数
	private int maxSelectCount = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.collect_convenience_info_local_cache_view);
		super.onCreate(savedInstanceState);

		// Both image tables are later queried by "cid" equal to a business record's id.
		imageDao = ormOpearationDao.getDao(NetSignImageInfo.class);
		certificateImageInfoDao = ormOpearationDao.getDao(NetSignCertificateImageInfo.class);

		// The string passed in joins uid and username with "#", so uid 7 and username "amy" give
		// "7#amy".
		verify_code = C.getDesStr(applicationMinXin.userInfo.uid + "#" + applicationMinXin.userInfo.username,
				C.DES_KEY);
		initWidget();
	}

	private void initWidget() {
		initBack();
		titleView.setText("本地缓存的网签商家信息");

		collect_business_info_select_all = (TextView) findViewById(R.id.collect_business_info_select_all);
		collect_business_info_cache_count = (TextView) findViewById(R.id.collect_business_info_cache_count);
		collect_business_info_cache_delete = (TextView) findViewById(R.id.collect_business_info_cache_delete);
		collect_business_info_cache_list = (ListView) findViewById(R.id.collect_business_info_cache_list);
		submit_convenience_info = (Button) findViewById(R.id.submit_convenience_info);

		submit_convenience_info.setOnClickListener(onClickListener);
		collect_business_info_cache_delete.setOnClickListener(onClickListener);
		collect_business_info_select_all.setOnClickListener(onClickListener);

		// initCacheList clears and refills this same list instance, then calls
		// notifyDataSetChanged.
		dataList = new ArrayList<NetSignBusinessInfomation>();
		cacheListAdapter = new NetSignCacheBusinessAdapter(mActivity, dataList);
		collect_business_info_cache_list.setAdapter(cacheListAdapter);

		initCacheList();

		collect_business_info_cache_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}

		});
	}

	/**
	 * Reloads the user's rows, deletes the flagged ones and shows the count. If anything throws,
	 * the count label still updates but shows 0.
	 */
	private void initCacheList() {
		int count = 0;
		try {
			if (dataList.size() > 0) {
				dataList.clear();
			}
			ArrayList<NetSignBusinessInfomation> dl = new ArrayList<NetSignBusinessInfomation>();
			// Only rows with currentDoingStep 0 that belong to the logged-in username are listed.
			dl = (ArrayList<NetSignBusinessInfomation>) netSignBusinessInfodao.queryBuilder().where()
					.eq("currentDoingStep", 0).and().eq("recommendedUserName", applicationMinXin.userInfo.username)
					.query();
			if (dl.size() > 0) {
				dataList.addAll(dl);
			}

			// Flagged rows are collected first and removed after the loop, because removing from
			// dataList inside the for-each would throw ConcurrentModificationException.
			ArrayList<NetSignBusinessInfomation> deleteList = new ArrayList<NetSignBusinessInfomation>();
			if (dataList != null && dataList.size() > 0) {
				for (NetSignBusinessInfomation entity : dataList) {
					if (entity.isUpload) {
						deleteUploaded(entity);
						deleteList.add(entity);
					}
				}
				if (deleteList.size() > 0) {
					dataList.removeAll(deleteList);
				}
			}

			if (dataList != null) {
				count = dataList.size();
			} else {
				count = 0;
			}
			cacheListAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Wraps the count in a coloured HTML span; Html.fromHtml renders it inside the label text.
		String countStr = BaseUtils.getColorHtmlText("" + count, "#FF1D1D");
		String cacheContent = "累计" + countStr + "条网签商家信息";
		collect_business_info_cache_count.setText(Html.fromHtml(cacheContent));

	}

	private android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit_convenience_info:// 提交按钮
				try {
					// Each selected record gets its image lists attached before any upload starts,
					// so the upload call receives complete records.
					selectConveniences = getSelectedConvenienceInfo(dataList);
					if (selectConveniences != null && selectConveniences.size() > 0) {
						uploadTotal = selectConveniences.size();

						for (int i = 0; i < uploadTotal; i++) {
							selectConveniences.get(i).imageInfos = (ArrayList<NetSignImageInfo>) imageDao
									.queryBuilder().where().eq("cid", selectConveniences.get(i).id).query();
							LG.e(getClass(),
									"该商家信息的图片----->" + selectConveniences.get(i).imageInfos.size()
											+ selectConveniences.get(i).imageInfos.toString());

							selectConveniences.get(i).imageInfosCertificate = (ArrayList<NetSignCertificateImageInfo>) certificateImageInfoDao
									.queryBuilder().where().eq("cid", selectConveniences.get(i).id).query();
						}

						// The second argument grows with the record count, 30 per record, e.g. 150
						// for five records.
						showLockLoadingDialog("提交数据量较大，请耐心等待...", uploadTotal * 30);

						// 每次提交都从第一条开始上传
						uploadIndex = 0;
						// Only the first upload starts here; each later one is started by
						// ajaxCallBack after the previous one succeeds.
						ConnectManager.getInstance().uploadNetSignImages(selectConveniences.get(0), verify_code,
								ajaxCallBack);
					} else {
						C.showToast(mActivity, "请选择要提交的商家信息!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.collect_business_info_select_all:
				// Deselecting clears every row, but selecting marks at most maxSelectCount rows,
				// counted from the top of the list.
				if (isSelectAll) {
					// 取消全选
					if (dataList != null) {
						for (int i = 0; i < dataList.size(); i++) {
							dataList.get(i).isSelected = false;
							cacheListAdapter.notifyDataSetChanged();
						}
					}
					isSelectAll = false;
					collect_business_info_select_all.setCompoundDrawablesWithIntrinsicBounds(null, null,
							resources.getDrawable(R.drawable.uncheck_button), null);
				} else {
					// 全选
					if (dataList != null && dataList.size() > 0) {

						// With 3 rows all 3 are marked; with 8 rows only the first 5 are marked.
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
					isSelectAll = true;
					collect_business_info_select_all.setCompoundDrawablesWithIntrinsicBounds(null, null,
							resources.getDrawable(R.drawable.checked_button), null);
				}
				break;
			case R.id.collect_business_info_cache_delete:
				// This local list shadows the field, so deleting does not disturb the snapshot of
				// an upload in progress.
				ArrayList<NetSignBusinessInfomation> selectConveniences = getSelectedConvenienceInfo(dataList);
				if (selectConveniences != null && selectConveniences.size() > 0) {
					dataList.removeAll(selectConveniences);
					for (NetSignBusinessInfomation entity : selectConveniences) {
						// Rows are flagged as uploaded instead of deleted here; the initCacheList
						// call below finds them through its query and deletes them.
						setInfoUploaded(entity);
					}

					initCacheList();
					isSelectAll = false;
					collect_business_info_select_all.setCompoundDrawablesWithIntrinsicBounds(null, null,
							resources.getDrawable(R.drawable.uncheck_button), null);
				} else {
					C.showToast(mActivity, "请选择要删除的商家信息!");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns the selected rows in list order. The result is never null: a null input gives an
	 * empty list.
	 */
	public ArrayList<NetSignBusinessInfomation> getSelectedConvenienceInfo(
			ArrayList<NetSignBusinessInfomation> dataList) {
		ArrayList<NetSignBusinessInfomation> convenienceInforamtions = new ArrayList<NetSignBusinessInfomation>();
		if (dataList != null) {
			for (NetSignBusinessInfomation c : dataList) {
				if (c.isSelected) {
					convenienceInforamtions.add(c);
				}
			}
			return convenienceInforamtions;
		} else {
			return convenienceInforamtions;
		}
	}

	AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			LG.e(getClass(), t);
			if (BaseUtils.IsNotEmpty(t)) {
				// Any status other than "1" ends the chain. Records sent before it stay flagged,
				// and the rest stay cached for a later submit.
				if (JSONParser.getStringFromJsonString("status", t).equals("1")) {
					// 上传成功 清空本条数据
					setInfoUploaded(selectConveniences.get(uploadIndex));
					dataList.remove(selectConveniences.get(uploadIndex));

					// With uploadTotal 3, indices 0 and 1 move on to the next record, and index 2
					// closes the dialog and reloads.
					if (uploadIndex >= uploadTotal - 1) {
						// 图片数据已经传完
						closeLoadingDialog();
						initCacheList();
						C.showToast(mActivity, "恭喜你上传图片成功!", 1);
					} else {
						uploadIndex++;
						ConnectManager.getInstance().uploadNetSignImages(selectConveniences.get(uploadIndex),
								verify_code, ajaxCallBack);
					}
				} else {
					closeLoadingDialog();
					initCacheList();
					C.showToast(mActivity, JSONParser.getStringFromJsonString("error_desc", t) + "!", 1);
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

	/**
	 * A failed delete is only logged. The row keeps its flag and is tried again on the next
	 * initCacheList.
	 */
	private void deleteUploaded(NetSignBusinessInfomation entity) {
		try {
			netSignBusinessInfodao.deleteById(entity.id);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setting currentDoingStep to 0 keeps the row matching initCacheList's query, so that method
	 * finds it and deletes it by its isUpload flag.
	 */
	private void setInfoUploaded(NetSignBusinessInfomation entity) {
		try {
			entity.isUpload = true;
			entity.currentDoingStep = 0;
			netSignBusinessInfodao.update(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
