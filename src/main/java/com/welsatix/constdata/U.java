/*
 * Holds the HTTP endpoint strings used for the business and shop back ends, as public static
 * constants. Most are built by appending an app_gateway path to BUSINESS_URL or SHOP_URL, so
 * changing either base moves every endpoint derived from it. STORE_AD is a full literal and does
 * not follow SHOP_URL. Because these are compile-time constant strings, Java inlines them into
 * calling classes, so callers must be recompiled after any value changes.
 */
package com.welsatix.constdata;

/**
 * 接口地址类
 */
public class U {
    // 路径
    public static final String BUSINESS_URL = "http://business.example/";

    // 商城路径
    public static final String SHOP_URL = "http://shop.example/";

    // Top20
    public static final String BUSINESS_TOP_20 = BUSINESS_URL + "app_gateway/business/business_street";

    // APP升级
    public static final String BUSINESS_APP_UPDATE = BUSINESS_URL + "app_gateway/app/get_app_version";

    // 默认城市
    public static final String BUSINESS_DEFAULT_CITY = BUSINESS_URL + "app_gateway/app/get_app_default_city";

    // 默认设置
    public static final String BUSINESS_DEFAULT_SETTING = BUSINESS_URL + "app_gateway/app/get_app_setting";

    // 列表页
    public static final String BUSINESS_PREFERENTIAL_LIST = BUSINESS_URL + "app_gateway/business/seller_list";

    // 商铺详情
    public static final String BUSINESS_PREFERENTIAL_DETAIL = BUSINESS_URL + "app_gateway/business/shop_detail";

    // 商铺目录
    public static final String BUSINESS_CATEGORY_LIST = BUSINESS_URL + "app_gateway/business/category";

    // 商铺搜索
    public static final String BUSINESS_SEARCH_DIRECT = BUSINESS_URL + "app_gateway/business/search_shop";

    // 热词
    public static final String HOTCATEGORY = BUSINESS_URL + "app_gateway/business/hot_category";

    // 提交评论
    public static final String BUSINESS_SEND_COMMENT = BUSINESS_URL + "app_gateway/business/shop_comment_add";

    // 评论列表
    public static final String BUSINESS_SEND_COMMENT_LIST = BUSINESS_URL + "app_gateway/business/shop_comment_list";

    // 推荐商铺
    public static final String BUSINESS_DETAIL_RECOMMEND = BUSINESS_URL + "app_gateway/business/get_recommend_seller";

    // 纠错反馈
    public static final String BUSINESS_DETAIL_ERROR = BUSINESS_URL + "app_gateway/seller/submit_error_seller_info";

    // 广告位接口
    public static final String BUSINESS_AD = BUSINESS_URL + "app_gateway/app/app_adv";
    // 商城广告位接口
    public static final String STORE_AD = "http://shop.example/app_gateway/mall_app/app_adv";

    //测试环境路径
    public static final String BUSINESS_TSET = "http://business-test.example/";
    /**
     * The test hosts are separate literals and no endpoint here is built from them. Pointing the
     * app at the test environment means changing BUSINESS_URL and SHOP_URL themselves.
     * BUSINESS_DOMAIN and SHOP_DOMAIN are also independent literals, so they would keep their
     * values.
     */
    public static final String SHOP_TSET = "http://shop-test.example/";

    // 业务域名
    public static final String BUSINESS_DOMAIN = "http://business.example/";

    // 商城域名
    public static final String SHOP_DOMAIN = "http://shop.example/";

