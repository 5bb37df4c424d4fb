/*
 * Builds request parameters for a set of server endpoints and hands each request to an HTTP client
 * with a callback, so results reach the caller through that callback rather than a return value.
 * Instance methods send through the FinalHttp field, which is shared when callers go through
 * getInstance, and set its charset to UTF-8 right before each GET or POST. The two image-upload
 * methods instead build a local client with a long timeout and route any exception to the
 * callback's onFailure. Static methods need no instance and pass the URL, params and callback to
 * HttpAfinalUtil. Optional inputs are added only when set, and several methods pick which fields
 * to send from a mode, type or status code.
 */
package com.welsatix.tools;

import com.welsatix.constdata.C;
import com.welsatix.table.BusinessInforamtion;
import com.welsatix.table.NetSignBusinessInfomation;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.io.File;

import org.apache.http.protocol.HTTP;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 说明:网络请求管理类
 */
public class ConnectManager
{
	/**
	 * Client used by every instance method except the two image uploads. Its retry count is fixed
	 * once in the constructor, while its charset is reset to UTF-8 immediately before each
	 * request.
	 */
	private FinalHttp finalHttp;
	/**
	 * Stays null until the first getInstance call, which creates the object and stores it here.
	 */
	private static ConnectManager instance = null;

	/**
	 * Creates the object on the first call and returns that same object on every later call, so
	 * code that uses this method shares one client and its settings.
	 */
	public static ConnectManager getInstance()
	{
		if (instance == null)
		{
			instance = new ConnectManager();
		}
		return instance;
	}

	public ConnectManager()
	{
		finalHttp = new FinalHttp();
		// This retry count covers every request later sent through this client, whether GET or
		// POST.
		finalHttp.configRequestExecutionRetryCount(2);
	}

	public void getBusinessAD(int type, AjaxCallBack<String> cb)
	{
		AjaxParams params = new AjaxParams();
		// The int is turned into its decimal text by concatenation, so 3 is sent as "3".
		params.put("type", type + "");
		// The charset is client-wide state on the shared FinalHttp. Setting it just before the
		// request keeps UTF-8 in force no matter how the client was configured last.
		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.get("http://api.example/app_gateway/app/app_adv", params, cb);

	}

	/**
	 * 获取用户默认配置信息
	 * 
	 * @param cb
	 */
	public void getSettingInfo(AjaxCallBack<String> cb)
	{
		// The request takes no query parameters, but an empty AjaxParams is still passed so the
		// same get overload is used.
		AjaxParams params = new AjaxParams();
		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.get("http://api.example/app_gateway/app/get_app_setting", params, cb);

	}

	/**
	 * 检查更新
	 * 
	 * @param cb
	 */
	public void getAppUpdateInfo(AjaxCallBack<String> cb)
	{
		AjaxParams params = new AjaxParams();
		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.get("http://api.example/app_gateway/app/get_app_version", params, cb);

	}

	/**
	 * 获取分类下20条商家数据
	 * 
	 * @param cb
	 */
	public void getBusinessTop20(String city_id, String cId, AjaxCallBack<String> cb)
	{
		AjaxParams params = new AjaxParams();
		// The caller's city_id is sent under the name town, and cId under the name cid.
		params.put("town", city_id);
		params.put("cid", cId);
		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.get("http://api.example/app_gateway/business/business_street", params, cb);

	}

	/**
	 * 注册用户
	 * 
	 * @param verify_code
	 * @param cb
	 */
	public void getRegisterResult(String verify_code, AjaxCallBack<String> cb)
	{
		AjaxParams params = new AjaxParams();
		// verify_code is passed through unchanged. The same single-parameter shape is used by the
		// register, send-message, login and lottery calls that follow.
		params.put("verify_code", verify_code);
		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.get("http://api.example/app_gateway/user/user_register", params, cb);
	}

	/**
	 * 发送验证消息
	 * 
	 * @param verify_code
	 * @param cb
	 */
	public void sendRegisterInfo(String verify_code, AjaxCallBack<String> cb)
	{
		AjaxParams params = new AjaxParams();
		params.put("verify_code", verify_code);
		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.get("http://api.example/app_gateway/user/user_send_reg_msg", params, cb);
	}

	public void getLoginResult(String verify_code, AjaxCallBack<String> cb)
	{
		AjaxParams params = new AjaxParams();
		params.put("verify_code", verify_code);
		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.get("http://api.example/app_gateway/user/login", params, cb);

	}

	/**
	 * 支付账号验证
	 * 
	 * @param verify_code
	 * @param username
	 * @param cb
	 */
	public void getCheckedAccountResult(String verify_code, String username, AjaxCallBack<String> cb)
	{
		AjaxParams params = new AjaxParams();
		params.put("verify_code", verify_code);
		params.put("username", username);
		finalHttp.configCharset(HTTP.UTF_8);
		// Both values are sent by GET as query parameters, and neither is checked first.
		finalHttp.get("http://api.example/app_gateway/user/is_sj_user", params, cb);
	}

	/**
	 * 试试运气
	 * 
	 * @param verify_code
	 * @param cb
	 */
	public void getLuckyDrawResult(String verify_code, AjaxCallBack<String> cb)
	{
		AjaxParams params = new AjaxParams();
		params.put("verify_code", verify_code);
		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.get("http://api.example/app_gateway/user/user_lottery", params, cb);
	}

