/*
 * Shows one store item's details: it reads the goods id and optional order ids from the launching
 * intent, fetches the item from the server, and fills the title, name, price, a WebView
 * description and an image pager. Once the item loads, it fetches its comments. A menu popup
 * offers sharing, saving the item into a local ORMLite share library capped at six rows per user,
 * and posting a review when both order ids are present. Adding to the cart either posts straight
 * away or first opens type selection when the item has sort options; a result with code 123 then
 * triggers the post. The isFromCart and isAddOrder flags decide whether leaving reports RESULT_OK
 * to the caller.
 */
package com.welsatix.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.welsatix.adapter.StoreCommodityCommentListAdapter;
import com.welsatix.commercial.street.BaseActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.commercial.street.UserLoginActivity;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.NoScrollListView;
import com.welsatix.custom.view.TimeSlideViewpager;
import com.welsatix.jsonclass.CommentList;
import com.welsatix.jsonclass.CommodityDetail;
import com.welsatix.share.ShareToWhat;
import com.welsatix.table.AdImage;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;

import java.sql.SQLException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商品详情
 */
public class StoreCommodityDetailActivity extends BaseActivity {

	/**
	 * Intent extra keys read in initView: the goods id, the cart flag and the two order ids.
	 */
	public static final String GOODSIDKEY = "goodsid";
	public static final String FROMCARTKEY ="isfromcart";
	public static final String ORDERIDKEY = "orderid";
	public static final String ORDER_GOODS_ID = "order_goods_id";
	/**
	 * Sentinel placed in AdImage.img when the item has no images, so the pager shows one default
	 * picture instead of an empty list.
	 */
	private final String NO_AD_IMAGE = "NO_AD_IMAGE";

	/**
	 * Set once a cart post succeeds; together with isFromCart it makes back navigation return
	 * RESULT_OK.
	 */
	private boolean isAddOrder = false;
	private boolean isFromCart = false;
	/**
	 * True when the goods id extra is literally "onebuy"; such items are refused by both sharing
	 * and the share library.
	 */
	private boolean onebuy;

	private TextView title;
	private ImageView add_cart;
	private TextView goods_name, price, txt_comment, review_count;

	private WebView commodity_detail;
	private NoScrollListView detail_comment;

	private String goods_id, order_id, order_goods_id;
	Button user_message_setting;
	PopupWindow popupWindow = null;
	private TimeSlideViewpager horViewpager;
	private LayoutInflater inflater;

	private StoreCommodityCommentListAdapter adapter;
	private ArrayList<CommentList> datas;
	private ArrayList<AdImage> imgs;
	private FinalBitmap finalBitmap;

	/**
	 * DAO for the local share library, keyed by CommodityDetail.id, which getDetailData sets from
	 * goods_id.
	 */
	private Dao<CommodityDetail, Integer> cdao;
	/**
	 * Null until the detail request succeeds; the cart, share and library actions do nothing while
	 * it is null.
	 */
	private CommodityDetail detail;
	/**
	 * shop_name and shop_type hold the chosen type values for the next cart post and are reset to
	 * "" after each post, whether it succeeds or fails.
	 */
	private String shop_name;
	private String shop_type;
	/**
	 * JSON array text of the item's sort options; a non-empty array routes add-to-cart through
	 * type selection.
	 */
	private String goods_sorts;

