/*
 * Shows one merchant's details from a PreferentialInfo that must be passed to setDetailBusiness
 * before the view is created, because onCreateView reads it at once. onCreateView finds the
 * widgets and attaches listeners, then fills them from the entity. Filling picks a type badge and
 * share prefix, builds the discount line, and pads the album and certificate lists with blank
 * Album items before attaching grid adapters. One shared click listener opens route planning, the
 * dialer, the comment list or an external video viewer, depending on the tapped row. shareToWhat
 * reuses the prefix and discount text built during filling, so it only has that text after the
 * view has been filled.
 */
package com.welsatix.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.welsatix.adapter.MXAlbumAdapter;
import com.welsatix.adapter.MXCertificateAlbumAdapter;
import com.welsatix.commercial.street.MXBusinessPreferentialDetailActivity;
import com.welsatix.commercial.street.MXSendCommentListActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.commercial.street.ShowPathPlanningMapViewActivity;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.NoScrollGridView;
import com.welsatix.jsonclass.PreferentialInfo;
import com.welsatix.share.ShareToWhat;
import com.welsatix.table.Album;
import com.solnotor.android.utils.BaseUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("HandlerLeak")
public class FragmentBusinessDetail extends BaseFragment {

    /**
     * Set by setDetailBusiness and read by every fill and click path; it is null until that call,
     * so filling the view before it would throw NullPointerException.
     */
    private PreferentialInfo dataEntity = null;
    private LinearLayout addressLayout = null;
    private LinearLayout telLayout = null;
    private LinearLayout businessVideoLayout = null;
    private TextView business_detal_name_textview = null;
    private ImageView business_detail_icon = null;
    private ImageView business_logo_consume_icon = null;
    private TextView introduceView = null;
    private TextView telView = null;
    private TextView addressView = null;
    private RatingBar business_detail_comment_total_rating = null;
    private TextView business_detail_comment_total = null;
    private TextView business_detail_comment_number = null;
    private RelativeLayout business_detail_comment_Layout = null;
    private LinearLayout business_detail_album_Layout = null;
    private LinearLayout business_detail_certificate_Layout = null;

    private TextView business_detail_favorable = null;
    private LinearLayout business_detail_favorableLayout = null;

    /**
     * Both strings are built in initWidgetData and read later by shareToWhat; they stay empty
     * until the view has been filled.
     */
    private String shareBusinessType = "";
    private String favorable = "";

    // 商家定义的其他专享，和营业时间
    private TextView sale_remak;
    private TextView open_time;
    private TextView other_sale;

    /**
     * Keeps the reference rather than a copy, so the padding in initWidgetData adds blank items to
     * this same entity's album and certificate lists.
     */
    public void setDetailBusiness(PreferentialInfo dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_business_detail_layout,
                null);

        // Order matters: initWidget must run first because initWidgetData writes into the widget
        // fields it assigns.
        initWidget(view);

        initWidgetData(view);