	/**
	 * 检索中奖信息
	 * 
	 * @param datetime
	 * @param cb
	 */
	public void getLotteryList(String datetime, AjaxCallBack<String> cb)
	{
		AjaxParams params = new AjaxParams();
		// The datetime string is sent exactly as given; no formatting happens here.
		params.put("datetime", datetime);
		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.get("http://api.example/app_gateway/user/search_lottery_list", params, cb);
	}

	/**
	 * 检索中奖规则
	 * 
	 * @param cb
	 */
	public void getLotteryRule(AjaxCallBack<String> cb)
	{
		AjaxParams params = new AjaxParams();
		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.get("http://api.example/app_gateway/user/lottery_rule", params, cb);
	}

	/**
	 * 获取优惠详情
	 * 
	 * @param cb
	 */
	public void getPreferentiaDetail(String shop_id, AjaxCallBack<String> cb)
	{
		AjaxParams params = new AjaxParams();
		params.put("shop_id", shop_id);
		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.get("http://api.example/app_gateway/business/shop_detail", params, cb);
	}

	/**
	 * 获取推荐的优惠信息列表
	 * 
	 * @param cb
	 */
	public void getRecommendPreferentialList(String start_id, String number, String city_id, int cid, String keyword,
			int is_join, int type, int recommend, int distance, String lng, String lat,String is_app_recommend,
			AjaxCallBack<String> cb)
	{
		// start_id and number are always sent for paging. Each filter below is optional and is
		// left out when it holds its own "unset" value, and that value differs from field to
		// field.
		AjaxParams params = new AjaxParams();
		params.put("start_id", start_id);
		params.put("number", number);
		// A cid of 0 means no category. Any other value, including a negative one, is sent.
		if (cid != 0)
		{
			params.put("cid", cid + "");
		}
		params.put("city_id", city_id);
		// is_join is sent only when it is positive, so 0 and negative values both count as unset.
		if (is_join > 0)
		{
			params.put("is_join", is_join + "");
		}
		// type is sent for any non-zero value, including negative ones.
		if (type != 0)
		{
			params.put("type", type + "");
		}
		// The distance filter is sent only as a complete set. With distance 5000 and lat empty,
		// none of distance, lng or lat is sent, so the server never gets a partial location.
		if (distance != 0 && BaseUtils.IsNotEmpty(lng) && BaseUtils.IsNotEmpty(lat))
		{
			params.put("distance", distance + "");
			params.put("lng", lng);
			params.put("lat", lat);
		}
		if (BaseUtils.IsNotEmpty(keyword))
		{
			params.put("keyword", keyword + "");
		}
		// Unlike the other int filters, 0 is a real value here and is sent. Only a negative
		// recommend, such as -1, leaves the key out.
		if (recommend >= 0)
		{
			params.put("recommend", recommend + "");
		}
		// This uses an explicit null and empty-string test rather than BaseUtils.IsNotEmpty. For
		// null or "" the key is omitted.
		if(is_app_recommend!=null && !"".equals(is_app_recommend)){
			params.put("is_app_recommend",is_app_recommend);
		}
		//推荐商家列表
		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.get("http://api.example/app_gateway/business/seller_list", params, cb);
	}

	/**
	 * 获取搜索的优惠信息列表
	 * 
	 * @param cb
	 */
	public void getSearchPreferentialList(String start_id, String number, String city_id, String keyword,
			AjaxCallBack<String> cb)
	{
		// Sends all four caller values plus a fixed recommend and none of the optional filters of
		// getRecommendPreferentialList, although both methods hit the same seller_list endpoint.
		AjaxParams params = new AjaxParams();
		params.put("start_id", start_id);
		params.put("number", number);
		params.put("city_id", city_id);
		params.put("keyword", keyword);
		params.put("recommend", "2");//这是取申请的商家信息，1为取推广商家信息，为1时返回是推广商家信息的字段
		finalHttp.configCharset(HTTP.UTF_8);
		//搜索到的商家列表
		finalHttp.get("http://api.example/app_gateway/business/seller_list", params, cb);
	}

