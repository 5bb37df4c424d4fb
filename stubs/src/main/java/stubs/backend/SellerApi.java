// Stand-in backend for the app's servers (not the real server): merchant collection (user/is_sj_user,
// user/add_seller, user/add_seller_forself) and the net-sign steps (seller/...). Seller accounts live in the data
// file's "sellers" table, their levels in "seller_levels", collected merchants in "collected_sellers"; a seller
// whose pictures arrive (the last step) becomes a merchant of the directory (BackendState.merchants).
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

final class SellerApi {
	private static final Random RANDOM = new Random();

	private SellerApi() {
	}

	static void register() {
		BackendServer.route("/app_gateway/user/is_sj_user", SellerApi::isSellerUser);
		BackendServer.route("/app_gateway/user/add_seller", SellerApi::addSeller);
		BackendServer.route("/app_gateway/user/add_seller_forself", SellerApi::addSeller);
		BackendServer.route("/app_gateway/seller/get_seller_level", SellerApi::levels);
		BackendServer.route("/app_gateway/seller/is_operation", SellerApi::isOperation);
		BackendServer.route("/app_gateway/seller/reg_seller_user", SellerApi::regSeller);
		BackendServer.route("/app_gateway/seller/set_seller_sale", SellerApi::setSale);
		BackendServer.route("/app_gateway/seller/seller_activation_sms_code", SellerApi::activationCode);
		BackendServer.route("/app_gateway/seller/seller_activation", SellerApi::activate);
		BackendServer.route("/app_gateway/seller/seller_info", SellerApi::info);
		BackendServer.route("/app_gateway/seller/upload_pic", SellerApi::uploadPic);
	}

