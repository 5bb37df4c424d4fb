/*
 * Shows one merchant's detail page inside a fragment. The host must call setDetailBusiness before
 * the view is created, because onCreateView runs initView and then initData, and initData reads
 * dataEntity at once. initView binds the widgets, listeners and adapters over empty lists.
 * initData fills in the text, ratings and header image pager, then starts two network requests
 * whose callbacks refill the comment and recommendation lists and notify their adapters. One
 * shared click listener sends taps to calls, maps, image popups, comment screens and an
 * error-report dialog, whose reports go through alterError; so does the map-picked address that
 * comes back in onActivityResult.
 */
package com.welsatix.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.welsatix.adapter.MXBusinessPreferentialAdapter;
import com.welsatix.adapter.StoreMerchantMommentList;
import com.welsatix.commercial.street.AlterBusinessDetailActivity;
import com.welsatix.commercial.street.MXBusinessPreferentialDetailActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.commercial.street.SelectAddressFromMapActivity;
import com.welsatix.commercial.street.ShowPathPlanningMapViewActivity;
import com.welsatix.commercial.street.UserLoginActivity;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.DialogTile;
import com.welsatix.custom.view.HintDialog;
import com.welsatix.custom.view.NoScrollListView;
import com.welsatix.custom.view.ShowImgPopuWindow;
import com.welsatix.custom.view.TimeSlideViewpager;
import com.welsatix.jsonclass.CommentInfo;
import com.welsatix.jsonclass.PreferentialInfo;
import com.welsatix.share.ShareToWhat;
import com.welsatix.store.StoreCommentListActivity;
import com.welsatix.store.StoreCommentPostActivity;
import com.welsatix.table.AdImage;
import com.welsatix.table.Album;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

public class MXBusinessDetailFragment extends BaseFragment
{
	/**
	 * Sentinel stored in AdImage.img when a picture URL is missing; the pager's image loader
	 * compares against it and shows a default drawable instead of loading anything.
	 */
	private final String NO_AD_IMAGE = "NO_AD_IMAGE";
	private TimeSlideViewpager horViewpager;
	private TextView detail_photo,detail_aptitude,detail_comment,review_count;
	private LinearLayout linear_detail_photo,linear_detail_aptitude,linear_detail_comment
	,linear_addree,posterror;
	private ImageView img_detail_photo,img_detail_aptitude,img_detail_comment
	,img_telephone,img_service_phone,img_address,show_saleicon,show_saleicon_b;
	private TextView sale,sale_remak,other_sale,open_time,telephone,service_phone
	,address,content,surroundings_score,product_score,service_score;
	private LinearLayout show_other_sale;
	private RatingBar rdo_surroundings_score,rdo_product_score,rdo_service_score;
	private FinalBitmap finalBitmap;
	/**
	 * Placeholder decoded once in initView and handed to FinalBitmap as both the loading image and
	 * the failure image.
	 */
	private Bitmap noimg;
	/**
	 * Header pager data: the logo comes first, then up to five album images; initData rebuilds it
	 * each time it runs.
	 */
	private ArrayList<AdImage> horimgs;
	
