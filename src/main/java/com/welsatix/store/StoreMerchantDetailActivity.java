/*
 * Shows the detail screen for one physical store merchant. onCreate reads the shop id and shop uid
 * from the launching Intent and binds the views. It then sends three independent requests:
 * merchant detail and up to three comments, both keyed by shop id, and a commodity list keyed by
 * shop uid. Each callback refills a list that was handed to an adapter or to the slide pager in
 * initView, then refreshes it. One shared click listener routes taps to image popups, login-gated
 * comment posting, the full product list, a phone call, map routing and the comment list. A
 * RESULT_OK return from the comment-posting screen fetches the comments again.
 */
package com.welsatix.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.welsatix.adapter.StoreCommodityGridViewAdapter;
import com.welsatix.adapter.StoreMerchantMommentList;
import com.welsatix.commercial.street.BaseActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.commercial.street.ShowPathPlanningMapViewActivity;
import com.welsatix.commercial.street.UserLoginActivity;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.NoScrollGridView;
import com.welsatix.custom.view.NoScrollListView;
import com.welsatix.custom.view.ShowImgPopuWindow;
import com.welsatix.custom.view.TimeSlideViewpager;
import com.welsatix.jsonclass.CommentInfo;
import com.welsatix.jsonclass.CommodityList;
import com.welsatix.jsonclass.MerchantDetail;
import com.welsatix.table.AdImage;
import com.welsatix.table.Album;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Description:实体店商家详情页
 */
public class StoreMerchantDetailActivity extends BaseActivity {

    public static final String SHOPIDKEY = "shopid";
    public static final String SHOPUIDKEY = "shopuid";
    /**
     * Marker value stored in AdImage.img that tells the pager binder to show the bundled default
     * picture instead of loading a URL.
     */
    private final String NO_AD_IMAGE = "NO_AD_IMAGE";
    private String shop_id;
    private String shop_uid;
    /**
     * Pixel width of one grid column, derived from 109 dp; getCommodityList multiplies it by the
     * item count so every commodity sits in a single row.
     */
    private int width; //调整商品GridView宽度
    // ////////////////////////////////////////////////////所有View
    private TimeSlideViewpager horViewpager; // 广告轮播
    private TextView detail_photo; // 商家图片
    private TextView detail_aptitude; // 商家资质
    private TextView detail_comment; // 商家评论

    private NoScrollGridView detail_commodity;
    private TextView title,sale,telephone,address,content;
    private ImageView img_telephone,img_address; // 电话和地址的图标

    private RatingBar rdo_surroundings_score,rdo_product_score, rdo_service_score; //周边综合体验，产品品质和服务态度

    private TextView surroundings_score, product_score,service_score,review_count; // 分值；评论个数

    private NoScrollListView detail_comment_list;
    // ///////////////////////////////////////////////////数据绑定有关的变量
    private ArrayList<AdImage> horimgs;
    /**
     * Stays null until the detail request succeeds and parses, so every click branch that reads it
     * checks for null first.
     */
    private MerchantDetail detail;
    private ArrayList<CommodityList> commodityInfo;
    private ArrayList<CommentInfo> comentList;// 常用商家评论

    private StoreCommodityGridViewAdapter commodityAdapter;
    private StoreMerchantMommentList adapter;
    private FinalBitmap finalBitmap;//从网络上加载图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.store_merchant_detail);

        // The lists are created before initView because the adapters keep these exact instances;
        // callbacks later change them in place and notify, so assigning new lists would leave the
        // adapters showing stale data.
        commodityInfo = new ArrayList<CommodityList>();
        comentList = new ArrayList<CommentInfo>();

        horimgs = new ArrayList<AdImage>();