	/**
	 * 商家自己主动申请，由审核发送成功信息（挂牌）
	 * 
	 * @param cb
	 */
	public void addConvenienceInfo(AjaxCallBack<String> cb, final BusinessInforamtion bean, String verify_code)
	{
		// Everything from building params to starting the post sits inside this try. An exception
		// anywhere, such as the NullPointerException that new File throws when bean.logo is null,
		// goes to cb.onFailure instead of propagating to the caller.
		try
		{
			AjaxParams params = new AjaxParams();

			// account is sent only when it is non-empty. The same test decides the endpoint below,
			// so a request that carries an account always goes to the referred-seller URL.
			if (BaseUtils.IsNotEmpty(bean.account))
				params.put("account", bean.account);// 1.推荐人账户（手机号）
			if (BaseUtils.IsNotEmpty(bean.name))
				params.put("company_name", bean.name);// 4.公司名称
			if (BaseUtils.IsNotEmpty(bean.telephone))
				params.put("telephone", bean.telephone);// 5.联系电话
			// lng and lat are put without any check, unlike the optional text fields above.
			params.put("lng", bean.lng);// 7.经度
			params.put("lat", bean.lat);// 8.纬度
			// The logo file is added unconditionally, so this path needs a logo path for every
			// submission.
			params.put("logo", new File(bean.logo));// 12.门店LOGO图片
			if (bean.imageInfos != null)
			{
				for (int i = 0; i < bean.imageInfos.size(); i++)
				{
					// 13 门店相册,相册数量没有限制
					File file = new File(bean.imageInfos.get(i).img);
					// Keys are numbered from 1 in list order, so three album images are sent as
					// album1, album2 and album3. Nothing caps how many are added.
					params.put("album" + (i + 1), file);
				}
			}
			// 14 营业证件，图片数量没有限制
			if (bean.imageInfosCertificate != null)
			{
				for (int i = 0; i < bean.imageInfosCertificate.size(); i++)
				{
					File file = new File(bean.imageInfosCertificate.get(i).img);
					// Certificates use the same numbering: certificate1, certificate2 and so on,
					// following list order.
					params.put("certificate" + (i + 1), file);
				}
			}
			// verify_code goes in after all the files and is not checked.
			params.put("verify_code", verify_code);// 加密密钥
			// This local FinalHttp hides the field of the same name. The 180000 timeout and the
			// other settings therefore apply only to this multipart upload and never change the
			// shared client the other methods reuse.
			FinalHttp finalHttp = new FinalHttp();
			finalHttp.configRequestExecutionRetryCount(2);
			finalHttp.configCharset(HTTP.UTF_8);
			finalHttp.configTimeout(180000);
			// 判断是否有推广人
			if (BaseUtils.IsNotEmpty(bean.account))
			{
				finalHttp.post("http://api.example/app_gateway/user/add_seller", params, cb);
				// The URL with params appended as a query string is passed to LG.e after post has
				// been called. Building that string leaves params unchanged.
				LG.e(this.getClass(),
						FinalHttp.getUrlWithQueryString("http://api.example/app_gateway/user/add_seller", params));
			}
			else
			{
				finalHttp.post("http://api.example/app_gateway/user/add_seller_forself", params, cb);
				LG.e(this.getClass(), FinalHttp.getUrlWithQueryString(
						"http://api.example/app_gateway/user/add_seller_forself", params));
			}
			LG.e(this.getClass(), FinalHttp.getUrlWithQueryString("http://api.example/app_gateway/user/add_seller", params));

		}
		catch (Exception e)
		{
			// The stack trace is printed, and the exception reaches the callback with status code
			// 0 and its toString text as the message.
			e.printStackTrace();
			cb.onFailure(e, 0, e.toString());
		}

	}

	/**
	 * 意见反馈
	 * 
	 * @param content
	 * @param contact_by
	 * @param cb
	 */
	public void getFeedBackResult(String content, String contact_by, AjaxCallBack<String> cb)
	{
		AjaxParams params = new AjaxParams();
		// content and contact_by are sent as given by GET, so they travel in the query string.
		params.put("content", content);
		params.put("contact_by", contact_by);

		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.get("http://api.example/app_gateway/app/user_feedback", params, cb);
	}

	/**
	 * 获取网签商家等级
	 * 
	 * @param cb
	 */
	public void getNetSignBusinessLevel(AjaxCallBack<String> cb)
	{
		AjaxParams params = new AjaxParams();
		finalHttp.configCharset(HTTP.UTF_8);
		// The request takes no parameters and uses the shared client.
		finalHttp.get("http://api.example/app_gateway/seller/get_seller_level", params, cb);
	}

	/**
	 * 注册网签商家账号密码
	 * 
	 * @param verify_code
	 * @param reg_verify_code
	 *            商家注册信息
	 * @param address
	 *            商家地址
	 * @param lng
	 *            经度
	 * @param lat
	 *            维度
	 * @param cb
	 */
	public void registerNetSignBusiness(String verify_code, String reg_verify_code, String address, String lng,
			String lat, AjaxCallBack<String> cb)
	{
		// All five registration fields are posted unconditionally through the shared client, using
		// its default timeout rather than the long upload timeout.
		AjaxParams params = new AjaxParams();
		params.put("verify_code", verify_code);
		params.put("reg_verify_code", reg_verify_code);
		params.put("address", address);
		params.put("lng", lng);
		params.put("lat", lat);
		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.post("http://api.example/app_gateway/seller/reg_seller_user", params, cb);
		LG.e(this.getClass(),
				FinalHttp.getUrlWithQueryString("http://api.example/app_gateway/seller/reg_seller_user", params));
	}

	/**
	 * 设置网签商家优惠
	 * 
	 * @param verify_code
	 * @param seller_verify_code
	 *            商家的账号（是加密过的）
	 * @param consumer_discount
	 *            消费折扣（额度）
	 * @param consumer_discount_remak
	 *            消费折扣文字描述
	 * @param rebate_sale
	 *            折扣比率
	 * @param is_other_sale
	 *            是否有其他的优惠
	 * @param other_sale
	 *            其他的优惠的描述
	 * @param cb
	 */
	public void setNetSignBusinessDiscount(String verify_code, String seller_verify_code, String consumer_discount,
			String consumer_discount_remak, String rebate_sale, String is_other_sale, String other_sale,
			AjaxCallBack<String> cb)
	{
		AjaxParams params = new AjaxParams();
		params.put("verify_code", verify_code);
		params.put("seller_verify_code", seller_verify_code);
		params.put("consumer_discount", consumer_discount);
		params.put("consumer_discount_remak", consumer_discount_remak);
		
		// rebate_sale is the only optional discount field. The others are posted even when they
		// are empty.
		if(BaseUtils.IsNotEmpty(rebate_sale)){
			params.put("rebate_sale", rebate_sale);
		}
		
		params.put("is_other_sale", is_other_sale);
		params.put("other_sale", other_sale);
		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.post("http://api.example/app_gateway/seller/set_seller_sale", params, cb);
		LG.e(this.getClass(),
				FinalHttp.getUrlWithQueryString("http://api.example/app_gateway/seller/set_seller_sale", params));

	}