	private StoreMerchantMommentList adapter ;
	private ArrayList<CommentInfo> comentList;
	private NoScrollListView detail_comment_list,detail_recommend_list;
	/**
	 * Both share strings stay empty until initData sets them; shareToWhat reads them, so sharing
	 * before initData gives a title and body without the category or discount line.
	 */
	private String shareBusinessType="";	
	private String favorable="";
	/**
	 * Must be called before onCreateView, since almost every method here dereferences dataEntity
	 * without a null check.
	 */
	public void setDetailBusiness(PreferentialInfo dataEntity) {this.dataEntity =dataEntity;}	
	private PreferentialInfo dataEntity=null;
	/**
	 * Shared by reference with dataAdapter, so it is only changed in place with clear and addAll,
	 * never reassigned.
	 */
	private ArrayList<PreferentialInfo> dataList =null;
	private MXBusinessPreferentialAdapter dataAdapter=null;
	private TextView icon_exclamation_sign;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.mxbusiness_detail_activity, null);
		// FinalBitmap must exist before initView, because the pager loader set up there captures
		// it; initView must come before initData, which writes into the widgets and lists it
		// creates.
		finalBitmap = FinalBitmap.create(mActivity);
		initView(view);
		initData();
		return view;
	}
	public void shareToWhat()
	{
		// The title is the category prefix plus the merchant name; the body is the discount line
		// followed by address and phone lines. The handler is passed along so that messages with
		// what equal to 3 can be shown as a toast.
		ShareToWhat.showShare(this.mActivity.getApplicationContext()
				,shareBusinessType+dataEntity.name,favorable+"\n地址："+dataEntity.address+
				"\n电话："+dataEntity.telephone,dataEntity.url,dataEntity.logo,handler);
	}
	private void initData()
	{
		telephone.setText(dataEntity.service_phone);
		service_phone.setText(dataEntity.telephone);
		address.setText(dataEntity.address);
		if(BaseUtils.IsNotEmpty(dataEntity.content))
		{
			// Content is rendered through Html.fromHtml, which would collapse newlines and runs of
			// spaces, so they are turned into tags first; for example "a  b\nc" becomes
			// "a&nbsp;&nbsp;b<br/>c".
			String strconetent=dataEntity.content.replace("\n", "<br/>");
			strconetent=strconetent.replace(" ", "&nbsp;");
			content.setText(Html.fromHtml(strconetent));
		}
		else{content.setText("");}
		// The extra-offer block is shown only when its text is non-empty and is_other_sale equals
		// "1"; in every other case it is hidden and its text cleared.
		if(BaseUtils.IsNotEmpty(dataEntity.other_sale))
		{
			if(dataEntity.is_other_sale.equals("1"))
			{
				show_other_sale.setVisibility(View.VISIBLE);
				other_sale.setText(dataEntity.other_sale);
			}else{show_other_sale.setVisibility(View.GONE);other_sale.setText("");}
			
		}
		else{ 
			show_other_sale.setVisibility(View.GONE);other_sale.setText("");}
		open_time.setText(dataEntity.open_time);
		
		// Each score goes to its RatingBar as a float, and its raw value is also shown as text
		// with a unit suffix appended.
		rdo_surroundings_score.setRating((float)dataEntity.surroundings_score);
		rdo_product_score.setRating((float)dataEntity.product_score);
		rdo_service_score.setRating((float)dataEntity.service_score);

		surroundings_score.setText(dataEntity.surroundings_score+"分");
		product_score.setText(dataEntity.product_score+"分");
		service_score.setText(dataEntity.service_score+"分");
		
		// Type 2 and type 3 show the secondary sale icon, while type 1 and any other value hide
		// it; each branch also picks the category prefix used in the share title.
		if(dataEntity.type==2){show_saleicon_b.setVisibility(View.VISIBLE);shareBusinessType="民心商街返利商家.";}
		else if(dataEntity.type==1){show_saleicon_b.setVisibility(View.GONE);shareBusinessType="民心商街发卡商家.";}
		else if(dataEntity.type==3){show_saleicon_b.setVisibility(View.VISIBLE);shareBusinessType="民心商街发卡返利商家.";}
		else {show_saleicon_b.setVisibility(View.GONE);shareBusinessType="民心商街商家.";}
		
		// Writing "1".equals keeps a null is_bargain on the else branch. The flag chooses between
		// bargain_sale and sale_new for both the visible sale text and the share line.
		if("1".equals(dataEntity.is_bargain))
		{
			show_saleicon.setVisibility(View.VISIBLE);
			favorable="折扣：进店可享受"+dataEntity.bargain_sale+"优惠";
			sale.setText(dataEntity.bargain_sale);}
		else {
			show_saleicon.setVisibility(View.GONE);
			favorable="折扣：进店可享受"+dataEntity.sale_new+"优惠";
			sale.setText(dataEntity.sale_new);}
		// A non-empty remark is appended in parentheses to the share line as well as shown on
		// screen.
		if(BaseUtils.IsNotEmpty(dataEntity.sale_remak))
		{
			favorable=favorable+"("+dataEntity.sale_remak+")";
			sale_remak.setText(dataEntity.sale_remak);
		}
		else
			sale_remak.setText("");

		// The list is cleared before rebuilding so that a second run of initData does not stack
		// duplicate pages.
		if(horimgs.size()>0)
			horimgs.clear();
		
		//初始化头图片数据
		AdImage ad =new AdImage();
		// The logo slot is always added, using the sentinel when there is no logo, so the header
		// always has at least one page.
		if(dataEntity.logo!=null &&!"".equals(dataEntity.logo))
		{
			ad.img=dataEntity.logo;
		}else
		{
			ad.img=NO_AD_IMAGE;
		}
		horimgs.add(ad);
		// At most five album images are used: with eight album entries the header has six pages.
		// An empty album image gets the sentinel written into the album entry itself, not only
		// into the new AdImage.
		int size=dataEntity.album.size();
		if(size>5)
			size=5;
		for(int i=0;i<size;i++)
		{
			Album entity=dataEntity.album.get(i);
			if(TextUtils.isEmpty(entity.img))
			{
				entity.img=NO_AD_IMAGE;
			}
			AdImage img =new AdImage();
			img.img=entity.img;
			horimgs.add(img);
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		ViewGroup.LayoutParams vlp = horViewpager.getLayoutParams();
		// The pager height is 9/16 of the screen width in integer pixels; a 1080-pixel width gives
		// 9720/16 = 607.
		vlp.height = (width * 9)/16;
		horViewpager.setLayoutParams(vlp);
		horViewpager.setData(horimgs);
		// Only the logo page present means there is nothing to swipe, so the dots are hidden.
		if(horimgs.size()==1)
			horViewpager.setDotVisibility(View.GONE);
		else
			horViewpager.setDotVisibility(View.VISIBLE);
		
		// Both requests start after the views are filled in; their callbacks only touch the lists
		// and adapters set up in initView.
		getCommentList();
		getRecommendList();
	}


	private void initView(View v)
	{
		// The lists are created here, before the adapters below are built over them.
		dataList = new ArrayList<PreferentialInfo>();
		horimgs = new ArrayList<AdImage>();
		comentList = new ArrayList<CommentInfo>();
		noimg =BitmapFactory.decodeResource(mActivity.getApplicationContext().getResources(), R.drawable.noimg1);
		horViewpager = (TimeSlideViewpager)v.findViewById(R.id.horViewpager);
		detail_photo = (TextView)v.findViewById(R.id.detail_photo);
		detail_aptitude = (TextView)v.findViewById(R.id.detail_aptitude);
		detail_comment= (TextView)v.findViewById(R.id.detail_comment);
		linear_detail_photo = (LinearLayout)v.findViewById(R.id.linear_detail_photo);
		linear_detail_aptitude = (LinearLayout)v.findViewById(R.id.linear_detail_aptitude);
		linear_detail_comment= (LinearLayout)v.findViewById(R.id.linear_detail_comment);
		img_detail_photo = (ImageView)v.findViewById(R.id.img_detail_photo);
		img_detail_aptitude = (ImageView)v.findViewById(R.id.img_detail_aptitude);
		img_detail_comment= (ImageView)v.findViewById(R.id.img_detail_comment);
		sale= (TextView)v.findViewById(R.id.sale);
		sale_remak= (TextView)v.findViewById(R.id.sale_remak);
		telephone= (TextView)v.findViewById(R.id.telephone);
		service_phone= (TextView)v.findViewById(R.id.service_phone);
		
		address= (TextView)v.findViewById(R.id.address);
		linear_addree= (LinearLayout)v.findViewById(R.id.linear_addree);
		open_time= (TextView)v.findViewById(R.id.open_time);
		img_telephone= (ImageView)v.findViewById(R.id.img_telephone);
		img_service_phone= (ImageView)v.findViewById(R.id.img_service_phone);
		img_address= (ImageView)v.findViewById(R.id.img_address);
		content= (TextView)v.findViewById(R.id.content);
		other_sale= (TextView)v.findViewById(R.id.other_sale);
		show_other_sale= (LinearLayout)v.findViewById(R.id.show_other_sale);
		rdo_surroundings_score= (RatingBar)v.findViewById(R.id.rdo_surroundings_score);
		rdo_product_score= (RatingBar)v.findViewById(R.id.rdo_product_score);
		rdo_service_score=(RatingBar)v.findViewById(R.id.rdo_service_score);
		
		surroundings_score= (TextView)v.findViewById(R.id.surroundings_score);
		product_score= (TextView)v.findViewById(R.id.product_score);
		service_score= (TextView)v.findViewById(R.id.service_score);
		review_count = (TextView)v.findViewById(R.id.review_count);
		detail_comment_list = (NoScrollListView)v.findViewById(R.id.detail_comment_list);
		detail_recommend_list = (NoScrollListView)v.findViewById(R.id.detail_recommend_list);
		posterror = (LinearLayout)v.findViewById(R.id.posterror);
		show_saleicon = (ImageView)v.findViewById(R.id.show_saleicon);
		show_saleicon_b = (ImageView)v.findViewById(R.id.show_saleicon_b);
		
		icon_exclamation_sign =(TextView)v.findViewById(R.id.icon_exclamation_sign);
		// The icon font is loaded from assets so that the text in icon_exclamation_sign draws as a
		// glyph.
		Typeface font = Typeface.createFromAsset(mActivity.getAssets(), "fontawesome-webfont.ttf");
		icon_exclamation_sign.setTypeface(font);
		
		
		// All of these views share one listener, which tells them apart by view id.
		linear_detail_photo.setOnClickListener(listener);
		linear_detail_aptitude.setOnClickListener(listener);
		linear_detail_comment.setOnClickListener(listener);
		img_telephone.setOnClickListener(listener);
		img_service_phone.setOnClickListener(listener);
		img_address.setOnClickListener(listener);
		linear_addree.setOnClickListener(listener);
		review_count.setOnClickListener(listener);
		posterror.setOnClickListener(listener);
		
		adapter = new StoreMerchantMommentList(mActivity,comentList);
		detail_comment_list.setAdapter(adapter);
		
		dataAdapter=new MXBusinessPreferentialAdapter(mActivity,dataList,true);
		detail_recommend_list.setAdapter(dataAdapter);
		// A recommendation opens its detail page only when is_join is positive; otherwise only a
		// toast is shown.
		detail_recommend_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				PreferentialInfo entity =dataList.get(position);
				if(entity.is_join>0)
				{
					// The shop id is handed over through a static field on the target activity
					// rather than the intent, so it must be set before startActivity.
					MXBusinessPreferentialDetailActivity.shop_id=entity.shop_info_id+"";
					Intent intent = new Intent();
					intent.setClass(mActivity, MXBusinessPreferentialDetailActivity.class);
					mActivity.startActivity(intent);
				}
				else
				C.showToast(mActivity,"该商家资料完善中......不影响正常消费！");
			}
		});
		
		// 设置头图片的加载方式
		horViewpager.setImageResouce(new TimeSlideViewpager.SetResouce() 
		{
			// Empty or sentinel images get the bundled default; anything else loads at screen
			// width by 9/16 height, with noimg as both placeholder and error image.
			@Override
			public void setImageResouce(ImageView imageView,AdImage pagerData) 
			{
				// 设置图片
				if (!pagerData.img.equals(NO_AD_IMAGE) && BaseUtils.IsNotEmpty(pagerData.img)) 
				{
					// 按屏幕宽度显示图片并缓存
					finalBitmap.display(imageView, pagerData.img, C.SCR_W,
							(C.SCR_W * 9) / 16, noimg, noimg);
				}
				else 
				{
					imageView.setImageResource(R.drawable.default_ad_2);
				}
			}
		});
	}
	// 点击事件
	View.OnClickListener listener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			// Opens the full comment list, passing the shop id and name as extras.
			case R.id.review_count:
				Intent it = new Intent(mActivity,
						StoreCommentListActivity.class);
				it.putExtra("shopid", dataEntity.id);
				it.putExtra("name",dataEntity.name); 
				startActivity(it);
				mActivity.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.linear_detail_photo:

				// Only entries with a non-empty image are shown; titles are added in the same step
				// so that index i of both lists refers to the same picture.
				if (dataEntity.album!= null && dataEntity.album.size() > 0) 
				{
		
					ArrayList<String> uploadImages =new ArrayList<String>();	
					ArrayList<String> titles =new ArrayList<String>();	
					for(Album entity:dataEntity.album)
					{
						if(BaseUtils.IsNotEmpty(entity.img))
						{
							uploadImages.add(entity.img);
							titles.add(entity.title);
						}
					}
					ShowImgPopuWindow p = new ShowImgPopuWindow(mActivity,
							uploadImages, titles);
					p.showAtLocation(v, Gravity.CENTER, 200, 200);
				} else
				{
					C.showToast(mActivity, "该商家暂未上传图片.", 0);
				}
				break;
			case R.id.linear_detail_aptitude:

				// Same popup as the photo case, but built from the certificate list.
				if (dataEntity.certificate	!= null && dataEntity.certificate.size() > 0) 
				{
					ArrayList<String> uploadImages =new ArrayList<String>();
					ArrayList<String> titles =new ArrayList<String>();	
					for(Album entity:dataEntity.certificate)
					{
						if(BaseUtils.IsNotEmpty(entity.img))
						{
							uploadImages.add(entity.img);
							titles.add(entity.title);
						}
					}
					ShowImgPopuWindow p = new ShowImgPopuWindow(mActivity,
							uploadImages, titles);
					p.showAtLocation(v, Gravity.CENTER, 200, 200);
				}
				else {
					C.showToast(mActivity, "该商家暂未上传资质图片.", 0);
				}
				break;
			case R.id.linear_detail_comment:
				// Posting a comment needs a logged-in user. The post screen is opened with request
				// code 0, but onActivityResult reacts only to result code 32.
				if(!applicationMinXin.isLogin()) 
				{
					C.showToast(mActivity, "请先登录账号!",0);
					goActivity(UserLoginActivity.class);
				}
				else
				{
				    Intent intent = new Intent(mActivity,StoreCommentPostActivity.class);
				    intent.putExtra("shopid", dataEntity.id);
				    intent.putExtra("name",dataEntity.name); 
				    startActivityForResult(intent, 0);
					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;

			// Each call icon dials the same field that initData put into the matching text view,
			// so telephone dials service_phone and the reverse.
			case R.id.img_telephone:
				BaseUtils.callTelephone(dataEntity.service_phone, mActivity);
				break;
			case R.id.img_service_phone:
				BaseUtils.callTelephone(dataEntity.telephone, mActivity);
				break;
			case R.id.linear_addree:
			case R.id.img_address:
				// Both coordinates must be non-empty strings. The destination is passed through a
				// static setter before the map screen starts.
				if(BaseUtils.IsNotEmpty(dataEntity.lat)&&BaseUtils.IsNotEmpty(dataEntity.lng))
				{
					double lat =Double.parseDouble(dataEntity.lat);
					double lng =Double.parseDouble(dataEntity.lng);
					LatLng latLng=new LatLng(lat,lng);
					ShowPathPlanningMapViewActivity.setEndPoint(latLng,dataEntity.name,dataEntity.address);
					goActivity(ShowPathPlanningMapViewActivity.class);
				}
				else {C.showToast(mActivity, "商家未提供准确位置!");}
				
				break;	
			case R.id.posterror:
				// Error-report menu built from R.array.errorType; the tapped position is
				// zero-based, so flag = position + 1 gives the values 1 to 5 handled below.
				DialogTile dt= new DialogTile(mActivity,"商家信息报错");
				dt.setStringArray(R.array.errorType);
				dt.creatDialog().show();
				dt.setMyOnItemClickListener(new DialogTile.MyOnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id)
					{
						// Flag 2 picks a location on a map and is finished in onActivityResult;
						// flags 1 and 3 open the edit screen; flags 4 and 5 ask for confirmation
						// and then send the report directly.
						int flag = position+1;
						switch (flag) {
						case 2:
							
							Intent map = new Intent(mActivity,
									SelectAddressFromMapActivity.class);
							// onActivityResult tests resultCode rather than requestCode, so the
							// picker has to finish with result code 32 for the report to be sent.
							startActivityForResult(map, 32);
							mActivity.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 1:
						case 3:
							Intent it = new Intent(mActivity, AlterBusinessDetailActivity.class);
							it.putExtra("flagKey", flag);
							it.putExtra("id", dataEntity.seller_id);
						    startActivity(it);
							break;
						case 4:
							new HintDialog(mActivity).
							setText("商家错误", "确定商家重复?").
							setBtnText("取消", "确定")
							.setOnOffClickListener(new HintDialog.OnOffClickListener() {
								@Override
								public void onOffClick(View v) {}
							})
							.setOnOKClickListener(new HintDialog.OnOKClickListener() {
								@Override
								public void onOkClick(View v) {
									// A duplicate-merchant report carries flag 4 and no extra
									// text.
									alterError(4, "");
								}
							}).createDialog().show();
							break;
						case 5:
							new HintDialog(mActivity).
							setText("商家错误", "确定商家关闭?").
							setBtnText("取消", "确定")
							.setOnOffClickListener(new HintDialog.OnOffClickListener() {
								@Override
								public void onOffClick(View v) {}
							})
							.setOnOKClickListener(new HintDialog.OnOKClickListener() {
								@Override
								public void onOkClick(View v) {
									// A closed-merchant report carries flag 5 and no extra text.
									alterError(5, "");
								}
							}).createDialog().show();
							break;
						}
				
					}
	             });
				break;
			
			}
		}
	};
	//评论信息列表
	public void getCommentList()
	{
		// Skipped when the merchant id is null or empty, which leaves the comment list and review
		// count unchanged.
		if(dataEntity.id!=null&&!"".equals(dataEntity.id))
		{
			
			// The request passes the fixed arguments "0" and "3"; the result replaces comentList.
			ConnectManager.getInstance().getBusinessSendCommentList(dataEntity.id, "0", "3",
					new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							// 解析json数据
							if (BaseUtils.IsNotEmpty(t)
									&& JSONParser.getStringFromJsonString(
											"status", t).equals("1")) {
								// The old comments are cleared only when status is "1", so a
								// failed parse keeps the previous list, yet the adapter is
								// notified on every success callback.
								if (comentList.size() > 0)
									comentList.clear();
								String data = JSONParser
										.getStringFromJsonString("data", t);
								String comment_list = JSONParser
										.getStringFromJsonString(
												"comment_list", data);
								// The review count text is taken from comment_count, not from the
								// size of the parsed list.
								review_count.setText("共"+ JSONParser
										.getStringFromJsonString(
												"comment_count", data)+"条评论");
								ArrayList<CommentInfo> preferential_list = (ArrayList<CommentInfo>) JSONParser
										.JSON2Array(comment_list,
												CommentInfo.class);
								if (preferential_list != null
										&& preferential_list.size() > 0) {
									comentList.addAll(preferential_list);
								}
							}
							adapter.notifyDataSetChanged();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}
					}
			);
	 
		}
	}
	private void getRecommendList()
	{
		// Recommendations are fetched only when seller_id is non-empty.
		if (!TextUtils.isEmpty(dataEntity.seller_id)) 
		{
			ConnectManager.getInstance();
			ConnectManager.getRecommend(dataEntity.seller_id,
					new HttpAfinalUtil.HttpGetCallback()
			{
				@Override
				public void onSuccess(String dataMsg)
				{
					
					// Recommendations are read from seller_list and replace dataList in place.
					String preferential_list_str = JSONParser.getStringFromJsonString("seller_list", dataMsg);
					ArrayList<PreferentialInfo> preferential_list_recommend = (ArrayList<PreferentialInfo>) JSONParser.JSON2Array(preferential_list_str, PreferentialInfo.class);
					if (dataList.size() > 0)
						dataList.clear();
					dataList.addAll(preferential_list_recommend);
					dataAdapter.notifyDataSetChanged();
				
				}
				@Override
				public void onStart() {}
				
				@Override
				public void onLoading(long count, long current) {}
				@Override
				public void onFailure(String failMsg)
				{
					// On failure the list is emptied, so recommendations from an earlier load are
					// not left on screen.
					if (dataList.size() > 0)
						dataList.clear();
					dataAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked point is sent only when the returned address is non-empty. Missing coordinate
		// extras default to 0, and the report text is "longitude|latitude", for example 116.4 and
		// 39.9 give "116.4|39.9".
		if (resultCode == 32) {
			if (data != null) {
				String staAddr = data.getStringExtra("adrrKey");
				double latitude = data.getDoubleExtra("pointLatKey", 0);
				double longitude = data.getDoubleExtra("pointLongKey", 0);
				if (!TextUtils.isEmpty(staAddr)) {
					alterError(2,longitude+"|"+latitude );
				}
			}
		}
	}
	private void alterError(int flag,String err)
	{
		// A logged-out user sends "#" alone, while a logged-in user sends "username#uid"; both
		// pass through C.getDesStr with C.DES_KEY.
		String verify_code ="";
		if(!applicationMinXin.isLogin()) {
			verify_code = C.getDesStr("#",C.DES_KEY);
		}else {
			verify_code = C.getDesStr(applicationMinXin.userInfo.username+ "#" + applicationMinXin.userInfo.uid ,C.DES_KEY);
		}
		// The report always targets seller_id. Success shows a fixed toast, and failure shows the
		// message from the callback.
		ConnectManager.alterBusinessError(verify_code, dataEntity.seller_id, flag, err, 
	    		new HttpAfinalUtil.HttpPostCallback()
				{
					@Override
					public void onSuccess(String dataMsg) {
						C.showToast(mActivity, "提交成功", 0);
					}
					@Override
					public void onStart() {}
					@Override
					public void onLoading(long count, long current) {}
					@Override
					public void onFailure(String failMsg) {
						C.showToast(mActivity, failMsg,0);
					}
				});
	}
	@Override
	public void onDestroy() {
		// Pager data is released and the recommendation list emptied before the superclass
		// teardown.
		horViewpager.releaseData();dataList.clear();
		super.onDestroy();
	}
	/**
	 * Only messages with what equal to 3 are acted on; their obj is turned into a string and shown
	 * as a toast, so a null obj shows as "null".
	 */
	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case 3:
				C.showToast(getActivity(),msg.obj+"",1);
				break;
			default:
				break;
			}
		}
	};
}