        return view;

    }

    // 控件列表的初始化
    private void initWidget(View view) {

        // 商家详情
        business_detail_icon = (ImageView) view
                .findViewById(R.id.business_detail_icon);

        // 发卡商家 返利商家 等显示图标
        business_logo_consume_icon = (ImageView) view
                .findViewById(R.id.business_logo_consume_icon);

        business_detal_name_textview = (TextView) view
                .findViewById(R.id.business_detail_name_textview);
        business_detail_comment_total_rating = (RatingBar) view
                .findViewById(R.id.business_detail_comment_total_rating);
        business_detail_comment_total = (TextView) view
                .findViewById(R.id.business_detail_comment_total);
        business_detail_comment_number = (TextView) view
                .findViewById(R.id.business_detail_comment_number);
        business_detail_comment_Layout = (RelativeLayout) view
                .findViewById(R.id.business_detail_comment_Layout);

        businessVideoLayout = (LinearLayout) view
                .findViewById(R.id.businessVideoLayout);

        business_detail_favorableLayout = (LinearLayout) view
                .findViewById(R.id.business_detail_favorableLayout);

        business_detail_album_Layout =
                (LinearLayout) view.findViewById(R.id.business_detail_album_Layout);
        business_detail_certificate_Layout =
                (LinearLayout) view.findViewById(R.id.business_detail_certificate_Layout);

        introduceView = (TextView) view.findViewById(R.id.introduceView);

        business_detail_favorable = (TextView) view
                .findViewById(R.id.business_detail_favorable);

        telView = (TextView) view.findViewById(R.id.telView);

        addressView = (TextView) view.findViewById(R.id.addressView);

        addressLayout = (LinearLayout) view.findViewById(R.id.addressLayout);

        telLayout = (LinearLayout) view.findViewById(R.id.telLayout);

        sale_remak = (TextView) view.findViewById(R.id.sale_remak);

        open_time = (TextView) view.findViewById(R.id.open_time);

        other_sale = (TextView) view.findViewById(R.id.other_sale);

        // Every row shares one listener that dispatches on view id; the album layout has no
        // matching case, so taps there fall through the switch and do nothing.
        addressLayout.setOnClickListener(onClickListener);
        telLayout.setOnClickListener(onClickListener);
        business_detail_comment_Layout.setOnClickListener(onClickListener);
        businessVideoLayout.setOnClickListener(onClickListener);
        business_detail_album_Layout.setOnClickListener(onClickListener);
        // The rating bar shows a score only; the listener consumes every touch so the user cannot
        // drag the stars.
        business_detail_comment_total_rating.setOnTouchListener(noTouchListener);

    }

    // 对控件赋值
    private void initWidgetData(View view) {

        FinalBitmap.create(mActivity).display(business_detail_icon, dataEntity.logo);
        // Content is parsed as HTML so markup in the merchant description is rendered styled
        // instead of shown as raw tags.
        if (BaseUtils.IsNotEmpty(dataEntity.content)) {
            introduceView.setText(Html.fromHtml(dataEntity.content));
        } else {
            introduceView.setText("");
        }
        if (BaseUtils.IsNotEmpty(dataEntity.name)) {
            business_detal_name_textview.setText(dataEntity.name + "");
        } else {
            business_detal_name_textview.setText("");
        }
        if (BaseUtils.IsNotEmpty(dataEntity.telephone)) {
            telView.setText("营业电话：" + dataEntity.telephone);
        } else {
            telView.setText("营业电话：");
        }

        // As with phone and address, the label prefix is always shown and only the value is left
        // out when the field is empty.
        if (BaseUtils.IsNotEmpty(dataEntity.open_time)) {
            open_time.setText("营业时间：" + dataEntity.open_time);
        } else {
            open_time.setText("营业时间：");
        }
        // Type chooses badge and share prefix: 2 gives consume_icon_1 and the rebate-merchant
        // prefix, 1 gives consume_icon_2 and the card-issuing prefix, 3 gives consume_icon_3 and
        // the combined prefix; any other value such as 0 sets icon_1 but INVISIBLE, so the badge's
        // space is kept in the layout.
        if (dataEntity.type == 2) {
            business_logo_consume_icon
                    .setImageResource(R.drawable.consume_icon_1);
            business_logo_consume_icon.setVisibility(View.VISIBLE);
            shareBusinessType = "民心商街返利商家.";

        } else if (dataEntity.type == 1) {
            business_logo_consume_icon
                    .setImageResource(R.drawable.consume_icon_2);
            business_logo_consume_icon.setVisibility(View.VISIBLE);
            shareBusinessType = "民心商街发卡商家.";

        } else if (dataEntity.type == 3) {
            business_logo_consume_icon
                    .setImageResource(R.drawable.consume_icon_3);
            business_logo_consume_icon.setVisibility(View.VISIBLE);
            shareBusinessType = "民心商街发卡返利商家.";
        } else {
            business_logo_consume_icon
                    .setImageResource(R.drawable.consume_icon_1);
            business_logo_consume_icon.setVisibility(View.INVISIBLE);
            shareBusinessType = "民心商街商家.";
        }

        if (BaseUtils.IsNotEmpty(dataEntity.address)) {
            addressView.setText("地址：" + dataEntity.address);
        } else {
            addressView.setText("地址：");
        }

        // Unlike the neighbouring fields, this text gets no label prefix and no emptiness check.
        other_sale.setText(dataEntity.other_sale);
        business_detail_comment_total_rating
                .setRating(dataEntity.seller_avg_score);
        // The same score drives both the stars and the number, e.g. a score of 4.5 fills four and
        // a half stars and shows "4.5".
        business_detail_comment_total.setText(dataEntity.seller_avg_score + "");
        // getColorHtmlText wraps only the comment count with color #FF6E06, so after Html.fromHtml
        // the number is tinted and the "people reviewed" suffix keeps the default color.
        String shopComments =
                BaseUtils.getColorHtmlText(dataEntity.shop_comments + "", "#FF6E06");
        business_detail_comment_number.setText(Html.fromHtml(shopComments + "人点评"));

        // sale_new wins over sales: sales is used only when it is non-empty and sale_new is empty.
        // E.g. sales "9折" with empty sale_new uses sales; both set uses sale_new. A non-empty
        // sale_remak is appended in parentheses. With neither set the row is GONE and favorable
        // stays as before.
        if (BaseUtils.IsNotEmpty(dataEntity.sale_new) || BaseUtils.IsNotEmpty(dataEntity.sales)) {
            if (BaseUtils.IsNotEmpty(dataEntity.sales) && !BaseUtils.IsNotEmpty(dataEntity.sale_new)) {
                favorable = "折扣：进店可享受" + dataEntity.sales + "优惠";
            } else {
                favorable = "折扣：进店可享受" + dataEntity.sale_new + "优惠";
            }
            if (BaseUtils.IsNotEmpty(dataEntity.sale_remak)) {
                favorable = favorable + "(" + dataEntity.sale_remak + ")";
            }
            business_detail_favorable.setText(favorable);
            business_detail_favorableLayout.setVisibility(View.VISIBLE);
        } else {
            business_detail_favorableLayout.setVisibility(View.GONE);

        }

        if (BaseUtils.IsNotEmpty(dataEntity.sale_remak)) {
            sale_remak.setText("折扣描述：" + dataEntity.sale_remak);
        } else {
            sale_remak.setText("折扣描述：");
        }

        // This only ever turns the video row visible; when there is no video its visibility is
        // whatever the layout declares.
        if (BaseUtils.IsNotEmpty(dataEntity.video)) {
            businessVideoLayout.setVisibility(View.VISIBLE);
        }

        int i, length;
        // 相册不足4项、证书不足3项时用空项补齐
        if (dataEntity.album.size() < 4) {
            for (i = 0, length = 4 - dataEntity.album.size(); i < length; i++) {
                Album album = new Album();
                dataEntity.album.add(album);
            }
        }
        if (dataEntity.certificate.size() < 3) {
            for (i = 0, length = 3 - dataEntity.certificate.size(); i < length; i++) {
                Album album = new Album();
                dataEntity.certificate.add(album);
            }
        }

        if (dataEntity.album != null && dataEntity.album.size() > 0) {

            business_detail_album_Layout.setVisibility(View.VISIBLE);

            NoScrollGridView noScrollGridView = (NoScrollGridView) view
                    .findViewById(R.id.business_detail_album);
            ArrayList<Album> albumDataList = dataEntity.album;

            final MXAlbumAdapter albumAdapter = new MXAlbumAdapter(
                    getActivity(), albumDataList);
            noScrollGridView.setAdapter(albumAdapter);
            // Each scroll-state change is forwarded to the adapter, and on reaching
            // SCROLL_STATE_IDLE notifyDataSetChanged rebinds the visible cells.
            noScrollGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    albumAdapter.setScrollState(scrollState);
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        albumAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }
            });
            noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                }
            });

        } else {
            business_detail_album_Layout.setVisibility(View.GONE);
        }

        if (dataEntity.certificate != null && dataEntity.certificate.size() > 0) {

            business_detail_certificate_Layout.setVisibility(View.VISIBLE);

            GridView gridView = (GridView) view.findViewById(R.id.business_detail_certificateListView);
            ArrayList<Album> albumDataList = dataEntity.certificate;

            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // Each certificate column is half the screen width minus 20dp. The grid is made that
            // many columns wide so every certificate sits in one row. E.g. a 1080px screen at 3x
            // density gives 540 - 60 = 480px per column; three certificates give a 1440px grid.
            int width = resources.getDisplayMetrics().widthPixels / 2 - BaseUtils.dipToPx(mActivity, 20);
            params.width = albumDataList.size() * width;
            gridView.setLayoutParams(params);
            // Column count equals item count, which keeps all certificates in a single row
            // matching the width set above.
            gridView.setNumColumns(albumDataList.size());

            final MXCertificateAlbumAdapter albumAdapter = new MXCertificateAlbumAdapter(getActivity(), albumDataList);
            gridView.setAdapter(albumAdapter);
            gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Same scroll handling as the album grid: state goes to the adapter, and idle
                    // triggers a full rebind.
                    albumAdapter.setScrollState(scrollState);
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        albumAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                }
            });

        } else {
            business_detail_certificate_Layout.setVisibility(View.GONE);
        }

    }

    /**
     * Returning true marks every touch as handled, so the attached view never reacts to taps or
     * drags.
     */
    View.OnTouchListener noTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            return true;
        }
    };

    public View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.addressLayout:
                    // Route planning needs both coordinates as decimal text that
                    // Double.parseDouble can read, e.g. "39.91"; otherwise a toast says the
                    // merchant gave no exact location.
                    if (BaseUtils.IsNotEmpty(dataEntity.lat) && BaseUtils.IsNotEmpty(dataEntity.lng)) {
                        double lat = Double.parseDouble(dataEntity.lat);
                        double lng = Double.parseDouble(dataEntity.lng);

                        LatLng latLng = new LatLng(lat, lng);
                        // The destination is handed over through a static setter, so it must be
                        // set before goActivity starts the map screen, which then reads it.
                        ShowPathPlanningMapViewActivity.setEndPoint(
                                latLng, dataEntity.name, dataEntity.address);
                        goActivity(ShowPathPlanningMapViewActivity.class);
                    } else {
                        C.showToast(mActivity, "商家未提供准确位置!");
                    }
                    break;

                case R.id.telLayout:

                    // Concatenating with "" always gives a String; a null telephone becomes the
                    // text "null".
                    BaseUtils.callTelephone(dataEntity.telephone + "", mActivity);
                    break;

                case R.id.business_detail_comment_Layout:
                    // The comment screen receives its inputs through static fields, so both must
                    // be assigned before goActivity; shop_id is copied from the hosting detail
                    // activity's static field.
                    MXSendCommentListActivity.shop_id = MXBusinessPreferentialDetailActivity.shop_id;
                    MXSendCommentListActivity.dataEntity = dataEntity;
                    goActivity(MXSendCommentListActivity.class);
                    break;
                case R.id.businessVideoLayout:
                    // Opens the video URL with a VIEW intent; if no installed app can handle it,
                    // ActivityNotFoundException is caught and a toast reports that the video
                    // cannot be opened.
                    if (BaseUtils.IsNotEmpty(dataEntity.video)) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse("" + dataEntity.video);
                        intent.setData(content_url);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            C.showToast(mActivity, "无法打开视频!");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Passed to the share call as its callback; only what 3 does anything, showing msg.obj as text
     * in a toast, while 0 and 1 are accepted and ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    break;
                case 3:
                    C.showToast(getActivity(), msg.obj + "", 1);
                    break;
            }
        }
    };

    /**
     * Title is the type prefix plus the name, and the body is the discount text followed by
     * address and phone on separate lines. E.g. type 1 and name "A" give the card-issuing prefix
     * followed by "A". The application context is used rather than the activity.
     */
    public void shareToWhat() {
        ShareToWhat.showShare(mActivity.getApplicationContext(), shareBusinessType
                + dataEntity.name, favorable + "\n地址："
                + dataEntity.address + "\n电话：" + dataEntity.telephone, dataEntity.url, dataEntity.logo, handler);

    }
}
