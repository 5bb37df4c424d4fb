/*
 * Shows a rotating banner of ad images and opens a shop page, a business page or a web link when
 * one is tapped. onCreateView inflates the layout, sets up the TimeSlideViewpager's click and
 * image-loading callbacks, then calls getTurnAdImage, which makes two ConnectManager requests. The
 * type 1 response replaces the AdImage rows stored through ORMLite and never touches the banner.
 * The type 2 response fills adImages, the list the banner shows; initADData runs after it succeeds
 * or fails and adds one placeholder page when the list is empty.
 */
package com.welsatix.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.j256.ormlite.dao.Dao;
import com.welsatix.commercial.street.MXBusinessDirectActivity;
import com.welsatix.commercial.street.MXBusinessPreferentialDetailActivity;
import com.welsatix.commercial.street.MXBusinessRecommendAndPreferentialActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.custom.view.TimeSlideViewpager;
import com.welsatix.table.AdImage;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

public class FragmentADView extends BaseFragment {
	private List<ImageView> imageViews;
	private ArrayList<AdImage> adImages;
	/**
	 * Marks the placeholder ad; setImageResouce checks for it so the local default drawable is
	 * shown instead of loading an image from the network.
	 */
	private final String NO_AD_IMAGE = "NO_AD_IMAGE";
	/**
	 * Updated by MyPageChangeListener.onPageSelected to the page that was last selected.
	 */
	private int currentItem;
	private View main_ad_layout_View;
	private ViewGroup giveUpTouchView = null;

	public void setGiveUpTouchView(ViewGroup giveUpTouchView) {
		this.giveUpTouchView = giveUpTouchView;
	}

	private Dao<AdImage, Integer> adImageDao = null;

	private TimeSlideViewpager timeSlideViewpager;

