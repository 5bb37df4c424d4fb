/*
 * Each of the three photo sections has its own path list, grid and container, which
 * refreshImageList keeps in step. The camera and album buttons check the section's cap and start
 * an activity with a section-specific request code. onActivityResult maps that code back to a file
 * path and a section, while the map pick fills lat, lng and the address. Both the submit and cache
 * actions go through getCheckedBusiness, which validates the form and builds the record.
 * cameraImagePath survives recreation because the camera writes to a file chosen before launch.
 */
package com.welsatix.commercial.street;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.welsatix.constdata.C;
import com.welsatix.constdata.CacheM;
import com.welsatix.custom.view.MyCamreaGridView;
import com.welsatix.table.BusinessInforamtion;
import com.welsatix.table.CertificateImageInfo;
import com.welsatix.table.ImageInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 采集商家信息: a form for one merchant (name, telephone, contact, address and position from the
 * map, storefront photo, album and certificates). "提交" uploads it at once (user/add_seller with a
 * referrer account, else user/add_seller_forself); "加入缓存" keeps it in the local cache
 * (BusinessInforamtion with its ImageInfo and CertificateImageInfo rows), which
 * CollectConvenienceInfoLocalCacheActivity lists and uploads later.
 */
public class CollectConvenienceInfoAddActivity extends BaseHaveTopBackActivity {

	/** 推荐人的商家账号; "" when the user collects for himself. Set by the caller. */
	public static String addBusinessAccount = "";
	/** Non-null while the form is open. */
	public static CollectConvenienceInfoAddActivity instance = null;

	/**
	 * The codes are distinct pairs, one camera and one album code per section, so onActivityResult
	 * can tell both the section and the source from the code alone.
	 */
	public static final int REQUEST_HOME_CAMERA = 0X00AB;
	public static final int REQUEST_HOME_ALBUM = 0X00AC;
	public static final int REQUEST_DETAIL_CAMERA = 0X00AD;
	public static final int REQUEST_DETAIL_ALBUM = 0X00AE;
	public static final int REQUEST_CERTIFICATE_CAMERA = 0X00AF;
	public static final int REQUEST_CERTIFICATE_ALBUM = 0X00B0;
	/**
	 * Checked before the RESULT_OK test in onActivityResult, since the map screen answers with its
	 * own result code.
	 */
	public static final int REQUEST_MAP = 0x20;

	private TextView collect_business_info_group_title_hint = null;
	private EditText collect_business_info_name = null;
	private EditText collect_business_info_telephone = null;
	private EditText collect_business_info_contact = null;
	private EditText collect_business_info_address = null;
	private TextView collect_business_info_address_select = null;
	private LinearLayout detail_photo_list_home = null;
	private LinearLayout detail_photo_list = null;
	private LinearLayout detail_photo_list_certificate = null;
	private MyCamreaGridView upload_image_girdview_home = null;
	private MyCamreaGridView upload_image_girdview = null;
	private MyCamreaGridView upload_image_girdview_certificate = null;

	/**
	 * These hold the compressed copies' paths, not the picked originals; the home list is capped
	 * at one by the click handler and must hold exactly one to pass the check.
	 */
	private ArrayList<String> uploadImages_home = new ArrayList<String>();
	private ArrayList<String> uploadImages_album = new ArrayList<String>();
	private ArrayList<String> uploadImages_certificate = new ArrayList<String>();
	/**
	 * Set just before the camera starts and read back when it returns, since the camera writes to
	 * this file and returns no path.
	 */
	private String cameraImagePath = "";
	/**
	 * Stay empty until a map pick; getCheckedBusiness refuses the form while either one is empty.
	 */
	private String lng = "";
	private String lat = "";