        // Must exist before the pager binder runs, since the binder loads logo URLs through it.
        finalBitmap = FinalBitmap.create(this.mActivity);
        // initView fills shop_id and shop_uid from the Intent, so it has to run before the three
        // requests, which skip themselves when their id is empty.
        initView();
        // The three requests run independently and may finish in any order; none of them reads
        // data set by another.
        getMerchantDetailData();
        getCommodityList();
        getCommentList();
    }

    private void initView() {
        Intent it = getIntent();
        // Without extras both ids stay null and no request is sent, leaving the screen with its
        // layout defaults.
        if (it!=null) {
            shop_id = it.getStringExtra(StoreMerchantDetailActivity.SHOPIDKEY);
            shop_uid = it.getStringExtra(StoreMerchantDetailActivity.SHOPUIDKEY);
        }

        // Computed once so each commodity column has the same fixed width regardless of how many
        // items arrive.
        width = BaseUtils.dipToPx(this.mActivity,109);

        Button user_message_back = (Button) findViewById(R.id.user_message_back);
        title = (TextView) findViewById(R.id.title);

        horViewpager = (TimeSlideViewpager) findViewById(R.id.horViewpager);

        detail_photo = (TextView) findViewById(R.id.detail_photo);
        detail_aptitude = (TextView) findViewById(R.id.detail_aptitude);
        detail_comment = (TextView) findViewById(R.id.detail_comment);

        TextView all_commodity = (TextView) findViewById(R.id.all_commodity);

        detail_commodity = (NoScrollGridView) findViewById(R.id.detail_commodity);

        sale = (TextView) findViewById(R.id.sale);
        telephone = (TextView) findViewById(R.id.telephone);
        address = (TextView) findViewById(R.id.address);
        img_telephone = (ImageView) findViewById(R.id.img_telephone);
        img_address = (ImageView) findViewById(R.id.img_address);
        content = (TextView) findViewById(R.id.content);

        rdo_surroundings_score = (RatingBar) findViewById(R.id.rdo_surroundings_score);
        rdo_product_score = (RatingBar) findViewById(R.id.rdo_product_score);
        rdo_service_score = (RatingBar) findViewById(R.id.rdo_service_score);

        surroundings_score = (TextView) findViewById(R.id.surroundings_score);
        product_score = (TextView) findViewById(R.id.product_score);
        service_score = (TextView) findViewById(R.id.service_score);

        review_count = (TextView) findViewById(R.id.review_count);

        detail_comment_list = (NoScrollListView) findViewById(R.id.detail_comment_list);

        user_message_back.setOnClickListener(listener);
        detail_photo.setOnClickListener(listener);
        detail_aptitude.setOnClickListener(listener);
        detail_comment.setOnClickListener(listener);
        all_commodity.setOnClickListener(listener);
        img_telephone.setOnClickListener(listener);
        img_address.setOnClickListener(listener);
        review_count.setOnClickListener(listener);

        // ///////////////////////商品列表适配器////////////////////
        commodityAdapter = new StoreCommodityGridViewAdapter(mActivity, commodityInfo);
        detail_commodity.setAdapter(commodityAdapter);
        detail_commodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item comes from the adapter backing the grid; its id is passed as a
                // string under the "goodsid" key.
                CommodityList info = (CommodityList) parent.getItemAtPosition(position);
                goActivity(StoreCommodityDetailActivity.class,"goodsid",info.id+"");
            }
        });

        // /////////////////商家评论列表/////////////////////////////////////////////

        adapter = new StoreMerchantMommentList(mActivity, comentList);
        detail_comment_list.setAdapter(adapter);

        //////////////////////////////水平图片轮播////////////////////////////////////////////
        horViewpager.setImageResouce(new TimeSlideViewpager.SetResouce() {

            @Override
            public void setImageResouce(ImageView imageView, AdImage pagerData) {
                // A page shows a network image only when img is neither the marker nor empty;
                // either case falls back to the default drawable.
                if (!pagerData.img.equals(NO_AD_IMAGE) && BaseUtils.IsNotEmpty(pagerData.img)) {
                    //显示网络的图片
                    finalBitmap.display(imageView, pagerData.img);
                }
                else {
                    imageView.setImageResource(R.drawable.default_ad_2);
                }
            }
        });

    }

    private void getMerchantDetailData() {
        // With no shop id the pager never receives data, not even the default page.
        if (shop_id!=null&&!"".equals(shop_id)) {

            ConnectManager.getMerchantDetail(shop_id, new HttpAfinalUtil.HttpGetCallback() {

                @Override
                public void onSuccess(String dataMsg) {
                    // If parsing yields null the texts and ratings keep their layout defaults, but
                    // the pager below is still filled.
                    detail = (MerchantDetail) JSONParser.JSON2Object(dataMsg, MerchantDetail.class);
                    if (detail!=null) {

                        title.setText(detail.name);
                        sale.setText(detail.sale);
                        telephone.setText(detail.telephone);
                        address.setText(detail.address);
                        content.setText(detail.content);

                        // Each score drives both its star bar and its text label, which gets "分"
                        // appended, so the two always show the same value.
                        rdo_surroundings_score.setRating(detail.surroundings_score);
                        rdo_product_score.setRating(detail.product_score);
                        rdo_service_score.setRating(detail.service_score);

                        surroundings_score.setText(detail.surroundings_score + "分");
                        product_score.setText(detail.product_score + "分");
                        service_score.setText(detail.service_score + "分");

                    }
                    // ////////////////////////水平广告有关///////////////////
                    if (horimgs.size() > 0)
                        horimgs.clear();

                    // The pager always receives one page: the merchant logo if present, otherwise
                    // the marker that selects the default image.
                    AdImage ad = new AdImage();
                    if (detail != null && detail.logo != null && !"".equals(detail.logo)) {
                        ad.img = detail.logo;
                    }
                    else {
                        ad.img = NO_AD_IMAGE;
                    }
                    horimgs.add(ad);

                    horViewpager.setData(horimgs);

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long count, long current) {

                }

                @Override
                public void onFailure(String failMsg) {

                    // A failed detail request still gives the pager one default page so the banner
                    // area is not blank.
                    if (horimgs.size() > 0)
                        horimgs.clear();

                    AdImage ad = new AdImage();

                    ad.img = NO_AD_IMAGE;

                    horimgs.add(ad);

                    horViewpager.setData(horimgs);
                }
            });
        }

    }

    private void getCommodityList() {
        if (shop_uid!=null&&!"".equals(shop_uid)) {
            // Requests page 1 of this shop's goods, filtered by shop uid, with the other literal
            // arguments shown.
            ConnectManager.getStoreCommodityList(1, "5", null, shop_uid, null, String.valueOf(0), new HttpAfinalUtil.HttpGetCallback() {

                @Override
                public void onSuccess(String dataMsg) {
                    // The goods array is nested under "goods_list" in the response and parsed
                    // separately.
                    String goods_list = JSONParser.getStringFromJsonString("goods_list", dataMsg);

                    ArrayList<CommodityList> commodity = (ArrayList<CommodityList>) JSONParser.JSON2Array(goods_list,
                            CommodityList.class);

                    // An empty result keeps any previously shown goods and the previous grid
                    // width.
                    if (commodity.size() > 0) {

                        if (commodityInfo.size() > 0) {
                            commodityInfo.clear();
                        }
                        commodityInfo.addAll(commodity);
                        ViewGroup.LayoutParams params = detail_commodity.getLayoutParams();
                        // Width and column count both follow the item count; for 3 items the grid
                        // becomes 3 × width pixels wide with 3 columns, i.e. one row.
                        params.width = width * commodityInfo.size();
                        detail_commodity.setLayoutParams(params);
                        detail_commodity.setNumColumns(commodityInfo.size());
                        commodityAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long count, long current) {

                }

                @Override
                public void onFailure(String failMsg) {
                    // Only the commodity request reports failure to the user; the other two fail
                    // silently.
                    C.showToast(mActivity, failMsg, 0);
                }
            });

        }

    }

    private void getCommentList() {
        if (shop_id!=null&&!"".equals(shop_id)) {
            // Fetches the first comments for the shop using the literal "0" and "3" arguments; it
            // is also called again from onActivityResult.
            ConnectManager.getInstance().getBusinessSendCommentList(shop_id, "0", "3", new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // Only a non-empty response whose "status" is "1" replaces the comments; any
                    // other response leaves the old list in place.
                    if (BaseUtils.IsNotEmpty(t) && JSONParser.getStringFromJsonString("status", t).equals("1")) {
                        // Clearing before adding makes a refresh replace the comments instead of
                        // appending duplicates.
                        if (comentList.size() > 0) {
                            comentList.clear();
                        }
                        String data = JSONParser.getStringFromJsonString("data", t);
                        String comment_list = JSONParser.getStringFromJsonString("comment_list", data);

                        // The total comes from "comment_count" in the data object; a count of 12
                        // shows "共12条评论".
                        review_count.setText("共"+JSONParser.getStringFromJsonString("comment_count", data)+"条评论");

                        ArrayList<CommentInfo> preferential_list = (ArrayList<CommentInfo>) JSONParser.JSON2Array(
                                comment_list, CommentInfo.class);

                        if (preferential_list != null && preferential_list.size() > 0) {
                            comentList.addAll(preferential_list);

                        }

                    }
                    // Runs even when the response was rejected, so the adapter always redraws
                    // after a reply.
                    adapter.notifyDataSetChanged();

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);

                }

            });
        }

    }

    // 所有事件监听器
    View.OnClickListener listener = new View.OnClickListener() {

        public void onClick(View v) {

            // Dispatches on the id of the tapped view; ids not listed here do nothing.
            switch (v.getId()) {
                case R.id.user_message_back:
                    mActivity.finish();
                    break;
                case R.id.detail_photo:
                    // Photos open only after the detail has loaded with a non-empty album. Entries
                    // with an empty img are skipped, and images and titles are added together so
                    // index i of both lists describes the same picture.
                    if (detail!=null&&detail.album!=null&&detail.album.size()>0) {
                        ArrayList<String> uploadImages = new ArrayList<String>();
                        ArrayList<String> titles = new ArrayList<String>();

                        for (Album entity : detail.album) {
                            if (BaseUtils.IsNotEmpty(entity.img)) {
                                uploadImages.add(entity.img);
                                titles.add(entity.title);
                            }
                        }
                        ShowImgPopuWindow p = new ShowImgPopuWindow(mActivity, uploadImages, titles);
                        // The popup is placed at gravity CENTER with a 200, 200 pixel offset,
                        // anchored to the tapped view's window.
                        p.showAtLocation(v, Gravity.CENTER, 200, 200);
                    }
                    else
                        C.showToast(mActivity, "该商家暂未上传图片.", 0);
                    break;
                case R.id.detail_aptitude: // 资质图片
                    // Same flow as the photo branch, but built from the certificate list.
                    if (detail!=null&&detail.certificate!=null&&detail.certificate.size()>0) {

                        ArrayList<String> uploadImages = new ArrayList<String>();
                        ArrayList<String> titles = new ArrayList<String>();

                        for (Album entity : detail.certificate) {
                            if (BaseUtils.IsNotEmpty(entity.img)) {
                                uploadImages.add(entity.img);
                                titles.add(entity.title);
                            }
                        }

                        ShowImgPopuWindow p = new ShowImgPopuWindow(mActivity, uploadImages, titles);
                        p.showAtLocation(v, Gravity.CENTER, 200, 200);

                    }
                    else
                        C.showToast(mActivity, "该商家暂未上传资质图片.", 0);

                    break;
                case R.id.detail_comment: // 评论按钮
                    // Users who are not logged in are sent to login, and the comment screen is not
                    // opened.
                    if (!applicationMinXin.isLogin()) {
                        C.showToast(mActivity, "请先登录账号!", 0);
                        goActivity(UserLoginActivity.class);
                        return;
                    }
                    Intent intent = new Intent(mActivity, StoreCommentPostActivity.class);
                    intent.putExtra(StoreMerchantDetailActivity.SHOPIDKEY,shop_id);
                    // The name is null if the detail has not loaded yet.
                    intent.putExtra("name",detail!=null?detail.name:null);
                    // Started for a result so that a successful post can trigger a comment refresh
                    // in onActivityResult; request code 0 is not checked there.
                    startActivityForResult(intent, 0);
                    // Applies the slide-in animation right after starting the screen.
                    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.all_commodity: // 所有商品入口
                    // The full product list is keyed by shop uid, like the commodity request, not
                    // by shop id.
                    goActivity(StoreCommodityListActivity.class, "selleruid", shop_uid);
                    break;
                case R.id.img_telephone:// 打电话
                    // Calling is skipped silently until the detail has loaded.
                    if (detail!=null)
                        BaseUtils.callTelephone(detail.telephone, mActivity);
                    break;
                case R.id.img_address: // 查看地址
                    // Both coordinates must be non-empty numeric strings; parseDouble throws
                    // NumberFormatException on any other text.
                    if (detail!=null && BaseUtils.IsNotEmpty(detail.lat) && BaseUtils.IsNotEmpty(detail.lng)) {
                        double lat = Double.parseDouble(detail.lat);
                        double lng = Double.parseDouble(detail.lng);
                        LatLng latLng = new LatLng(lat, lng);
                        // The destination is handed over through a static setter before the map
                        // screen starts, so it must be set before goActivity.
                        ShowPathPlanningMapViewActivity.setEndPoint(latLng, detail.name,detail.address);

                        goActivity(ShowPathPlanningMapViewActivity.class);
                    }
                    else {
                        C.showToast(mActivity, "商家未提供准确位置!");
                    }
                    break;
                case R.id.review_count:
                    // Opens the full comment list for this shop with a plain startActivity, so
                    // returning from it does not refresh anything here.
                    Intent it = new Intent(mActivity,StoreCommentListActivity.class);
                    it.putExtra(StoreMerchantDetailActivity.SHOPIDKEY, shop_id);
                    it.putExtra("name",detail!=null?detail.name:null);
                    startActivity(it);
                    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
            }

        };
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent itent) {
        super.onActivityResult(requestCode, resultCode, itent);
        // -1 is Activity.RESULT_OK; only that result reloads the comments, and the request code is
        // ignored.
        switch (resultCode) {
            case -1:
                // 每当需要刷新的时候 重新刷新一下
                getCommentList();
                break;

            default:
                break;
        }

    }

}