	/**
	 * 获取短信验证码
	 * 
	 * @param verify_code
	 * @param seller_verify_code
	 * @param cb
	 */
	public void getNetSignValiAtionMessage(String verify_code, String seller_verify_code, AjaxCallBack<String> cb)
	{
		AjaxParams params = new AjaxParams();
		params.put("verify_code", verify_code);
		// Both codes are posted as given. The same verify_code and seller_verify_code pair also
		// opens the activation and seller-info requests below.
		params.put("seller_verify_code", seller_verify_code);

		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.post("http://api.example/app_gateway/seller/seller_activation_sms_code", params, cb);
		LG.e(this.getClass(), FinalHttp.getUrlWithQueryString(
				"http://api.example/app_gateway/seller/seller_activation_sms_code", params));
	}

	/**
	 * 挂牌验证
	 * 
	 * @param verify_code
	 * @param seller_verify_code
	 * @param seller_is_fl
	 *            是否具备推广资格
	 * @param seller_sms_code
	 *            短信验证码
	 * @param cb
	 */
	public void valiAtionNetSignBusiness(String verify_code, String seller_verify_code, String seller_is_fl,
			String seller_sms_code, AjaxCallBack<String> cb)
	{
		// All four activation fields are posted without checks.
		AjaxParams params = new AjaxParams();
		params.put("verify_code", verify_code);
		params.put("seller_verify_code", seller_verify_code);
		params.put("seller_is_fl", seller_is_fl);
		params.put("seller_sms_code", seller_sms_code);
		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.post("http://api.example/app_gateway/seller/seller_activation", params, cb);
		LG.e(this.getClass(),
				FinalHttp.getUrlWithQueryString("http://api.example/app_gateway/seller/seller_activation", params));
	}

	/**
	 * 完善商家信息
	 * 
	 * @param verify_code
	 * @param seller_verify_code
	 * @param entity
	 *            商家信息
	 * @param cb
	 */
	public void perfectBusinessInfo(String verify_code, String seller_verify_code, final NetSignBusinessInfomation entity, AjaxCallBack<String> cb)
	{
		AjaxParams params = new AjaxParams();
		params.put("verify_code", verify_code);
		params.put("seller_verify_code", seller_verify_code);
		// cid, company_name and licence are always sent. The + "" turns each into text, so a null
		// String field is sent as the four letters null.
		params.put("cid", entity.cid + "");

		// 商铺名称(公司名称；门店名称)
		params.put("company_name", entity.company_name + "");
		// 营业执照号码
		params.put("licence", entity.licence + "");

		// From here on, each field is added only when BaseUtils.IsNotEmpty accepts it, so blank
		// fields are left out rather than sent as empty values.
		if (BaseUtils.IsNotEmpty(entity.open_time))
		{
			// 营业时间
			params.put("open_time", entity.open_time + "");
		}
		if (BaseUtils.IsNotEmpty(entity.contact))
		{
			// 联系人
			params.put("contact", entity.contact + "");
		}
		if (BaseUtils.IsNotEmpty(entity.contact_phone))
		{
			// 手机号码
			params.put("contact_phone", entity.contact_phone + "");
		}
		if (BaseUtils.IsNotEmpty(entity.fax))
		{
			// 传真
			params.put("fax", entity.fax + "");
		}
		if (BaseUtils.IsNotEmpty(entity.email))
		{
			// 电子邮件
			params.put("email", entity.email + "");
		}
		if (BaseUtils.IsNotEmpty(entity.reserve_phone))
		{
			// 预约电话
			params.put("reserve_phone", entity.reserve_phone + "");
		}
		if (BaseUtils.IsNotEmpty(entity.service_phone))
		{
			// 400_电话
			params.put("service_phone", entity.service_phone + "");
		}
		if (BaseUtils.IsNotEmpty(entity.service_phone_time))
		{
			// 电话服务时间
			params.put("service_phone_time", entity.service_phone_time + "");
		}
		if (BaseUtils.IsNotEmpty(entity.office_url))
		{
			// 官方网站
			params.put("office_url", entity.office_url + "");
		}

		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.post("http://api.example/app_gateway/seller/seller_info", params, cb);
		LG.e(this.getClass(),
				FinalHttp.getUrlWithQueryString("http://api.example/app_gateway/seller/seller_info", params));

	}