    // 会员注册
    public static final String BUSINESS_USER_REGISTER = BUSINESS_URL + "app_gateway/user/user_register";
    // 会员注册发送短信
    public static final String BUSINESS_USER_REGISTER_SEND = BUSINESS_URL + "app_gateway/user/user_send_reg_msg";
    // 会员登陆
    public static final String BUSINESS_USER_LOGIN = BUSINESS_URL + "app_gateway/user/login";
    // 是否商家用户
    public static final String BUSINESS_ACCOUNT_CHECKED = BUSINESS_URL + "app_gateway/user/is_sj_user";
    // (商家)手机版邀请码注册
    public static final String BUSINESS_INFO_ADD = BUSINESS_URL + "app_gateway/user/add_seller";
    // (商家)手机版邀请码注册(为自己)
    public static final String BUSINESS_INFO_ADD_SELF = BUSINESS_URL + "app_gateway/user/add_seller_forself";
    // (用户)列表
    public static final String BUSINESS_USER_SEARCH_LOTTERY_LIST = BUSINESS_URL + "app_gateway/user/search_lottery_list";
    // (用户)推荐下线列表
    public static final String USER_DISTRIBUTOR = BUSINESS_URL + "app_gateway/user/user_child";
    // (用户)推广用户订单
    public static final String USER_DISTRIBUTOR_INDENT = BUSINESS_URL + "app_gateway/user/child_user_order";
    // (用户)中奖表现页
    public static final String BUSINESS_USER_LUCKY_DRAW = BUSINESS_URL + "app_gateway/user/user_lottery";
    // (用户)个人中心页面
    public static final String USER_MESSAGE = BUSINESS_URL + "app_gateway/user/user_accounts_info";

    //(用户)发送短信验证码
    public static final String USER_SEND_MESSAGE_CODE  = BUSINESS_URL + "app_gateway/user/send_sms_code";

    // (用户)转账
    public static final String USER_MONEY_TRANSFER = BUSINESS_URL + "app_gateway/user/online_transfer";
    // (用户)转账记录
    public static final String USER_TRANSFER_DETAIL = BUSINESS_URL + "app_gateway/user/transfer_accounts_records";
    // (用户)取现申请
    public static final String USER_MONEY_WITHRAW = BUSINESS_URL + "app_gateway/user/withdrawal_apply";
    // (用户)提取现金详情
    public static final String USER_MONEY_WITHRAW_DETAIL = BUSINESS_URL + "app_gateway/user/my_withdrawal_apply";
    // (用户)撤销取现申请
    public static final String USER_WITHRAW_DETAIL_REPEAL = BUSINESS_URL + "app_gateway/user/repeal_apply";

    // (用户)企业总现金
    public static final String USER_MONEY = BUSINESS_URL + "app_gateway/user/account_info";
    // (用户)支行信息
    public static final String USER_BLANK_DATA = BUSINESS_URL + "app_gateway/user/bank_info";
    // (用户)修改支行信息
    public static final String USER_ALTER_BLANK_DATA = BUSINESS_URL + "app_gateway/user/edit_bank_info";
    // (用户)修改信息页
    public static final String USER_ALTER_DATA = BUSINESS_URL + "app_gateway/user/do_edit_user_info";

    // (用户)中奖规则页URL
    public static final String LUCKYDRAWARULE_WEBURL = BUSINESS_URL + "member/mobile_lottery/lottery_rule";
    // (用户)中奖规则
    public static final String BUSINESS_LUCKY_DRAW_RULE = BUSINESS_URL + "app_gateway/user/lottery_rule";