	// 弹出窗口的横向偏移
	int vw = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_commdity_detail);

		finalBitmap = FinalBitmap.create(mActivity); // 初始化图片对象
		cdao = ormOpearationDao.getDao(CommodityDetail.class);
		inflater = LayoutInflater.from(mActivity);

		// initView must run first, because it reads goods_id and creates the lists and adapter
		// that the request callbacks fill.
		initView();
		getDetailData();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		Intent it = getIntent();
		if (it != null) {
			isFromCart = it.getBooleanExtra(FROMCARTKEY, false);
			goods_id = it.getStringExtra(GOODSIDKEY);
			order_id = it.getStringExtra(ORDERIDKEY);
			order_goods_id = it.getStringExtra(ORDER_GOODS_ID);
		}
		if("onebuy".equals(goods_id)){
			onebuy = true;
		}

		imgs = new ArrayList<AdImage>();
		datas = new ArrayList<CommentList>();

		Button user_message_back = (Button) findViewById(R.id.user_message_back);
		title = (TextView) findViewById(R.id.title);
		user_message_setting = (Button) findViewById(R.id.user_message_setting);
		horViewpager = (TimeSlideViewpager) findViewById(R.id.horViewpager);
		goods_name = (TextView) findViewById(R.id.goods_name);
		price = (TextView) findViewById(R.id.price);
		txt_comment = (TextView) findViewById(R.id.txt_comment);

		add_cart = (ImageView) findViewById(R.id.add_cart);
		commodity_detail = (WebView) findViewById(R.id.commodity_detail);
		review_count = (TextView) findViewById(R.id.review_count);
		detail_comment = (NoScrollListView) findViewById(R.id.detail_comment);

		user_message_setting.setVisibility(View.VISIBLE);
		user_message_back.setOnClickListener(listener);
		user_message_setting.setOnClickListener(listener);
		add_cart.setOnClickListener(listener);
		review_count.setOnClickListener(listener);

		WebSettings settings = commodity_detail.getSettings();
		settings.setJavaScriptEnabled(true);// 支持js脚本
		settings.setUseWideViewPort(true);// 调整到webview大小
		settings.setLoadsImagesAutomatically(true);// 设置是否加载图片

		// Entries holding the sentinel or an empty URL get the bundled default image; all others
		// load through FinalBitmap.
		horViewpager.setImageResouce(new TimeSlideViewpager.SetResouce() {
			@Override
			public void setImageResouce(ImageView imageView, AdImage adImage) {
				if (NO_AD_IMAGE.equals(adImage.img)
						|| !BaseUtils.IsNotEmpty(adImage.img)) {
					imageView.setImageResource(R.drawable.default_ad);
					return;
				}
				finalBitmap.display(imageView, adImage.img);
			}
		});
		
		// The adapter is built on the datas list itself, so later refills of datas need only
		// notifyDataSetChanged.
		adapter = new StoreCommodityCommentListAdapter(mActivity, datas);
		detail_comment.setAdapter(adapter);
	}

	/**
	 * 获取商品详情数据
	 */
	private void getDetailData() {
		// Without a goods id nothing is requested and the screen stays empty.
		if (goods_id != null && !"".equals(goods_id)) {
			ConnectManager.getStoreCommodityDetail(goods_id,
					new HttpAfinalUtil.HttpGetCallback() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long count, long current) {
						}

						@Override
						public void onSuccess(String dataMsg) {
							detail = (CommodityDetail) JSONParser
									.JSON2Object(dataMsg,CommodityDetail.class);
							if (detail != null) {
								// The numeric goods_id becomes the DAO primary key, so the lookup
								// in addShareLib finds this item; a non-numeric id throws
								// NumberFormatException here.
								detail.id = Integer.parseInt(detail.goods_id);
								if (applicationMinXin.userInfo != null) {
									detail.uid = detail.uid = applicationMinXin.userInfo.uid + "";
								}
								title.setText(detail.company_name);
								goods_name.setText(detail.goods_name);
								price.setText(detail.price);
								String url = detail.goods_desc_url;
								if (url.indexOf("http://") < 0 && url.indexOf("https://") < 0) { // 如果没有http://或https://
									url = "http://store.example/" + url;
								}

								commodity_detail.loadUrl(url);

								ArrayList<AdImage> img = (ArrayList<AdImage>) JSONParser
										.JSON2Array(detail.image_list,
												AdImage.class);

								// goods_id is replaced by the server's value, so later cart,
								// review and comment calls use the id the server returned.
								goods_sorts = detail.goods_sorts;
								goods_id = detail.goods_id;
								// The pager always receives at least one entry: either the server
								// images or a single sentinel entry when that list is empty.
								if (imgs.size() > 0) {
									imgs.clear();
								}
								if (img.size() > 0) {
									imgs.addAll(img);
								} else {
									AdImage ad = new AdImage();
									ad.img = NO_AD_IMAGE;
									imgs.add(ad);
								}
								horViewpager.setData(imgs);

								// Comments are requested only after the detail succeeds, so a
								// failed detail load never asks for them.
								getCommentList();
							}
						}

						@Override
						public void onFailure(String failMsg) {
							// On failure the screen closes after the message.
							C.showToast(mActivity, failMsg);
							mActivity.finish();
							if (imgs.size() > 0) {
								imgs.clear();
							}
						}
					});
		}
	}

	/**
	 * 显示popup弹这窗口
	 */
	private void showPopupwindow() {
		// The popup is built once and reused; onActivityResult nulls it after a review so that it
		// is rebuilt with the review entry hidden, since the order ids are then empty.
		if (popupWindow == null) {
			View v = inflater.inflate(R.layout.popup_storedetail,null);
			TextView share = (TextView) v.findViewById(R.id.share);
			TextView addShare = (TextView) v.findViewById(R.id.addShare);
			TextView review = (TextView) v.findViewById(R.id.review);

			if (TextUtils.isEmpty(order_id) || TextUtils.isEmpty(order_goods_id)) {
				review.setVisibility(View.GONE);
			} else {
				review.setVisibility(View.VISIBLE);
			}

			share.setOnClickListener(pListener);
			addShare.setOnClickListener(pListener);
			review.setOnClickListener(pListener);

			// Measuring with UNSPECIFIED specs gives the content's natural size, which becomes the
			// popup size.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			v.measure(w, h);

			popupWindow = new PopupWindow(v, v.getMeasuredWidth(),
					v.getMeasuredHeight());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			user_message_setting.measure(w, h);

			// For example, a 60px button gives vw = -63, shifting the popup left of the button's
			// left edge by the button width plus 3px.
			vw = 0 - user_message_setting.getMeasuredWidth() - 3;
		}

		popupWindow.showAsDropDown(user_message_setting, vw, 10);
	}

	/**
	 * PopupWindow界面点击事件
	 */
	View.OnClickListener pListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is dismissed before acting so that it does not stay over the next screen
			// or the share dialog.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			switch (v.getId()) {
			case R.id.share:
				onShare();
				break;
			case R.id.addShare:
				addShareLib();
				break;
			case R.id.review:
				onReview();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 加入分享库
	 */
	private void addShareLib() {
		// Checks run in order: login first, then the onebuy block, and only then a loaded detail
		// is required.
		if (!applicationMinXin.isLogin()) {
			C.showToast(mActivity, "请先登录账号!",Toast.LENGTH_SHORT);
			goActivity(UserLoginActivity.class);
		} else if(onebuy){
			C.showToast(mActivity, "该商品不能分享!",Toast.LENGTH_SHORT);
		} else if (detail != null) {
			// Library rows are tagged with the current uid, which the limit query below counts by.
			detail.uid = applicationMinXin.userInfo.uid+"";
			// online id 数据库id
			try {
				// The lookup uses the id only, not the uid, so an item already saved under any
				// user counts as present.
				CommodityDetail cd = cdao.queryForId(detail.id);
				if (cd != null) {
					C.showToast(mActivity, "分享库里已存在!");
				} else {
					ArrayList<CommodityDetail> data = (ArrayList<CommodityDetail>) cdao
							.queryBuilder().where()
							.eq("uid", applicationMinXin.userInfo.uid).query();
					// For example, with six rows already stored for this uid the add is refused;
					// with five, the item is saved, making six.
					if (data != null && data.size() >= 6) {
						C.showToast(mActivity, "分享库已满!");
					} else {
						cdao.create(detail);
						C.showToast(mActivity, "添加成功!");
					}
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * 跳转到分享对话框
	 */
	private void onShare() {
		if (!applicationMinXin.isLogin()) {
			C.showToast(mActivity, "请先登录账号!", Toast.LENGTH_SHORT);
			goActivity(UserLoginActivity.class);
		} else if(onebuy){
			C.showToast(mActivity, "该商品不能分享!",Toast.LENGTH_SHORT);
		} else if (detail != null) {
			// The share link embeds the goods id and the current uid as share_d; results come back
			// to the handler below.
			String url = "http://store.example//goods/goods_detail/"
					+ detail.goods_id + "?state=1&share_d="
					+ applicationMinXin.userInfo.uid;
			ShareToWhat.showShare(mActivity, detail.goods_name,
					detail.goods_brief, url, detail.goods_logo,
					handler);
		}
	}

	/**
	 * 跳转到商品评论页面
	 */
	private void onReview() {
		if (!applicationMinXin.isLogin()) {
			C.showToast(mActivity, "请先登录账号!", Toast.LENGTH_SHORT);
			goActivity(UserLoginActivity.class);
		} else {
			// Uses request code 0; a RESULT_OK from the review screen clears the order ids and
			// reloads the comments.
			Intent intent = new Intent(mActivity,StoreCommentPostActivity.class);
			intent.putExtra("goodsid", goods_id);
			intent.putExtra("orderid", order_id);
			intent.putExtra("order_goods_id",order_goods_id);
			intent.putExtra("name",goods_name.getText().toString());
			startActivityForResult(intent, 0);
			mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_message_back:
				// The back button reports RESULT_OK only when the screen was opened from the cart
				// and something was added.
				if(isFromCart && isAddOrder){
					setResult(RESULT_OK);
				}
				mActivity.finish();
				break;
			case R.id.user_message_setting:
				showPopupwindow();
				break;
			case R.id.add_cart:
				if (!applicationMinXin.isLogin()) {
					C.showToast(mActivity, "请先登录账号!", Toast.LENGTH_SHORT);
					goActivity(UserLoginActivity.class);
				} else if (detail != null) {
					JSONArray array = null;
					try {
						// A missing or malformed goods_sorts leaves array null, which falls
						// through to a direct post with no type.
						if (goods_sorts != null) {
							array = new JSONArray(goods_sorts);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (array != null && array.length() >= 1) {
						// With one or more sort options the user chooses first, and the choice
						// returns through onActivityResult with result code 123.
						StoreTypeSelectActivity.show(mActivity, goods_sorts);
					} else {
						postAddCart();
					}
				}
				break;
			case R.id.review_count:
				Intent it = new Intent(mActivity, StoreCommentListActivity.class);
				it.putExtra("goodsid", goods_id);
				it.putExtra("name", goods_name.getText().toString());
				startActivity(it);
				mActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取所有评论列表
	 */
	private void getCommentList() {
		if (goods_id != null && !"".equals(goods_id)) {
			ConnectManager.getCommentList(goods_id, 1, "3", new HttpAfinalUtil.HttpGetCallback(){

				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(String dataMsg) {
					// The response holds review_list, parsed into CommentList objects, and
					// review_count, shown as "共N条评论".
					String discuss_list = JSONParser.getStringFromJsonString("review_list", dataMsg);
					ArrayList<CommentList> comment = (ArrayList<CommentList>) JSONParser.JSON2Array(discuss_list, CommentList.class);
	
					review_count.setText("共"+JSONParser.getStringFromJsonString("review_count", dataMsg)+"条评论");
	
					// An empty or missing list leaves the earlier comments in place rather than
					// clearing them.
					if(comment != null && comment.size() > 0){
						if(datas.size()>0){
							datas.clear();
						}
						datas.addAll(comment);
					}
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(String failMsg) {
					Log.e("result", "评论列表: "+failMsg);
				}
			});
		}
	}

	/**
	 * 加入购物车
	 * shop_type,
	 * shop_name,
	 */
	private void postAddCart() {
		// The identity string is username#uid, for example "name#42" for uid 42.
		String us = applicationMinXin.userInfo.username+"#"+applicationMinXin.userInfo.uid;
		String s = C.getDesStr(us, C.DES_KEY);// 加密用户标识
		// Quantity 1 is posted each time; shop_type and shop_name are null or "" unless type
		// selection has set them.
		ConnectManager.postAddCart(s, goods_id, 1, shop_type, shop_name, new HttpAfinalUtil.HttpPostCallback(){

			@Override
			public void onStart() {
				// A locking dialog covers the post and is closed in both outcomes.
				showLockLoadingDialog("正在加入购物车!", 0);
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String dataMsg) {
				C.showToast(mActivity, dataMsg, Toast.LENGTH_SHORT);
				// Marks the cart as changed, so leaving returns RESULT_OK when the screen was
				// opened from the cart.
				isAddOrder = true;
				shop_type = "";
				shop_name = "";
				closeLoadingDialog();
			}

			@Override
			public void onFailure(String failMsg) {
				C.showToast(mActivity, failMsg, Toast.LENGTH_SHORT);
				closeLoadingDialog();
				shop_type = "";
				shop_name = "";
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent itent) {
		super.onActivityResult(requestCode, resultCode, itent);
		// Dispatches on resultCode, not requestCode, because both the review screen and type
		// selection return here.
		switch (resultCode) {
		case RESULT_OK:
			// After a review is posted, the order ids are cleared to hide the review entry, and
			// the popup is dropped so it gets rebuilt.
			order_id = "";
			order_goods_id = "";

			popupWindow = null;

			getCommentList();
			break;
		case 123:
			if (itent != null) {
				shop_type = itent.getStringExtra("key_data_type");
				shop_name = itent.getStringExtra("key_data_name");
				// Posts only when at least one of type or name was chosen.
				if(!TextUtils.isEmpty(shop_type) || !TextUtils.isEmpty(shop_name)){
					postAddCart();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button: system back also returns RESULT_OK after a cart add when the
		// screen was opened from the cart; otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && isFromCart && isAddOrder) {
			setResult(RESULT_OK);
			mActivity.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Receives messages from ShareToWhat.showShare; only what == 3 acts, passing the text of
	 * msg.obj with Toast.LENGTH_LONG.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				C.showToast(mActivity, msg.obj+"", Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
		}
	};
	
}