	/**
	 * 上传图片到后台
	 * 
	 * @param verify_code
	 * @param cb
	 */
	public void uploadNetSignImages(final NetSignBusinessInfomation bean, String verify_code, AjaxCallBack<String> cb)
	{
		try
		{
			AjaxParams params = new AjaxParams();
			params.put("verify_code", verify_code);
			// Here seller_verify_code is not supplied by the caller. It is derived from bean.uid,
			// by passing it with C.DES_KEY to C.getDesStr, whereas perfectBusinessInfo takes it as
			// an argument.
			String seller_verify_code = C.getDesStr(bean.uid + "", C.DES_KEY);
			params.put("seller_verify_code", seller_verify_code);
			// The logo, album and certificate files use the same numbered key layout as
			// addConvenienceInfo, so the server sees the same field names from both uploads.
			params.put("logo", new File(bean.logo));// 12.门店LOGO图片
			if (bean.imageInfos != null)
			{
				for (int i = 0; i < bean.imageInfos.size(); i++)
				{
					// 13 门店相册,相册数量没有限制
					File file = new File(bean.imageInfos.get(i).img);
					params.put("album" + (i + 1), file);
				}
			}
			// 14 营业证件，图片数量没有限制
			if (bean.imageInfosCertificate != null)
			{
				for (int i = 0; i < bean.imageInfosCertificate.size(); i++)
				{
					File file = new File(bean.imageInfosCertificate.get(i).img);
					params.put("certificate" + (i + 1), file);
				}
			}
			// This is again a local client, so the long timeout covers the file upload without
			// touching the shared field.
			FinalHttp finalHttp = new FinalHttp();
			finalHttp.configRequestExecutionRetryCount(2);
			finalHttp.configCharset(HTTP.UTF_8);
			finalHttp.configTimeout(180000);
			finalHttp.post("http://api.example/app_gateway/seller/upload_pic", params, cb);
			LG.e(this.getClass(),
					FinalHttp.getUrlWithQueryString("http://api.example/app_gateway/seller/upload_pic", params));

		}
		catch (Exception e)
		{
			e.printStackTrace();
			cb.onFailure(e, 0, e.toString());
		}

	}

	/***
	 * 根据关键词查找当前开通了网签的商家
	 * 
	 * @param keywords
	 * @param start_id
	 * @param number
	 * @param cb
	 */
	public void searchBusinessDirectList(String keywords, String start_id, String number, AjaxCallBack<String> cb)
	{
		AjaxParams params = new AjaxParams();
		// Keyword search pages with start_id and number, like the seller lists above, not with the
		// page and pageSize pair used by the static methods.
		params.put("keywords", keywords);
		params.put("start_id", start_id);
		params.put("number", number);
		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.get("http://api.example/app_gateway/business/search_shop", params, cb);
	}

	/**
	 * 商家评论列表
	 * 
	 * @param shop_id
	 *            商家id
	 * @param start_id
	 *            评论id
	 * @param number
	 *            评论条数
	 * @param cb
	 */
	public void getBusinessSendCommentList(String shop_id, String start_id, String number, AjaxCallBack<String> cb)
	{
		AjaxParams params = new AjaxParams();
		params.put("shop_id", shop_id);
		params.put("start_id", start_id);
		params.put("number", number);
		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.get("http://api.example/app_gateway/business/shop_comment_list", params, cb);
	}

	/**
	 * 进行评分提交
	 * 
	 * @param verify_code
	 * @param shop_id
	 * @param surroundings_score
	 *            环境评分
	 * @param product_score
	 *            商品评分
	 * @param service_score
	 *            服务评分
	 * @param comment_content
	 *            评论内容
	 * @param cb
	 */
	public void sendBusinessComment(String verify_code, String shop_id, int surroundings_score, int product_score,
			int service_score, String comment_content, AjaxCallBack<String> cb)
	{
		AjaxParams params = new AjaxParams();
		params.put("verify_code", verify_code);
		params.put("shop_id", shop_id);
		// The three scores are ints turned into text. This submission goes by GET, unlike the
		// seller-side writes above, which use POST.
		params.put("surroundings_score", surroundings_score + "");
		params.put("product_score", product_score + "");
		params.put("service_score", service_score + "");
		params.put("comment_content", comment_content);
		finalHttp.configCharset(HTTP.UTF_8);
		finalHttp.get("http://api.example/app_gateway/business/shop_comment_add", params, cb);
	}
	
	/**
	 * From here on every method is static and never touches an instance or the shared FinalHttp.
	 * Each builds params and passes the URL, params and callback to HttpAfinalUtil.HttpGet or
	 * HttpPost.
	 */
	public static void getCategoryList(int level, String version, HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		// A level of 0 leaves the key out. version is left out only when it is null, so an empty
		// string is still sent.
		if (level != 0)
		{
			params.put("level", String.valueOf(level));
		}
		if(version!=null)
		{
			params.put("version", version);
		}
		HttpAfinalUtil.HttpGet("http://api.example/app_gateway/business/category", params, callback);
	}
	
	public static void getHotCategory(String town, String type, HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("town", town);
		// town is always sent, while type is omitted when it is null or empty.
		if (type != null && !"".equals(type))
		{
			params.put("type", type);
		}
		HttpAfinalUtil.HttpGet("http://api.example/app_gateway/business/hot_category", params, callback);
	}
	
	
	public static void getOperation(int town, HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		// Here town is an int and becomes text through String.valueOf, unlike the String town used
		// by getHotCategory.
		params.put("town", String.valueOf(town));
		HttpAfinalUtil.HttpGet("http://api.example/app_gateway/seller/is_operation", params, callback);
	}
	
	public static void getAreaMessage(String version, String page, HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		// version and page are each omitted only when null, so empty strings still go out.
		if(version!=null)
		{
			params.put("version",version);
		}
		if (page != null)
		{
			params.put("page", page);
		}
		HttpAfinalUtil.HttpGet("http://api.example/app_gateway/app/update_areas", params, callback);
	}
	
	public static void getUserMessage(String user_verify_code,HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("user_verify_code",user_verify_code);
		HttpAfinalUtil.HttpGet("http://api.example/app_gateway/user/user_accounts_info", params, callback);
	}
	