    // (启用)申请预约激活
    public static final String NET_SIGN_ACTIVATION_BUSINESS = BUSINESS_URL + "app_gateway/seller/seller_activation";
    // (启用)商家注册申请
    public static final String NET_SIGN_BUSINESS_REGISTER = BUSINESS_URL + "app_gateway/seller/reg_seller_user";
    // (启用)是否注册通过
    public static final String NET_SIGN_BUSINESS_REGISTER_OPERATION = BUSINESS_URL + "app_gateway/seller/is_operation";
    // (启用)完善商家基本信息
    public static final String NET_SIGN_PERFECT_BUSINESS_INFO = BUSINESS_URL + "app_gateway/seller/seller_info";
    // (启用)商家类型(级别)
    public static final String NET_SIGN_GET_BUSINESS_LEVEL = BUSINESS_URL + "app_gateway/seller/get_seller_level";
    // (启用)设置商家让利信息
    public static final String NET_SIGN_SET_BUSINESS_DISCOUNT = BUSINESS_URL + "app_gateway/seller/set_seller_sale";
    // (启用)上传图片
    public static final String NET_SIGN_UPLOAD_IMAGE = BUSINESS_URL + "app_gateway/seller/upload_pic";
    // (启用)获得验证短信码
    public static final String NET_SIGN_GET_VALIDATION_MESSAGE = BUSINESS_URL + "app_gateway/seller/seller_activation_sms_code";

    // (启用)获得城市地区数据接口
    public static final String PLACE_MESSAGE = BUSINESS_URL + "app_gateway/app/update_areas";

    // (用户)日常生活充值检测接口
    public static final String LIFE_RECHARGE_DETECTION = BUSINESS_URL + "app_gateway/app/is_pay_cost";

    // 不区分用户版本，收集用户反馈
    public static final String BUSINESS_USER_FEED_BACK = BUSINESS_URL + "app_gateway/app/user_feedback";

    // ///////////////////////////////////////////商城相关/////////////////////////////////////////
    // 商家列表
    public static final String STORE_MERCHANT_LIST = SHOP_URL + "app_gateway/business/sc_seller_list";

    // 商家详情
    public static final String STORE_MERCHANT_DETAIL = SHOP_URL + "app_gateway/business/sc_seller_detail";

    // 商品列表
    public static final String STORE_COMMODITY_LIST = SHOP_URL + "app_gateway/goods/goods_list";

    // 商品详情
    public static final String STORE_COMMODITY_DETAIL = SHOP_URL + "app_gateway/goods/goods_detail";

    // 商品评论列表
    public static final String STORE_COMMENT_LIST = SHOP_URL + "app_gateway/goods/goods_review";

    // 提交商品评论
    public static final String STORE_COMMENT_POST = SHOP_URL + "app_gateway/goods/review_submit";

    // 购物车列表
    public static final String STORE_CART_LIST = SHOP_URL + "app_gateway/mall_cart/my_cart";

    // 添加/取消收藏商品(购物车)
    public static final String STORE_ADD_CART = SHOP_URL + "app_gateway/mall_cart/cart_goods_add";

    // 购物车 编辑
    public static final String STORE_CART_EDIT = SHOP_URL + "app_gateway/mall_cart/edit_cart";

    // 商品已评论列表
    public static final String STORE_ALLUSERCOMMENT = SHOP_URL + "app_gateway/goods/my_review_list";

    // 获取地址列表/获取地址详情/添加地址/修改地址/删除地址
    public static final String STORE_ADDRESS_LIST = SHOP_URL + "app_gateway/goods/get_address";
    /**
     * The address read and write constants both sit under SHOP_URL's goods gateway and differ only
     * in the final path segment. Under the mall_order and mall_cart paths, the order and cart
     * endpoints below likewise all derive from SHOP_URL.
     */
    public static final String STORE_ADDRESS_ALTER = SHOP_URL + "app_gateway/goods/do_address";

    // 商城信息（积分）
    public static final String STORE_USERCREDITS = SHOP_URL + "app_gateway/goods/get_mall_score";

    // 生成订单
    public static final String STORE_INDENT_ADD = SHOP_URL + "app_gateway/mall_order/order_submit";

    // 订单列表
    public static final String STORE_INDENT_LIST = SHOP_URL + "app_gateway/mall_order/my_order";

    // 订单取消
    public static final String STORE_INDENT_CANCEL = SHOP_URL + "app_gateway/mall_order/order_cancel";

    // 物流
    public static final String STORE_EXPRESS = SHOP_URL + "app_gateway/mall_order/get_express";
}