	/**
	 * Fetched once in onCreate and used by addCache.
	 */
	private Dao<BusinessInforamtion, Integer> dao = null;
	private Dao<ImageInfo, Integer> imageInfoDao = null;
	private Dao<CertificateImageInfo, Integer> certificateImageInfoDao = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.collect_convenience_info_add_view);
		super.onCreate(savedInstanceState);
		instance = this;
		// Restores the pending camera file if the activity was recreated while the camera was
		// open.
		if (savedInstanceState != null) {
			cameraImagePath = savedInstanceState.getString("cameraImagePath", "");
		}
		dao = ormOpearationDao.getDao(BusinessInforamtion.class);
		imageInfoDao = ormOpearationDao.getDao(ImageInfo.class);
		certificateImageInfoDao = ormOpearationDao.getDao(CertificateImageInfo.class);
		initWidget();
	}

	private void initWidget() {
		initBack();
		titleView.setText("采集商家信息");
		collect_business_info_group_title_hint = (TextView) findViewById(R.id.collect_business_info_group_title_hint);
		collect_business_info_name = (EditText) findViewById(R.id.collect_business_info_name);
		collect_business_info_telephone = (EditText) findViewById(R.id.collect_business_info_telephone);
		collect_business_info_contact = (EditText) findViewById(R.id.collect_business_info_contact);
		collect_business_info_address = (EditText) findViewById(R.id.collect_business_info_address);
		collect_business_info_address_select = (TextView) findViewById(R.id.collect_business_info_address_select);
		detail_photo_list_home = (LinearLayout) findViewById(R.id.detail_photo_list_home);
		detail_photo_list = (LinearLayout) findViewById(R.id.detail_photo_list);
		detail_photo_list_certificate = (LinearLayout) findViewById(R.id.detail_photo_list_certificate);

		// The hint names the referrer's account when one was given; otherwise it says the user
		// collects for himself.
		if (BaseUtils.IsNotEmpty(addBusinessAccount)) {
			collect_business_info_group_title_hint.setText(Html.fromHtml("为商家账号 "
					+ BaseUtils.getColorHtmlText(addBusinessAccount, "#47B5DA") + " 推荐的商家采集信息"));
		} else {
			collect_business_info_group_title_hint.setText("为自己采集商家信息");
		}

		// The grids size themselves from their layout params, so they are added before use.
		upload_image_girdview_home = new MyCamreaGridView(mActivity);
		upload_image_girdview = new MyCamreaGridView(mActivity);
		upload_image_girdview_certificate = new MyCamreaGridView(mActivity);
		detail_photo_list_home.addView(upload_image_girdview_home);
		detail_photo_list.addView(upload_image_girdview);
		detail_photo_list_certificate.addView(upload_image_girdview_certificate);
		// Each grid's delete callback is bound to its own list and container, so a delete only
		// touches that section.
		upload_image_girdview_home.setDeleteImagePathListener(new MyCamreaGridView.DeleteImagePathListener() {
			@Override
			public void deletePath(String path) {
				refreshImageList(uploadImages_home, upload_image_girdview_home, detail_photo_list_home, path, true);
			}
		});
		upload_image_girdview.setDeleteImagePathListener(new MyCamreaGridView.DeleteImagePathListener() {
			@Override
			public void deletePath(String path) {
				refreshImageList(uploadImages_album, upload_image_girdview, detail_photo_list, path, true);
			}
		});
		upload_image_girdview_certificate.setDeleteImagePathListener(new MyCamreaGridView.DeleteImagePathListener() {
			@Override
			public void deletePath(String path) {
				refreshImageList(uploadImages_certificate, upload_image_girdview_certificate, detail_photo_list_certificate, path, true);
			}
		});

		TextView select_home = (TextView) findViewById(R.id.collect_business_info_image_select_from_photo_home);
		TextView select_album = (TextView) findViewById(R.id.collect_business_info_image_select_from_photo);
		TextView select_certificate = (TextView) findViewById(R.id.collect_business_info_image_select_from_photo_certificate);
		// Each label shows its section's cap: 1 for the storefront, C.MAX_UPLOAD_IMAGE for the
		// other two.
		String selectText = resources.getString(R.string.collect_business_info_image_select_from_photo);
		select_home.setText(Html.fromHtml(selectText + BaseUtils.getColorHtmlText("(限1张)", "#666666")));
		select_album.setText(Html.fromHtml(selectText + BaseUtils.getColorHtmlText("(限" + C.MAX_UPLOAD_IMAGE + "张)", "#666666")));
		select_certificate.setText(Html.fromHtml(selectText + BaseUtils.getColorHtmlText("(限" + C.MAX_UPLOAD_IMAGE + "张)", "#666666")));

		select_home.setOnClickListener(onClickListener);
		select_album.setOnClickListener(onClickListener);
		select_certificate.setOnClickListener(onClickListener);
		findViewById(R.id.collect_business_info_image_take_a_picture_home).setOnClickListener(onClickListener);
		findViewById(R.id.collect_business_info_image_take_a_picture).setOnClickListener(onClickListener);
		findViewById(R.id.collect_business_info_image_take_a_picture_certificate).setOnClickListener(onClickListener);
		collect_business_info_address_select.setOnClickListener(onClickListener);
		findViewById(R.id.collect_business_info_add_cache).setOnClickListener(onClickListener);
		findViewById(R.id.submit_convenience_info).setOnClickListener(onClickListener);
	}

	/** 拍照, saved under the image cache. */
	public void opentCamera(int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The timestamp gives each shot a new file name under IMAGE_PATH.
		File file = new File(IMAGE_PATH, "mxsj_" + System.currentTimeMillis() + ".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		// Recorded before startActivityForResult so the result handler knows where the photo was
		// written.
		cameraImagePath = file.getAbsolutePath();
		startActivityForResult(intent, requestCode);
	}

	/** 选择系统图库图片 */
	public void selectImagesFromAlbum(int requestCode) {
		// The picker usually returns a content Uri, which getImagePath turns into a file path.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, requestCode);
	}

	/** Adds a compressed copy of path to the list, or removes path from it, and redraws the grid. */
	private void refreshImageList(ArrayList<String> images, MyCamreaGridView grid, LinearLayout layout, String path, boolean isdelete) {
		// remove drops the first equal path and leaves the list as it was if the path is absent;
		// add stores the compressed copy returned by CacheM, not the given path.
		if (isdelete) {
			images.remove(path);
		} else {
			images.add(CacheM.getCompressImagePath(mActivity, path));
		}
		grid.setAdapter(images, true);
		// An empty section hides its container.
		layout.setVisibility(images.size() > 0 ? View.VISIBLE : View.GONE);
	}

	/** The file path of a picked image: a file:// address, or the DATA column of a media one. */
	private String getImagePath(Uri uri) {
		// A null result yields null, which the caller reports as an unreadable image.
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			// Asks the provider for the DATA column; if it is missing or the query fails the path
			// stays null, and the cursor is closed in every case.
			cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 地图选择的地理位置
		if (requestCode == REQUEST_MAP && resultCode == SelectAddressFromMapActivity.RESULTCODE && data != null) {
			String address = data.getStringExtra(SelectAddressFromMapActivity.ADRRKEY);
			lat = "" + data.getDoubleExtra(SelectAddressFromMapActivity.POINTLATKEY, 0);
			lng = "" + data.getDoubleExtra(SelectAddressFromMapActivity.POINTLONGKEY, 0);
			if (BaseUtils.IsNotEmpty(address)) {
				collect_business_info_address.setText(address);
			}
			return;
		}
		// A cancelled camera or picker changes nothing; cameraImagePath just waits for the next
		// shot.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = null;
		// Camera results use the remembered file; album results resolve the returned Uri; any
		// other code stops here.
		if (requestCode == REQUEST_HOME_CAMERA || requestCode == REQUEST_DETAIL_CAMERA || requestCode == REQUEST_CERTIFICATE_CAMERA) {
			path = cameraImagePath;
		} else if (requestCode == REQUEST_HOME_ALBUM || requestCode == REQUEST_DETAIL_ALBUM || requestCode == REQUEST_CERTIFICATE_ALBUM) {
			path = getImagePath(data != null ? data.getData() : null);
		} else {
			return;
		}
		LG.e(getClass(), "图片路径---->" + path);
		// The path must be non-empty and point to an existing file before it is compressed and
		// shown.
		if (!BaseUtils.IsNotEmpty(path) || !new File(path).exists()) {
			C.showToast(mActivity, "该图片无法正确获取,请到手机相册里面选择图片!");
			return;
		}
		// The last branch only receives certificate codes, since other codes returned above.
		if (requestCode == REQUEST_HOME_CAMERA || requestCode == REQUEST_HOME_ALBUM) {
			refreshImageList(uploadImages_home, upload_image_girdview_home, detail_photo_list_home, path, false);
		} else if (requestCode == REQUEST_DETAIL_CAMERA || requestCode == REQUEST_DETAIL_ALBUM) {
			refreshImageList(uploadImages_album, upload_image_girdview, detail_photo_list, path, false);
		} else {
			refreshImageList(uploadImages_certificate, upload_image_girdview_certificate, detail_photo_list_certificate, path, false);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.collect_business_info_image_take_a_picture_home:
			case R.id.collect_business_info_image_select_from_photo_home:
				// The storefront section takes one photo; once it has one, both of its buttons
				// only report the limit.
				if (uploadImages_home.size() < 1) {
					if (v.getId() == R.id.collect_business_info_image_take_a_picture_home) {
						opentCamera(REQUEST_HOME_CAMERA);
					} else {
						selectImagesFromAlbum(REQUEST_HOME_ALBUM);
					}
				} else {
					C.showToast(mActivity, "最多只能上传1张门头图片!");
				}
				break;
			case R.id.collect_business_info_image_take_a_picture:
			case R.id.collect_business_info_image_select_from_photo:
				if (uploadImages_album.size() < C.MAX_UPLOAD_IMAGE) {
					if (v.getId() == R.id.collect_business_info_image_take_a_picture) {
						opentCamera(REQUEST_DETAIL_CAMERA);
					} else {
						selectImagesFromAlbum(REQUEST_DETAIL_ALBUM);
					}
				} else {
					C.showToast(mActivity, "最多只能上传" + C.MAX_UPLOAD_IMAGE + "张图片!");
				}
				break;
			case R.id.collect_business_info_image_take_a_picture_certificate:
			case R.id.collect_business_info_image_select_from_photo_certificate:
				if (uploadImages_certificate.size() < C.MAX_UPLOAD_IMAGE) {
					if (v.getId() == R.id.collect_business_info_image_take_a_picture_certificate) {
						opentCamera(REQUEST_CERTIFICATE_CAMERA);
					} else {
						selectImagesFromAlbum(REQUEST_CERTIFICATE_ALBUM);
					}
				} else {
					C.showToast(mActivity, "最多只能上传" + C.MAX_UPLOAD_IMAGE + "张图片!");
				}
				break;
			case R.id.collect_business_info_address_select:
				// The map screen answers through REQUEST_MAP with an address and coordinates.
				Intent it = new Intent(mActivity, SelectAddressFromMapActivity.class);
				startActivityForResult(it, REQUEST_MAP);
				mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			// Caching needs no login; only submitting checks it.
			case R.id.collect_business_info_add_cache:
				BusinessInforamtion cacheBean = getCheckedBusiness();
				if (cacheBean != null) {
					addCache(cacheBean);
				}
				break;
			case R.id.submit_convenience_info:
				if (!applicationMinXin.isLogin()) {
					C.showToast(mActivity, "请先登录!");
					break;
				}
				BusinessInforamtion bean = getCheckedBusiness();
				if (bean != null) {
					// For submission the paths are wrapped as ImageInfo and CertificateImageInfo
					// objects with no cid, as nothing is stored locally.
					bean.imageInfos = new ArrayList<ImageInfo>();
					for (String path : uploadImages_album) {
						ImageInfo imageInfo = new ImageInfo();
						imageInfo.img = path;
						bean.imageInfos.add(imageInfo);
					}
					bean.imageInfosCertificate = new ArrayList<CertificateImageInfo>();
					for (String path : uploadImages_certificate) {
						CertificateImageInfo certificateImageInfo = new CertificateImageInfo();
						certificateImageInfo.img = path;
						bean.imageInfosCertificate.add(certificateImageInfo);
					}
					// The verify code is built from uid and username joined by '#'.
					String verify_code = C.getDesStr(applicationMinXin.userInfo.uid + "#"
							+ applicationMinXin.userInfo.username, C.DES_KEY);
					// ajaxCallBack closes this dialog in both success and failure.
					showLockLoadingDialog("正在提交商家信息，请稍等...", 60);
					ConnectManager.getInstance().addConvenienceInfo(ajaxCallBack, bean, verify_code);
				}
				break;
			default:
				break;
			}
		}
	};

	/** The form as a merchant record, or null (after a toast) when something is missing. */
	private BusinessInforamtion getCheckedBusiness() {
		// Only name and telephone are required as text; contact and address may be blank. The
		// checks run in order, and the first failure shows its message and gives null.
		String name = collect_business_info_name.getText().toString().trim();
		String telephone = collect_business_info_telephone.getText().toString().trim();
		String contact = collect_business_info_contact.getText().toString().trim();
		String address = collect_business_info_address.getText().toString().trim();
		if (!BaseUtils.IsNotEmpty(name)) {
			C.showToast(mActivity, "请输入商家名称!");
		} else if (!BaseUtils.IsNotEmpty(telephone)) {
			C.showToast(mActivity, "请输入商家联系电话!");
		} else if (!telephone.matches("^1\\d{10}$|^(0\\d{2,3}-?|\\(0\\d{2,3}\\))?[1-9]\\d{4,7}(-\\d{1,8})?$")) {
			C.showToast(mActivity, "联系电话号码格式不正确!");
		} else if (!BaseUtils.IsNotEmpty(lng) || !BaseUtils.IsNotEmpty(lat)) {
			C.showToast(mActivity, "请从地图选择商家位置!");
		} else if (uploadImages_home.size() != 1) {
			C.showToast(mActivity, "请选择上传的商家的门头图!");
		} else if (C.MAX_UPLOAD_IMAGE > 0 && uploadImages_album.size() < 1) {
			C.showToast(mActivity, "请上传更多的相册图片!");
		} else if (uploadImages_certificate.size() < 1) {
			C.showToast(mActivity, "请上传资质图片!");
		} else {
			BusinessInforamtion bean = new BusinessInforamtion();
			// A null account becomes "" so the record always holds a string.
			bean.account = addBusinessAccount != null ? addBusinessAccount : "";
			bean.name = name;
			bean.telephone = telephone;
			bean.contact = contact;
			bean.address = address;
			bean.lng = lng;
			bean.lat = lat;
			// The storefront photo is the single compressed path in the home list.
			bean.logo = uploadImages_home.get(0);
			// Marks the record as not yet uploaded; the cache duplicate check and the cached list
			// depend on this flag.
			bean.isUpload = false;
			return bean;
		}
		return null;
	}

	/** 加入本地缓存: the merchant row, then its album and certificate rows keyed by its id. */
	private void addCache(BusinessInforamtion bean) {
		try {
			// Duplicates are records with the same name and telephone that are still waiting to
			// upload; uploaded records never block a new entry.
			List<BusinessInforamtion> same = dao.queryBuilder().where().eq("isUpload", false).and()
					.eq("name", bean.name).and().eq("telephone", bean.telephone).query();
			if (same != null && same.size() > 0) {
				C.showToast(mActivity, "该条商家信息已经存在,请勿重复添加!");
				return;
			}
			// The merchant row is created first; the image rows then take bean.id as their cid,
			// which the detail screen queries.
			dao.create(bean);
			for (String path : uploadImages_album) {
				ImageInfo imageInfo = new ImageInfo();
				imageInfo.img = path;
				imageInfo.cid = bean.id;
				imageInfoDao.create(imageInfo);
			}
			for (String path : uploadImages_certificate) {
				CertificateImageInfo certificateImageInfo = new CertificateImageInfo();
				certificateImageInfo.img = path;
				certificateImageInfo.cid = bean.id;
				certificateImageInfoDao.create(certificateImageInfo);
			}
			C.showToast(mActivity, "商家信息加入缓存成功!");
			// The form closes only after every row was written.
			finish();
		} catch (SQLException e) {
			e.printStackTrace();
			C.showToast(mActivity, "商家信息加入缓存失败!");
		}
	}

	AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			closeLoadingDialog();
			LG.e(getClass(), t);
			// status "1" means success; any other non-empty reply shows the server's error_desc,
			// and an empty reply counts as a network failure.
			if (BaseUtils.IsNotEmpty(t) && "1".equals(JSONParser.getStringFromJsonString("status", t))) {
				C.showToast(mActivity, "添加商家信息成功!");
				finish();
			} else if (BaseUtils.IsNotEmpty(t)) {
				C.showToast(mActivity, JSONParser.getStringFromJsonString("error_desc", t) + "!", 1);
			} else {
				C.showToast(mActivity, "你的网络不佳，请重新提交!");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			LG.e(getClass(), t + "-" + errorNo + "-" + strMsg);
			// Closes the dialog so the form can be submitted again.
			closeLoadingDialog();
			C.showToast(mActivity, "你的网络不佳，请重新提交!");
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate.
		outState.putString("cameraImagePath", cameraImagePath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared here so instance is set only while the form exists.
		instance = null;
	}
}
