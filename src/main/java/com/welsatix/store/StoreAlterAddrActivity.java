/*
 * Form for adding or editing a delivery address. The launching Intent supplies the mode
 * (TAG_ADDR_ADD or TAG_ADDR_EDIT) and, for an edit, the existing ShoreAddrList, whose name, zip
 * and mobile prefill the fields. Region ids come back from SelectRegionCategoryActivity through
 * onActivityResult and must be set before alterAddr posts the form through
 * ConnectManager.postCartAddr. On success the activity sets result code 13 and finishes.
 */
package com.welsatix.store;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welsatix.commercial.street.BaseActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.commercial.street.SelectRegionCategoryActivity;
import com.welsatix.constdata.C;
import com.welsatix.jsonclass.ShoreAddrList;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;

/**
 * @Description 添加、修改地址
 */
public class StoreAlterAddrActivity extends BaseActivity {
	private ShoreAddrList edititem;
	/**
	 * Result code the caller receives after a successful save.
	 */
	public static final int RESULTCODE = 13;
	private EditText realname, address, zip, mobile;
	private TextView address_name;
	private Button register_btn, user_message_back;
	private String provinceId, cityId, districtId;
	public static final String TAG_ADDR_KEY = "tag_addr_key";
	public static final String TAG_EDIT_INFO = "tag_edit_info";
	/**
	 * These tags are sent to the server as the operation type. The default, add, applies when the
	 * Intent has no mode.
	 */
	public static final int TAG_ADDR_ADD = 1;    // 添加
	public static final int TAG_ADDR_EDIT = 3;   // 编辑
	private int alterTag = TAG_ADDR_ADD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_alter_addr);
		initView();
	}

	private void initView() {
		Intent it = getIntent();
		if (it != null) {
			Bundle b = it.getExtras();
			// Without the mode key the form works in add mode, and edititem stays null unless an
			// address was passed.
			alterTag = b.getInt(TAG_ADDR_KEY, TAG_ADDR_ADD);
			edititem = (ShoreAddrList) b.getSerializable(TAG_EDIT_INFO);
		}
		realname = (EditText) findViewById(R.id.realname);
		address = (EditText) findViewById(R.id.address);
		zip = (EditText) findViewById(R.id.zip);
		mobile = (EditText) findViewById(R.id.mobile);
		address_name = (TextView) findViewById(R.id.address_name);
		register_btn = (Button) findViewById(R.id.register_btn);
		user_message_back = (Button) findViewById(R.id.user_message_back);
		// Only the name, zip and mobile are prefilled. The region ids start null, so even an edit
		// must pick a region again before saving.
		if (edititem != null) {
			realname.setText(edititem.realname);
			zip.setText(edititem.zip);
			mobile.setText(edititem.mobile);
		}
		address_name.setOnClickListener(listener);
		register_btn.setOnClickListener(listener);
		user_message_back.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_message_back:
				mActivity.finish();
				break;
			case R.id.register_btn:
				alterAddr();
				break;
			case R.id.address_name:
				selectArea();
				break;
			}

		}
	};

	/**
	 * @Description 添加或修改收货地址
	 */
	private void alterAddr() {
		// The fields are checked in this order: contact, region, detail address, zip, mobile. The
		// first empty one shows a toast and stops the save.
		String srealname = realname.getText().toString();
		if (TextUtils.isEmpty(srealname)) {
			C.showToast(mActivity, "请填写联系人!");
			return;
		} else if (TextUtils.isEmpty(districtId) || TextUtils.isEmpty(cityId) || TextUtils.isEmpty(provinceId)) {
			C.showToast(mActivity, "请选择区域!");
			return;
		}
		String saddress = address.getText().toString();
		if (TextUtils.isEmpty(saddress)) {
			C.showToast(mActivity, "请填写详细地址!");
			return;
		}
		String szip = zip.getText().toString();
		if (TextUtils.isEmpty(szip)) {
			C.showToast(mActivity, "请填写邮政编码!");
			return;
		}
		String smobile = mobile.getText().toString();
		if (TextUtils.isEmpty(smobile)) {
			C.showToast(mActivity, "请填写联系电话!");
			return;
		}
		// An empty aid stands for a new address, while an edit sends the existing addressId.
		String aid = "";
		if (edititem != null) {
			aid = edititem.addressId;
		}
		// The region is sent as "province|city|district". For example, ids 1, 2 and 3 are sent as
		// "1|2|3".
		ConnectManager.postCartAddr(
				C.getDesStr(applicationMinXin.userInfo.username + "#" + applicationMinXin.userInfo.uid, C.DES_KEY), 
				alterTag, aid, srealname, provinceId + "|" + cityId + "|" + districtId, 
				saddress, szip, smobile, new HttpAfinalUtil.HttpPostCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String dataMsg) {
				setResult(RESULTCODE);
				mActivity.finish();
			}

			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onFailure(String failMsg) {
				C.showToast(mActivity, failMsg);
			}
		});

	}
	
	/**
	* @Description 选择区域
	 */
	private void selectArea() {
		Intent intent = new Intent(mActivity, SelectRegionCategoryActivity.class);
		/* 启动一个newActivity, 并要求返回一个结果 */
		startActivityForResult(intent, 218);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/* 取得来自区域选择的结果 */
		if (requestCode == 218 && resultCode == 218) {
			try {
				String allAdressName = data.getStringExtra("name");
				// "allIdkey" is split on "-", so "1-2-3" gives province 1, city 2 and district 3.
				// If an extra is missing, the NullPointerException is caught and the earlier ids
				// stay.
				String[] ids = data.getStringExtra("allIdkey").split("-");
				provinceId = ids[0];
				cityId = ids[1];
				districtId = ids[2];
				address_name.setText(allAdressName);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
}