	private FinalBitmap finalBitmap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		adImageDao = ormOpearationDao.getDao(AdImage.class);
		// A null root means the layout's own layout params are not applied from a parent
		// container.
		main_ad_layout_View = inflater.inflate(R.layout.mx_ad_view, null);
		timeSlideViewpager = (TimeSlideViewpager) main_ad_layout_View.findViewById(R.id.horViewpager);
		timeSlideViewpager.setDotMargins(10, 10, 10, 10);
		// Starts empty and is filled only when the type 2 response arrives, so the pager gets no
		// data until initADData runs.
		adImages = new ArrayList<AdImage>();
		finalBitmap = FinalBitmap.create(mActivity);
		timeSlideViewpager.setOnPagerClickListener(new TimeSlideViewpager.OnPageClick() {
			@Override
			public void OnClickListener(final int position) {
				// The position is used as an index into adImages, the list passed to setData, so
				// pages and entries match one to one.
				Log.i("result", "position = " + position + " jump_way = " + adImages.get(position).jump_way);
				Log.i("result", "adImages.get(position).adv_type = " + adImages.get(position).adv_type);
				if (adImages.get(position).jump_way == 1 && BaseUtils.IsNotEmpty(adImages.get(position).adv_type)) {
					// This is the fallback id, replaced by extra_id whenever it is set (non-zero).
					String cid = "181";
					// With extra_id 0 the default "181" is kept; with extra_id 42, cid becomes
					// "42".
					if (adImages.get(position).extra_id != 0) {
						cid = adImages.get(position).extra_id + "";
					}
					if (adImages.get(position).adv_type.equals("shop")) {
						// The id goes to the target activity through a static field rather than an
						// Intent extra, so it is set before startActivity is called.
						MXBusinessPreferentialDetailActivity.shop_id = cid;
						Intent intent = new Intent();
						intent.setClass(mActivity, MXBusinessPreferentialDetailActivity.class);
						mActivity.startActivity(intent);
					} else if (adImages.get(position).adv_type.equals("shangjia")) {
						MXBusinessPreferentialDetailActivity.shop_id = cid;
						Intent intent = new Intent();
						intent.setClass(mActivity, MXBusinessPreferentialDetailActivity.class);
						mActivity.startActivity(intent);
					} else if (adImages.get(position).adv_type.equals("sjzd")) {
						// "sjzd" and "business" both go to MXBusinessDirectActivity, and "shop"
						// and "shangjia" both go to the detail page.
						MXBusinessDirectActivity.cId = cid;
						Intent intent = new Intent();
						intent.setClass(mActivity, MXBusinessDirectActivity.class);
						mActivity.startActivity(intent);
					} else if (adImages.get(position).adv_type.equals("business")) {
						MXBusinessDirectActivity.cId = cid;
						Intent intent = new Intent();
						intent.setClass(mActivity, MXBusinessDirectActivity.class);
						mActivity.startActivity(intent);
					}
				}
				// This is checked separately from jump_way 1, so a web link opens only when
				// jump_way is 2 and the url is not empty.
				if (adImages.get(position).jump_way == 2 && BaseUtils.IsNotEmpty(adImages.get(position).url)) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(adImages.get(position).url + "");
					intent.setData(content_url);
					mActivity.startActivity(intent);
				}
			}
		}).setImageResouce(new TimeSlideViewpager.SetResouce() {
			@Override
			public void setImageResouce(ImageView imageView, AdImage pagerData) {
				// A real image address is loaded with FinalBitmap; the placeholder value and an
				// empty img both fall back to default_ad_2.
				if (!NO_AD_IMAGE.equals(pagerData.img) && BaseUtils.IsNotEmpty(pagerData.img)) {
					// 图片读取
					// pagerData.img 圖片地址
					finalBitmap.display(imageView, pagerData.img);
				} else {
					// 圖片的本地加載
					imageView.setImageResource(R.drawable.default_ad_2);
				}
			}
		});
		getTurnAdImage();
		return main_ad_layout_View;
	}

	/**
	 * 填充ViewPager(广告)的页面
	 */
	private void initAdViewPagerWidget(View view) {
		// Fills an empty list with the placeholder so the pager always gets at least one page to
		// show.
		if (adImages == null || adImages.size() <= 0) {
			AdImage ad = new AdImage();
			ad.img = NO_AD_IMAGE;
			adImages.add(ad);
		}
		timeSlideViewpager.setData(adImages);
	}

	/**
	 * 填充ViewPager页面的适配器
	 *
	 */
	private class MyAdapter extends PagerAdapter {
		/**
		 * Each page is a prebuilt ImageView from imageViews, added to the pager at its position
		 * and returned as the page's key object.
		 */
		public Object instantiateItem(View v, final int position) {
			((ViewPager) v).addView(imageViews.get(position));
			imageViews.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adImages.get(position).jump_way == 1 && BaseUtils.IsNotEmpty(adImages.get(position).adv_type)) {
						if (adImages.get(position).adv_type.equals("shop")) {
							// Unlike the banner's click listener, this one uses extra_id as it is
							// and has no "181" fallback.
							MXBusinessPreferentialDetailActivity.shop_id = adImages.get(position).extra_id + "";
							Intent intent = new Intent();
							intent.setClass(mActivity, MXBusinessPreferentialDetailActivity.class);
							mActivity.startActivity(intent);
						}
						if (adImages.get(position).adv_type.equals("shangjia")) {
							MXBusinessPreferentialDetailActivity.shop_id = adImages.get(position).extra_id + "";
							Intent intent = new Intent();
							intent.setClass(mActivity, MXBusinessPreferentialDetailActivity.class);
							mActivity.startActivity(intent);
						}
						if (adImages.get(position).adv_type.equals("sjzd")) {
							MXBusinessDirectActivity.cId = adImages.get(position).extra_id + "";
							Intent intent = new Intent();
							intent.setClass(mActivity, MXBusinessDirectActivity.class);
							mActivity.startActivity(intent);
						}
						if (adImages.get(position).adv_type.equals("business")) {
							;
						}
					}
					if (adImages.get(position).jump_way == 2 && BaseUtils.IsNotEmpty(adImages.get(position).url)) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(adImages.get(position).url + "");
						intent.setData(content_url);
						mActivity.startActivity(intent);
					}
				}
			});
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return imageViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Works because instantiateItem returns the page view itself as the key object.
			return arg0 == arg1;
		}

		public void restoreState(Parcelable savedState, ClassLoader classLoader) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}

	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 *
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int position) {
			currentItem = position;
		}

	}

	@Override
	public void onDestroyView() {
		// The null check lets onDestroyView run safely even if imageViews was never set.
		if (imageViews != null) {
			imageViews.clear();
		}
		super.onDestroyView();
	}

	/**
	 * 為啟動廣告，而顯示的廣告
	 */
	public void getTurnAdImage() {
		// Both requests run as asynchronous callbacks, so their order of arrival is not fixed.
		// Only the type 2 callback updates the banner.
		ConnectManager.getInstance().getBusinessAD(1, ajaxCallBackSplash);
		ConnectManager.getInstance().getBusinessAD(2, ajaxCallBack);
	}

	AjaxCallBack<String> ajaxCallBackSplash = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				// Takes the list from data.adv_list only when status is "1". Any other status logs
				// error_desc instead.
				if (BaseUtils.IsNotEmpty(t) && (JSONParser.getStringFromJsonString("status", t).equals("1"))) {
					String data = JSONParser.getStringFromJsonString("data", t);
					String adv_list = JSONParser.getStringFromJsonString("adv_list", data);
					ArrayList<AdImage> ads = (ArrayList<AdImage>) JSONParser.JSON2Array(adv_list, AdImage.class);
					if (ads != null && ads.size() > 0) {
						// Stored rows are cleared and rewritten only when the new list is
						// non-empty, so a failed or empty response keeps the previous rows.
						adImageDao.delete(adImageDao.queryForAll());
						for (AdImage ad : ads) {
							adImageDao.create(ad);
						}
					}
				} else {
					LG.e(getClass(), JSONParser.getStringFromJsonString("error_desc", t) + "");
				}
			} catch (Exception e) {
				// A parse or database error is logged and ignored. The stored rows may then be
				// only partly rewritten.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}
	};

	AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				if (BaseUtils.IsNotEmpty(t) && (JSONParser.getStringFromJsonString("status", t).equals("1"))) {
					String data = JSONParser.getStringFromJsonString("data", t);
					String adv_list = JSONParser.getStringFromJsonString("adv_list", data);
					ArrayList<AdImage> ads = (ArrayList<AdImage>) JSONParser.JSON2Array(adv_list, AdImage.class);
					if (ads != null && ads.size() > 0) {
						// Replaces the list contents in place rather than swapping the reference,
						// so the object held by the click listener and the pager stays the same
						// one.
						adImages.clear();
						adImages.addAll(ads);
					}
				} else {
					LG.e(getClass(), JSONParser.getStringFromJsonString("error_desc", t) + "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even if parsing threw, so the banner still gets the previous list or the
			// placeholder.
			initADData();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// A network failure still fills the banner, showing the placeholder if no ads have
			// been loaded.
			initADData();
		}

	};

	private void initADData() {
		// Only an empty list gets the placeholder, so initAdViewPagerWidget's own empty check does
		// not add a second one.
		if (adImages != null && adImages.size() < 1) {
			adImages.clear();
			AdImage ad = new AdImage();
			ad.img = NO_AD_IMAGE;
			adImages.add(ad);
		}
		initAdViewPagerWidget(main_ad_layout_View);
	}

}