	/**
	 * Only user_verify_code is sent. The same one-field shape is used by the transfer, withdraw,
	 * bank-edit, withdraw-repeal and SMS posts below.
	 */
	public static void postUserAlterData(String user_verify_code, HttpAfinalUtil.HttpPostCallback callBack)
	{
		AjaxParams params = new AjaxParams();
		params.put("user_verify_code", user_verify_code);
		HttpAfinalUtil.HttpPost("http://api.example/app_gateway/user/do_edit_user_info", params, callBack);
	}
	
	public static void getDistributor(String user_verify_code, int search_tlever, int page, String pageSize, HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("user_verify_code",user_verify_code);
		// search_tlever and page are always sent as text. pageSize goes out only when it is
		// non-null and non-empty, which otherwise leaves the page size to the server.
		params.put("search_tlever", String.valueOf(search_tlever));
		params.put("page", String.valueOf(page));
		if(pageSize!=null && !"".equals(pageSize))
		{
			params.put("pageSize", pageSize);
		}
		HttpAfinalUtil.HttpGet("http://api.example/app_gateway/user/user_child", params, callback);
	}
	
	public static void getDistributorIndent(String user_verify_code, String uid, int page, String pageSize, HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("user_verify_code",user_verify_code);
		// uid selects whose orders are listed and is sent alongside the caller's user_verify_code,
		// with the same optional pageSize rule.
		params.put("uid",uid);
		params.put("page", String.valueOf(page));
		if(pageSize!=null && !"".equals(pageSize))
		{
			params.put("pageSize", pageSize);
		}
		HttpAfinalUtil.HttpGet("http://api.example/app_gateway/user/child_user_order", params, callback);
	}
	
	public static void getUserMoney(String user_verify_code, HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("user_verify_code",user_verify_code);
		HttpAfinalUtil.HttpGet("http://api.example/app_gateway/user/account_info", params, callback);
	}
	
	public static void postUserTransfer(String user_verify_code, HttpAfinalUtil.HttpPostCallback callBack)
	{
		AjaxParams params = new AjaxParams();
		params.put("user_verify_code", user_verify_code);
		HttpAfinalUtil.HttpPost("http://api.example/app_gateway/user/online_transfer", params, callBack);
	}
	
	public static void postUserWithdraw(String user_verify_code, HttpAfinalUtil.HttpPostCallback callBack)
	{
		AjaxParams params = new AjaxParams();
		params.put("user_verify_code", user_verify_code);
		HttpAfinalUtil.HttpPost("http://api.example/app_gateway/user/withdrawal_apply", params, callBack);
	}
	
	
	public static void getUserBlankData(String user_verify_code, HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("user_verify_code",user_verify_code);
		HttpAfinalUtil.HttpGet("http://api.example/app_gateway/user/bank_info", params, callback);
	}
	
	public static void postUserBlankData(String user_verify_code, HttpAfinalUtil.HttpPostCallback callBack)
	{
		AjaxParams params = new AjaxParams();
		params.put("user_verify_code", user_verify_code);
		HttpAfinalUtil.HttpPost("http://api.example/app_gateway/user/edit_bank_info", params, callBack);
	}
	
	public static void getUserWithdrawDetail(String user_verify_code, int page, String pageSize, HttpAfinalUtil.HttpGetCallback callBack)
	{
		AjaxParams params = new AjaxParams();
		params.put("user_verify_code",user_verify_code);
		// page is always sent, and pageSize follows the same null-or-empty rule as the other paged
		// calls.
		params.put("page", String.valueOf(page));
		if(pageSize!=null && !"".equals(pageSize))
		{
			params.put("pageSize", pageSize);
		}
		HttpAfinalUtil.HttpGet("http://api.example/app_gateway/user/my_withdrawal_apply", params, callBack);
	}
	
	public static void postUserWithdrawRepeal(String user_verify_code, HttpAfinalUtil.HttpPostCallback callBack)
	{
		AjaxParams params = new AjaxParams();
		params.put("user_verify_code", user_verify_code);
		HttpAfinalUtil.HttpPost("http://api.example/app_gateway/user/repeal_apply", params, callBack);
	}
	
	public static void postUserSendMessage(String user_verify_code, HttpAfinalUtil.HttpPostCallback callBack)
	{
		AjaxParams params = new AjaxParams();
		params.put("user_verify_code", user_verify_code);
		HttpAfinalUtil.HttpPost("http://api.example/app_gateway/user/send_sms_code", params, callBack);
	}
	
	public static void getUserTransferDetail(String user_verify_code, int page, String pageSize, HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("user_verify_code",user_verify_code);
		params.put("page", String.valueOf(page));
		if(pageSize!=null && !"".equals(pageSize))
		{
			params.put("pageSize", pageSize);
		}
		HttpAfinalUtil.HttpGet("http://api.example/app_gateway/user/transfer_accounts_records", params, callback);
	}
	
	public static void getStoreCommodityList(int page, String pageSize, String goods_name, String seller_uid, String city_id, String sort, HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		// page is always sent. The four optional filters are added only when non-null and
		// non-empty, so goods_name "" is left out entirely.
		params.put("page", String.valueOf(page));
		if(pageSize != null && !"".equals(pageSize))
		{
			params.put("pageSize", pageSize);
		}
		if(goods_name != null && !"".equals(goods_name))
		{
			params.put("goods_name", goods_name);
		}
		if(seller_uid != null && !"".equals(seller_uid))
		{
			params.put("seller_uid", seller_uid);
		}
		if(city_id != null && !"".equals(city_id))
		{
			params.put("city_id", city_id);
		}
		// sort is put without any check, unlike the filters above it.
		params.put("sort", sort);
		// This method and the cart, order, goods and merchant calls below go to a different host
		// from the earlier methods.
		HttpAfinalUtil.HttpGet("http://mall.example/app_gateway/goods/goods_list", params, callback);
	}
	
