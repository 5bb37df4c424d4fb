/*
 * onCreate leaves at once when no merchant was set; otherwise initWidget fills the text rows and
 * loads the storefront photo from its stored path. The album and certificate paths are read from
 * the ImageInfo and CertificateImageInfo tables by matching cid to the merchant's id. showImages
 * then turns each list into a read-only grid inside its container, where a tap opens the popup
 * viewer.
 */
package com.welsatix.commercial.street;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.welsatix.custom.view.MyCamreaGridView;
import com.welsatix.custom.view.ShowImgPopuWindow;
import com.welsatix.table.BusinessInforamtion;
import com.welsatix.table.CertificateImageInfo;
import com.welsatix.table.ImageInfo;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地缓存的商家信息详情: one cached merchant (set in convenienceInforamtion by the caller) with
 * its storefront photo, album and certificates read from the local cache. Tapping a photo shows
 * it large.
 */
public class CollectConvenienceDetailActivity extends BaseHaveTopBackActivity {

	/** The cached merchant to show. Set by the caller before starting. */
	public static BusinessInforamtion convenienceInforamtion = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.collect_convenience_detail_info_view);
		super.onCreate(savedInstanceState);
		initBack();
		titleView.setText("商家信息详情");
		// Nothing to show without a merchant, so the screen closes before any view is filled.
		if (convenienceInforamtion == null) {
			finish();
			return;
		}
		initWidget(convenienceInforamtion);
	}

	private void initWidget(BusinessInforamtion entity) {
		((TextView) findViewById(R.id.collect_business_info_name)).setText(entity.name);
		((TextView) findViewById(R.id.collect_business_info_telephone)).setText(entity.telephone);
		// Telephone and contact rows are hidden when empty; the address and account rows always
		// show, with 本人采集 standing in for an empty account.
		findViewById(R.id.collect_business_info_telephone_layout).setVisibility(
				BaseUtils.IsNotEmpty(entity.telephone) ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.collect_business_info_contact)).setText(entity.contact);
		findViewById(R.id.collect_business_info_contact_layout).setVisibility(
				BaseUtils.IsNotEmpty(entity.contact) ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.collect_business_info_address)).setText(entity.address);
		((TextView) findViewById(R.id.collect_business_info_account)).setText(
				BaseUtils.IsNotEmpty(entity.account) ? entity.account : "本人采集");

		ImageView detail_photo_home_image = (ImageView) findViewById(R.id.detail_photo_home_image);
		// Without a logo the image keeps its layout default and gets no click handler.
		if (BaseUtils.IsNotEmpty(entity.logo)) {
			detail_photo_home_image.setImageBitmap(BitmapUtils.readBitMap(entity.logo));
			// The single path is wrapped in a final list so the click handler can hand it to the
			// popup.
			final ArrayList<String> logo = new ArrayList<String>();
			logo.add(entity.logo);
			detail_photo_home_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new ShowImgPopuWindow(mActivity, logo).showAtLocation(v, Gravity.CENTER, 0, 0);
				}
			});
		}

		ArrayList<String> album = new ArrayList<String>();
		ArrayList<String> certificate = new ArrayList<String>();
		// Query failures are only printed; the lists keep whatever was read so far, and both rows
		// are still built, possibly empty.
		try {
			Dao<ImageInfo, Integer> imageInfoDao = ormOpearationDao.getDao(ImageInfo.class);
			Dao<CertificateImageInfo, Integer> certificateImageInfoDao = ormOpearationDao.getDao(CertificateImageInfo.class);
			// Images belong to the merchant through cid, which holds the id the merchant row
			// received when it was cached.
			List<ImageInfo> images = imageInfoDao.queryBuilder().where().eq("cid", entity.id).query();
			for (ImageInfo info : images) {
				album.add(info.img);
			}
			List<CertificateImageInfo> certificates = certificateImageInfoDao.queryBuilder().where().eq("cid", entity.id).query();
			for (CertificateImageInfo info : certificates) {
				certificate.add(info.img);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		showImages((LinearLayout) findViewById(R.id.detail_photo_list), album);
		showImages((LinearLayout) findViewById(R.id.detail_photo_list_certificate), certificate);
	}

	/** One row of thumbnails in layout (no delete marks); a tap shows the pictures large. */
	private void showImages(LinearLayout layout, final ArrayList<String> images) {
		// The grid is attached to its container before its adapter is set.
		MyCamreaGridView gridView = new MyCamreaGridView(mActivity);
		layout.addView(gridView);
		gridView.setAdapter(images, false);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every tap opens the popup on the whole list of this row.
				new ShowImgPopuWindow(mActivity, images).showAtLocation(view, Gravity.CENTER, 0, 0);
			}
		});
	}
}
