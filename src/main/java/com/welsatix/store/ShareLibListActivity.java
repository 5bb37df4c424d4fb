/*
 * Lists the CommodityDetail rows stored locally for the current user through an ORMLite Dao. It
 * offers select-all, delete-selected and share-selected actions. onCreate creates the shared datas
 * list before building the adapter on it, and getListData then refills that same list. Every
 * change is shown through notifyDataSetChanged. Sharing joins the ids of the checked items into a
 * URL and passes a shortened summary to ShareToWhat. Its success or failure message returns to the
 * handler as what 3 and is shown as a toast.
 */
package com.welsatix.store;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.welsatix.adapter.ShareLibListAdapter;
import com.welsatix.commercial.street.BaseActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.jsonclass.CommodityDetail;
import com.welsatix.share.ShareToWhat;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ShareLibListActivity extends BaseActivity {
	private Dao<CommodityDetail, Integer> cdao;
	private ShareLibListAdapter adapter;
	private List<CommodityDetail> datas;
	private ListView dListView;
	private CheckBox allCheck;
	private TextView reservation;
	private CheckBox remove;
	/**
	 * Receives the messages from ShareToWhat's callback; what 3 carries the result text in obj.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				C.showToast(mActivity, msg.obj + "", Toast.LENGTH_LONG);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharelib_list);
		// The list must exist before initView, because the adapter is bound to this exact object.
		// getListData refills it in place rather than replacing it.
		datas = new ArrayList<CommodityDetail>();
		cdao = ormOpearationDao.getDao(CommodityDetail.class);
		initView();
		getListData();
	}

	private void initView() {
		Button back = (Button) findViewById(R.id.user_message_back);
		dListView = (ListView) findViewById(R.id.user_distributor_list);
		allCheck = (CheckBox) findViewById(R.id.allCheck);
		remove = (CheckBox) findViewById(R.id.remove);
		reservation = (TextView) findViewById(R.id.reservation);
		back.setBackgroundResource(R.drawable.btn_back_write);
		back.setOnClickListener(listener);
		allCheck.setOnClickListener(listener);
		remove.setOnClickListener(listener);
		reservation.setOnClickListener(listener);
		adapter = new ShareLibListAdapter(mActivity, datas);
		dListView.setAdapter(adapter);
	}

	private void getListData() {
		if (datas.size() > 0) {
			datas.clear();
		}
		try {
			// The query selects the rows whose "uid" column equals the logged-in user's uid. On
			// SQLException the list stays empty, because it was already cleared.
			ArrayList<CommodityDetail> data = (ArrayList<CommodityDetail>) cdao.queryBuilder().where().eq("uid", applicationMinXin.userInfo.uid).query();
			if (data != null && data.size() > 0) {
				datas.addAll(data);
			}
		} catch (SQLException e) {
		}
		adapter.notifyDataSetChanged();
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_message_back:
				mActivity.finish();
				break;
			case R.id.allCheck:
				onAllcheck();
				break;
			case R.id.remove:
				onRemove();
				break;
			case R.id.reservation:
				onShare();
				break;
			default:
				break;
			}
		}
	};

	private void onAllcheck() {
		if (datas != null) {
			boolean c = allCheck.isChecked();
			for (CommodityDetail item : datas) {
				item.isChecked = c;
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void onRemove() {
		// Deletion runs only when the remove checkbox is checked after the click. Rows whose
		// delete throws are skipped silently. Both checkboxes are then reset, and the list is
		// reloaded from the database so that deleted rows disappear.
		if (datas != null && remove.isChecked()) {
			for (int i = 0; i < datas.size(); i++) {
				CommodityDetail item = datas.get(i);
				if (item.isChecked) {
					try {
						cdao.deleteById(item.id);
					} catch (SQLException e) {
					}
				}
			}
			allCheck.setChecked(false);
			remove.setChecked(false);
			getListData();
		}
	}

	/**
	 * @Description 点击分享
	 */
	private void onShare() {
		if (datas != null) {
			String share_id = "";
			String shareContent = "";
			String shareImageUrl = "";
			for (int i = 0; i < datas.size(); i++) {
				CommodityDetail item = datas.get(i);
				if (item.isChecked) {
					// For example, checking goods 12 and 34 builds "12,34,", and the trailing
					// comma is stripped below to give "12,34".
					share_id += item.goods_id + ",";
					shareContent += item.goods_brief + "\n";
					if (TextUtils.isEmpty(shareImageUrl)) {//未设置、则第一个商品的logo作为图标
						shareImageUrl = item.goods_logo;
					}
				}
			}
			// An empty id string means nothing was checked, so the user is asked to pick an item
			// and no share starts.
			if (share_id.length() < 1) {
				C.showToast(mActivity, "请选择一个商品!");
				return;
			}
			share_id = share_id.substring(0, share_id.length() - 1);
			// The summary is capped at its first 30 characters plus "...". For example, 45
			// characters become 33.
			if (shareContent.length() > 30) {
				shareContent = shareContent.substring(0, 30);
				shareContent += "...";
			}
			allCheck.setChecked(false);
			remove.setChecked(false);
			// The link carries the sharer's uid and the comma-separated goods ids.
			String url = "http://go.shop.example//user/user_share/back?state=2&zt=2&share_d=" + applicationMinXin.userInfo.uid + "&sp_id=" + share_id;
			ShareToWhat.showShare(mActivity, "民心商城", shareContent, url, shareImageUrl, handler);
		}

	}

}