	public  static void getStoreCartList(String verify_code,HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("verify_code",verify_code);
		HttpAfinalUtil.HttpGet("http://mall.example/app_gateway/mall_cart/my_cart", params, callback);
	}
	
	public static void postStoreCartEdit(String verify_code, int type, String cart_id, String goods_number, HttpAfinalUtil.HttpPostCallback callBack)
	{
		AjaxParams params = new AjaxParams();
		params.put("verify_code", verify_code);
		params.put("type", String.valueOf(type));
		params.put("cart_id", cart_id);
		// goods_number is sent only for type 1, and only when it is non-null. Any other type sends
		// just verify_code, type and cart_id.
		if(1==type && goods_number != null)
		{
			params.put("goods_number", goods_number);
		}
		HttpAfinalUtil.HttpPost("http://mall.example/app_gateway/mall_cart/edit_cart", params, callBack);
	}
	
	public static void getStoreIndentList(String verify_code, int page, String pageSize, int order_status, HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("verify_code",verify_code);
		params.put("page", String.valueOf(page));
		if(pageSize!=null && !"".equals(pageSize))
		{
			params.put("pageSize", pageSize);
		}
		// order_status is always sent, including 0.
		params.put("order_status", String.valueOf(order_status));
		HttpAfinalUtil.HttpGet("http://mall.example/app_gateway/mall_order/my_order", params, callback);
	}
	
	public static void postStoreIndentCancel(String verify_code, String order_id, int status, int is_receive, String order_goods_id, String goods_number, String shipping_fee, String refund_explain, String express_no, String express_key, HttpAfinalUtil.HttpPostCallback callBack)
	{
		AjaxParams params = new AjaxParams();
		params.put("verify_code", verify_code);
		params.put("order_id", order_id);
		params.put("status", String.valueOf(status));
		params.put("order_goods_id", order_goods_id);
		// A status of 1 adds the receive flag, goods_number, shipping_fee and refund_explain, and
		// a status of 2 adds express_no and express_key. For example, status 2 with is_receive 1
		// never sends is_receive. Any other status sends only the four base fields.
		if(1==status)
		{
			params.put("is_receive", String.valueOf(is_receive));
			params.put("goods_number", goods_number);
			params.put("shipping_fee", shipping_fee);
			params.put("refund_explain", refund_explain);
		}
		else if(2==status)
		{
			params.put("express_no", express_no);
			params.put("express_key", express_key);
		}
		HttpAfinalUtil.HttpPost("http://mall.example/app_gateway/mall_order/order_cancel", params, callBack);
	}
	
	public static void getStoreCommodityDetail(String goods_id, HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("goods_id", goods_id);
		HttpAfinalUtil.HttpGet("http://mall.example/app_gateway/goods/goods_detail", params, callback);
	}
	
	public static void postAddCart(String verify_code,String goods_id,int goods_number,String sort_type,String sort_value,HttpAfinalUtil.HttpPostCallback callBack)
	{
		AjaxParams params = new AjaxParams();
		params.put("verify_code",verify_code);
		params.put("goods_id",goods_id);
		// The goods_number int becomes text. The sort_type and sort_value strings are passed
		// through without checks.
		params.put("goods_number",String.valueOf(goods_number));
		params.put("sort_type",sort_type);
		params.put("sort_value",sort_value);
		HttpAfinalUtil.HttpPost("http://mall.example/app_gateway/mall_cart/cart_goods_add", params, callBack);
	}
	
	public static void getCommentList(String id, int page, String pageSize, HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("page", String.valueOf(page));
		if(pageSize!=null && !"".equals(pageSize))
		{
			params.put("pageSize", pageSize);
		}
		HttpAfinalUtil.HttpGet("http://mall.example/app_gateway/goods/goods_review", params, callback);
	}
	
	public static void getMerchantList(String cid, String city_id, String lng, String lat,  int page, String pageSize, int type, int distance, HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		// cid, city_id and page are always sent. Only pageSize, type and the location filter are
		// optional.
		params.put("cid", cid);
		params.put("city_id", city_id);
		params.put("page", String.valueOf(page));
		if(pageSize!=null && !"".equals(pageSize))
		{
			params.put("pageSize", pageSize);
		}
		// type is sent only when it is positive, whereas getRecommendPreferentialList sends any
		// non-zero type.
		if(type>0)
		{
			params.put("type", String.valueOf(type));
		}
		// This requires distance strictly above 0 and both coordinates non-empty. With distance
		// -1, nothing about location is sent.
		if(distance>0 && BaseUtils.IsNotEmpty(lng) && BaseUtils.IsNotEmpty(lat))
		{
			params.put("distance", String.valueOf(distance));
			params.put("lng", lng);
			params.put("lat", lat);
		}
		HttpAfinalUtil.HttpGet("http://mall.example/app_gateway/business/sc_seller_list", params, callback);
	}
	
	public static void getMerchantDetail(String shop_id, HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("shop_id", shop_id);
		HttpAfinalUtil.HttpGet("http://mall.example/app_gateway/business/sc_seller_detail", params, callback);
	}
	