	/** username = a merchant account that has finished its sign-up; data.user_info names it, img_num = merchants collected under it. */
	static Object isSellerUser(Request req) {
		UserApi.user(req, "verify_code");
		JSONObject seller = BackendServer.state().find("sellers", "username", req.require("username"));
		if (seller == null || seller.getIntValue("step") < 5) {
			throw new ApiError("该账号不是商家账号");
		}
		int count = 0;
		for (Object o : BackendServer.state().table("collected_sellers")) {
			if (seller.getString("username").equals(((JSONObject) o).getString("account"))) {
				count++;
			}
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("uid", seller.get("uid"));
		info.put("username", seller.get("username"));
		info.put("realname", seller.get("realname"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("user_info", info);
		data.put("img_num", String.valueOf(count));
		return data;
	}

	/** A collected merchant (multipart): kept for review under the collector and, for add_seller, the referring merchant account. */
	static Object addSeller(Request req) {
		JSONObject user = UserApi.user(req, "verify_code");
		BackendState s = BackendServer.state();
		String account = req.get("account", "");
		boolean forSelf = req.path.endsWith("forself");
		if (!forSelf) {
			JSONObject seller = s.find("sellers", "username", req.require("account"));
			if (seller == null || seller.getIntValue("step") < 5) {
				throw new ApiError("推荐商家账号不存在");
			}
		}
		req.require("company_name");
		req.require("telephone");
		if (!req.files.containsKey("logo")) {
			throw new ApiError("请上传门头图片");
		}
		JSONArray table = s.table("collected_sellers");
		int id = table.size() + 1;
		JSONObject row = new JSONObject(true);
		row.put("id", id);
		row.put("collector_uid", user.get("uid"));
		row.put("account", forSelf ? "" : account);
		row.put("company_name", req.get("company_name"));
		row.put("telephone", req.get("telephone"));
		row.put("lng", req.get("lng", ""));
		row.put("lat", req.get("lat", ""));
		row.put("logo", save(req, "logo", "collect_" + id + "_logo"));
		row.put("album", saveAll(req, "album", "collect_" + id + "_"));
		row.put("certificate", saveAll(req, "certificate", "collect_" + id + "_"));
		row.put("collect_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		row.put("audit_state", 0);
		table.add(row);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("id", String.valueOf(id));
		return data;
	}

	static Object levels(Request req) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("level_list", BackendServer.state().table("seller_levels"));
		return data;
	}

	/** town = district id: whether an operation centre runs there (the district or its city is listed). */
	static Object isOperation(Request req) {
		BackendState s = BackendServer.state();
		int town = Integer.parseInt(req.require("town"));
		JSONObject towns = s.seed.getJSONObject("seller_operation_towns");
		String explain = null;
		for (int i = 0; i < 10 && town != 0 && explain == null; i++) {
			explain = towns == null ? null : towns.getString(String.valueOf(town));
			JSONObject p = s.place(town);
			town = p == null ? 0 : p.getIntValue("pid");
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("isOperation", explain != null);
		data.put("explain", explain == null ? "" : explain);
		return data;
	}

	/** Step 1. reg_verify_code = "account#name#id_card#mobile#password#second_password#level#town#is_operation". */
	static Object regSeller(Request req) {
		JSONObject referrer = UserApi.user(req, "verify_code");
		String plain = VerifyCode.decode(req.get("reg_verify_code"));
		String[] f = plain == null ? new String[0] : plain.split("#", -1);
		if (f.length < 9) {
			throw new ApiError("注册信息不完整");
		}
		for (int i = 0; i < 6; i++) {
			if (f[i].isEmpty()) {
				throw new ApiError("注册信息不完整");
			}
		}
		BackendState s = BackendServer.state();
		if (s.find("users", "username", f[0]) != null || s.find("sellers", "username", f[0]) != null) {
			throw new ApiError("该账号已被注册");
		}
		JSONObject level = s.find("seller_levels", "id", f[6]);
		if (level == null) {
			throw new ApiError("商家等级不存在");
		}
		JSONObject town = s.place(Integer.parseInt(f[7]));
		if (town == null || town.getIntValue("level") != 4) {
			throw new ApiError("请选择商家所在地区");
		}
		req.require("address");
		int uid = 1;
		for (Object o : s.table("sellers")) {
			uid = Math.max(uid, ((JSONObject) o).getIntValue("uid") + 1);
		}
		// the merchant's own member account, so it can log in
		JSONObject u = UserApi.addUser(f, level.getString("name"), uid);
		u.put("recommend_name", referrer.getString("realname"));
		uid = u.getIntValue("uid");
		JSONObject seller = new JSONObject(true);
		seller.put("uid", uid);
		seller.put("username", f[0]);
		seller.put("realname", f[1]);
		seller.put("mobile", f[3]);
		seller.put("level", level.getIntValue("id"));
		seller.put("level_name", level.getString("name"));
		seller.put("town", town.getIntValue("id"));
		seller.put("is_operation", "1".equals(f[8]) ? 1 : 0);
		seller.put("address", req.get("address"));
		seller.put("lng", req.get("lng", ""));
		seller.put("lat", req.get("lat", ""));
		seller.put("recommend_username", referrer.getString("username"));
		seller.put("step", 1);
		s.table("sellers").add(seller);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("uid", String.valueOf(uid));
		data.put("username", f[0]);
		data.put("level", String.valueOf(level.getIntValue("id")));
		data.put("level_name", level.getString("name"));
		data.put("enter_money", level.getString("enter_money"));
		return data;
	}

	/** The seller named by seller_verify_code (its uid), registered by the member of verify_code and at least at step. */
	static JSONObject seller(Request req, int step) {
		JSONObject referrer = UserApi.user(req, "verify_code");
		JSONObject seller = BackendServer.state().find("sellers", "uid", VerifyCode.decode(req.get("seller_verify_code")));
		if (seller == null || !referrer.getString("username").equals(seller.getString("recommend_username"))) {
			throw new ApiError("商家不存在");
		}
		if (seller.getIntValue("step") < step) {
			throw new ApiError("请先完成上一步");
		}
		return seller;
	}

	/** Step 2: the discounts. A rebate (0 < rebate_sale < 1) makes a rebate merchant (seller_is_fl 1), who also pays the rebate fund. */
	static Object setSale(Request req) {
		JSONObject seller = seller(req, 1);
		JSONObject level = BackendServer.state().find("seller_levels", "id", seller.get("level"));
		String discount = req.require("consumer_discount");
		String rebate = req.get("rebate_sale", "");
		if (!rebate.isEmpty()) {
			double r = req.getDouble("rebate_sale", -1);
			if (!(r > 0 && r < 1)) {
				throw new ApiError("返利折扣必须在0~1之间");
			}
		}
		boolean fl = !rebate.isEmpty();
		seller.put("consumer_discount", discount);
		seller.put("consumer_discount_remak", req.get("consumer_discount_remak", ""));
		seller.put("rebate_sale", rebate);
		seller.put("is_other_sale", "1".equals(req.get("is_other_sale")) ? "1" : "0");
		seller.put("other_sale", req.get("other_sale", ""));
		seller.put("seller_is_fl", fl ? "1" : "0");
		seller.put("step", Math.max(2, seller.getIntValue("step")));
		double enter = Double.parseDouble(level.getString("enter_money"));
		double fund = fl ? Double.parseDouble(level.getString("rebate_money")) : 0;
		seller.put("activation_money", money(enter + fund));
		JSONObject explain = new JSONObject(true);
		explain.put("name_1", "商家返利金");
		explain.put("value_1", money(fund));
		explain.put("name_2", "系统认证服务费");
		explain.put("value_2", money(enter));
		explain.put("total_name", "总金额");
		explain.put("total_val", money(enter + fund));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("uid", seller.getString("uid"));
		data.put("seller_is_fl", seller.getString("seller_is_fl"));
		data.put("level", seller.getString("level"));
		data.put("level_name", seller.getString("level_name"));
		data.put("enter_money", money(enter));
		data.put("money", money(enter + fund));
		// the paying member's available commission and recharge balance
		JSONObject payer = UserApi.user(req, "verify_code");
		data.put("ky_money", payer.getString("available_money"));
		data.put("recharge_money", MoneyApi.account(payer).getString("recharge_money"));
		data.put("money_explain", explain);
		return data;
	}

	/** Step 3a: a payment code goes to the merchant's mobile (kept in the "sms" table). */
	static Object activationCode(Request req) {
		JSONObject seller = seller(req, 2);
		String code = String.valueOf(100000 + RANDOM.nextInt(900000));
		seller.put("sms_code", code);
		JSONObject sms = new JSONObject(true);
		sms.put("telephone", seller.getString("mobile"));
		sms.put("text", "商家" + seller.getString("username") + "的付款验证码:" + code);
		BackendServer.state().table("sms").add(sms);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		String m = seller.getString("mobile");
		data.put("msg", "验证码已发送至" + (m.length() > 7 ? m.substring(0, 3) + "****" + m.substring(7) : m));
		return data;
	}

	/**
	 * Step 3b: the code sent last activates the merchant. The referring member pays the activation total from the
	 * recharge balance, then from the available commission, and earns the level's commission.
	 */
	static Object activate(Request req) {
		JSONObject seller = seller(req, 2);
		String code = seller.getString("sms_code");
		if (code == null || !code.equals(req.get("seller_sms_code"))) {
			throw new ApiError("付款验证码错误");
		}
		if (seller.getIntValue("step") < 3) {
			JSONObject referrer = BackendServer.state().find("users", "username", seller.getString("recommend_username"));
			JSONObject account = MoneyApi.account(referrer);
			BigDecimal total = new BigDecimal(seller.getString("activation_money"));
			BigDecimal fromRecharge = total.min(MoneyApi.num(account, "recharge_money"));
			BigDecimal fromCommission = total.subtract(fromRecharge);
			if (MoneyApi.num(referrer, "available_money").compareTo(fromCommission) < 0) {
				throw new ApiError("充值余额和可用佣金不足" + total.toPlainString() + "元,无法激活");
			}
			MoneyApi.add(account, "recharge_money", fromRecharge.negate());
			if (MoneyApi.num(account, "available_recharge_money").compareTo(MoneyApi.num(account, "recharge_money")) > 0) {
				account.put("available_recharge_money", account.getString("recharge_money"));
			}
			BigDecimal commission = new BigDecimal(BackendServer.state().find("seller_levels", "id", seller.get("level")).getString("commission"));
			MoneyApi.move(MoneyApi.pocket(referrer, "1"), commission.subtract(fromCommission));
			seller.put("step", 3);
		}
		seller.remove("sms_code");
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("uid", seller.getString("uid"));
		data.put("username", seller.getString("username"));
		return data;
	}

	static final String[] INFO = { "company_name", "licence", "open_time", "contact", "contact_phone", "fax", "email",
			"reserve_phone", "service_phone", "service_phone_time", "office_url" };

	/** Step 4: the merchant's profile; cid must be a level-2 category. */
	static Object info(Request req) {
		JSONObject seller = seller(req, 3);
		JSONObject category = BackendServer.state().category(req.getInt("cid", 0));
		if (category == null || category.getIntValue("level") != 2) {
			throw new ApiError("行业分类不存在");
		}
		req.require("company_name");
		req.require("licence");
		seller.put("cid", category.getIntValue("cid"));
		for (String k : INFO) {
			seller.put(k, req.get(k, ""));
		}
		seller.put("step", Math.max(4, seller.getIntValue("step")));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("uid", seller.getString("uid"));
		data.put("username", seller.getString("username"));
		return data;
	}

	/** Step 5 (multipart logo, album1.., certificate1..): the sign-up is finished and the merchant joins the directory. */
	static Object uploadPic(Request req) {
		JSONObject seller = seller(req, 4);
		if (!req.files.containsKey("logo") || !req.files.containsKey("album1") || !req.files.containsKey("certificate1")) {
			throw new ApiError("请上传门头、相册和证件图片");
		}
		BackendState s = BackendServer.state();
		String uid = seller.getString("uid");
		JSONObject m = seller.containsKey("merchant_id") ? s.merchant(seller.getString("merchant_id")) : null;
		if (m == null) {
			int id = 0;
			for (JSONObject o : s.merchants) {
				id = Math.max(id, o.getIntValue("id"));
			}
			m = new JSONObject(true);
			m.put("id", String.valueOf(id + 1));
			s.merchants.add(m);
			seller.put("merchant_id", m.getString("id"));
		}
		String sales = str(seller, "consumer_discount_remak").isEmpty() ? str(seller, "consumer_discount") + "折"
				: str(seller, "consumer_discount_remak");
		String rebate = str(seller, "rebate_sale");
		m.put("seller_id", uid);
		m.put("uid", uid);
		m.put("town", seller.getIntValue("town"));
		m.put("cid", seller.getIntValue("cid"));
		m.put("recommend", 1);
		m.put("is_app_recommend", 0);
		m.put("name", str(seller, "company_name"));
		m.put("telephone", str(seller, "contact_phone"));
		m.put("show_phone", "1");
		m.put("service_phone", str(seller, "service_phone"));
		m.put("content", str(seller, "company_name") + "，欢迎光临。");
		m.put("logo", save(req, "logo", "seller_" + uid + "_logo"));
		m.put("video", "");
		m.put("address", str(seller, "address"));
		m.put("lng", str(seller, "lng"));
		m.put("lat", str(seller, "lat"));
		m.put("is_join", 1);
		m.put("shop_info_id", m.getIntValue("id"));
		m.put("type", rebate.isEmpty() ? 1 : 3);
		m.put("sales", sales);
		m.put("sale", "");
		m.put("is_bargain", "0");
		m.put("bargain_sale", "");
		m.put("sale_new", sales);
		m.put("sale_remak", "");
		m.put("commission", rebate.isEmpty() ? "" : "返现" + Math.round((1 - Double.parseDouble(rebate)) * 100) + "%");
		m.put("shop_comments", 0);
		m.put("surroundings_score", 0);
		m.put("product_score", 0);
		m.put("service_score", 0);
		m.put("seller_avg_score", 0);
		m.put("open_time", str(seller, "open_time"));
		m.put("other_sale", str(seller, "other_sale"));
		m.put("is_other_sale", str(seller, "is_other_sale"));
		m.put("url", str(seller, "office_url"));
		m.put("album", albums(saveAll(req, "album", "seller_" + uid + "_"), m.getString("id") + "1"));
		m.put("certificate", albums(saveAll(req, "certificate", "seller_" + uid + "_"), m.getString("id") + "2"));
		seller.put("step", 5);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("msg", "商家" + m.getString("name") + "网签完成");
		return data;
	}

	static JSONArray albums(JSONArray urls, String idPrefix) {
		JSONArray list = new JSONArray();
		for (int i = 0; i < urls.size(); i++) {
			JSONObject a = new JSONObject(true);
			a.put("id", idPrefix + (i + 1));
			a.put("title", "图片" + (i + 1));
			a.put("img", urls.get(i));
			list.add(a);
		}
		return list;
	}

	/** Keeps the uploaded file part under /uploads/<name>.<ext>; its URL. */
	static String save(Request req, String part, String name) {
		Request.Upload up = req.files.get(part);
		String fn = up.filename == null ? "" : up.filename.toLowerCase();
		String file = name + (fn.endsWith(".png") ? ".png" : ".jpg");
		BackendServer.state().uploads.put(file, up.data);
		return BackendServer.baseUrl() + "/uploads/" + file;
	}

	/** The URLs of the parts prefix1, prefix2, ... in order. */
	static JSONArray saveAll(Request req, String prefix, String name) {
		JSONArray urls = new JSONArray();
		for (int i = 1; req.files.containsKey(prefix + i); i++) {
			urls.add(save(req, prefix + i, name + prefix + i));
		}
		return urls;
	}

	static String str(JSONObject o, String key) {
		String v = o.getString(key);
		return v == null ? "" : v;
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}
}