	public static void postMommentCommodity(String verify_code, String order_id, String order_goods_id, String goods_id, String content, String review1_score, String review2_score, String review3_score, HttpAfinalUtil.HttpPostCallback callBack)
	{
		AjaxParams params = new AjaxParams();
		// The three review scores are strings passed through unchanged, together with the order
		// and goods identifiers.
		params.put("verify_code", verify_code);
		params.put("order_id", order_id);
		params.put("order_goods_id", order_goods_id);
		params.put("goods_id", goods_id);
		params.put("content", content);
		params.put("review1_score", review1_score);
		params.put("review2_score", review2_score);
		params.put("review3_score", review3_score);
		HttpAfinalUtil.HttpPost("http://mall.example/app_gateway/goods/review_submit", params, callBack);
	}
	
	public static void postIndentAdd(String verify_code, int mode, String addressId, String sort_types, String sort_values, String goods_id, String goods_number, String order_id, String orderInfo, String credits, String paymoney,String pay_order_id, String preferential_code, HttpAfinalUtil.HttpPostCallback callBack)
	{
		AjaxParams params = new AjaxParams();
		params.put("verify_code", verify_code);
		// mode is always sent and decides which other fields follow. Any mode other than 1, 2 or 3
		// sends only verify_code and mode.
		params.put("mode", String.valueOf(mode));
		if(1==mode)
		{
			// In mode 1 the caller's goods_id and goods_number are sent under the plural names
			// goods_ids and goods_numbers.
			params.put("goods_ids", goods_id);
			params.put("goods_numbers", goods_number);
			params.put("addressId", addressId);
			params.put("sort_types", sort_types);
			params.put("sort_values", sort_values);
			params.put("preferential_code", preferential_code);
		}
		if(2==mode)
		{
			// Mode 2 sends only order_id, credits and paymoney on top of the base fields.
			params.put("order_id", order_id);
			params.put("credits", credits);
			params.put("paymoney", paymoney);
		}
		if(3==mode)
		{
			// Mode 3 sends only orderInfo and pay_order_id on top of the base fields.
			params.put("orderInfo", orderInfo);
			params.put("pay_order_id", pay_order_id);
		}
		HttpAfinalUtil.HttpPost("http://mall.example/app_gateway/mall_order/order_submit", params, callBack);
	}
	
	public static void getAllUserComment(String verify_code, int page, String pageSize, int review_type, HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("verify_code", verify_code);
		params.put("page", String.valueOf(page));
		if(pageSize!=null && !"".equals(pageSize))
		{
			params.put("pageSize", pageSize);
		}
		// review_type is always sent as text, including 0.
		params.put("review_type",  String.valueOf(review_type));
		HttpAfinalUtil.HttpGet("http://mall.example/app_gateway/goods/my_review_list", params, callback);
	}
	
	public static void getRecommend(String id, HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		HttpAfinalUtil.HttpGet("http://api.example//app_gateway/business/get_recommend_seller", params, callback);
	}
	
	public static void alterBusinessError(String verify_code, String id, int errorType, String errorMsg, HttpAfinalUtil.HttpPostCallback callBack)
	{
		AjaxParams params = new AjaxParams();
		params.put("verify_code", verify_code);
		params.put("id", id);
		// errorType is converted to text, and errorMsg is posted as given.
		params.put("errorType", String.valueOf(errorType));
		params.put("errorMsg", errorMsg);
		HttpAfinalUtil.HttpPost("http://api.example//app_gateway/seller/submit_error_seller_info", params, callBack);
	}
	
	public static void getCartAddrList(String verify_code,HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("verify_code", verify_code);
		HttpAfinalUtil.HttpGet("http://mall.example/app_gateway/goods/get_address", params, callback);
	}
	
	public static void postCartAddr(String verify_code,int alter,String addressId,String realname,String address_name,String address,String zip,String mobile,HttpAfinalUtil.HttpPostCallback callBack)
	{
		AjaxParams params = new AjaxParams();
		params.put("verify_code", verify_code);
		// alter is always sent and decides the rest. An alter of 3 sends both addressId and the
		// address fields, 1 sends only the fields, 2 and 4 send only addressId, and any other
		// value sends neither.
		params.put("alter", String.valueOf(alter));
		if(2==alter || 3==alter || 4==alter)
		{
			params.put("addressId", addressId);
		}
		if(1==alter || 3==alter)
		{
			params.put("realname", realname);
			params.put("address_name", address_name);
			params.put("address", address);
			params.put("zip", zip);
			params.put("mobile", mobile);
		}
		HttpAfinalUtil.HttpPost("http://mall.example/app_gateway/goods/do_address", params, callBack);
	}
	
	public static void getUserCredits(String verify_code, HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("verify_code", verify_code);
		HttpAfinalUtil.HttpGet("http://mall.example/app_gateway/goods/get_mall_score", params, callback);
	}
	
	public static void getStoreAdList(int type, HttpAfinalUtil.HttpGetCallback callback)
	{
		AjaxParams params = new AjaxParams();
		// type is sent as its decimal text.
		params.put("type", String.valueOf(type));
		HttpAfinalUtil.HttpGet("http://mall.example/app_gateway/mall_app/app_adv", params, callback);
	}
	
	public static void getExpressList(HttpAfinalUtil.HttpGetCallback callback)
	{
		// The request takes no parameters, but an empty AjaxParams is still passed.
		AjaxParams params = new AjaxParams();
		HttpAfinalUtil.HttpGet("http://mall.example/app_gateway/mall_order/get_express", params, callback);
	}
}
