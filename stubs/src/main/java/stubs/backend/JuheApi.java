// Stand-in backend for the Juhe recharge data service (op.juhe.cn/ofpay/...), not the real server: phone top-up
// (price, check, order) and utility bills (provinces, cities, projects, units, bills, orders), paid from the Juhe
// account in the data file. Replies are Juhe's own {"reason":...,"result":...,"error_code":0}; errors carry a
// non-zero error_code and the reason.
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

final class JuheApi {
	private JuheApi() {
	}

	static void register() {
		juhe("/ofpay/mobile/telquery", JuheApi::telQuery);
		juhe("/ofpay/mobile/telcheck", JuheApi::telCheck);
		juhe("/ofpay/mobile/yue", JuheApi::yue);
		juhe("/ofpay/mobile/onlineorder", JuheApi::onlineOrder);
		juhe("/ofpay/public/province", r -> { lifeKey(r); return table("juhe_provinces"); });
		juhe("/ofpay/public/city", r -> select("juhe_cities", "provinceId", province(r).getString("provinceId")));
		juhe("/ofpay/public/project", JuheApi::projects);
		juhe("/ofpay/public/unit", JuheApi::units);
		juhe("/ofpay/public/query", JuheApi::query);
		juhe("/ofpay/public/mbalance", JuheApi::mbalance);
		juhe("/ofpay/public/order", JuheApi::publicOrder);
	}

	private static void juhe(String path, BackendServer.Handler h) {
		BackendServer.route(path, req -> {
			JSONObject reply = new JSONObject(true);
			try {
				Object result = h.handle(req);
				reply.put("reason", "成功");
				reply.put("result", result);
				reply.put("error_code", 0);
			} catch (ApiError e) {
				reply.put("reason", e.getMessage());
				reply.put("result", null);
				reply.put("error_code", Integer.parseInt(e.status));
			}
			return new BackendServer.Raw("application/json; charset=UTF-8",
					reply.toJSONString().getBytes(StandardCharsets.UTF_8));
		});
	}

	static JSONObject account() {
		return BackendServer.state().seed.getJSONObject("juhe_account");
	}

	static JSONArray table(String name) {
		return BackendServer.state().table(name);
	}

	private static JSONArray select(String table, String field, String value) {
		JSONArray out = new JSONArray();
		for (Object o : table(table)) {
			if (((JSONObject) o).getString(field).equals(value)) {
				out.add(o);
			}
		}
		return out;
	}

	private static JSONObject one(String table, String field, String value, String error) {
		JSONObject row = BackendServer.state().find(table, field, value);
		if (row == null || value == null) {
			throw new ApiError("208506", error);
		}
		return row;
	}

	private static void checkKey(Request req, String... names) {
		for (String n : names) {
			if (account().getString(n).equals(req.get("key"))) {
				return;
			}
		}
		throw new ApiError("10001", "错误的请求KEY");
	}

	private static void phoneKey(Request req) {
		checkKey(req, "phone_key");
	}

	private static void lifeKey(Request req) {
		checkKey(req, "life_key");
	}

	/** sign = md5(openid + key + the named parameters in order). */
	private static void checkSign(Request req, String... names) {
		StringBuilder sb = new StringBuilder(account().getString("openid")).append(req.get("key"));
		for (String n : names) {
			sb.append(req.get(n, ""));
		}
		if (!md5(sb.toString()).equalsIgnoreCase(req.get("sign", ""))) {
			throw new ApiError("208509", "校验值sign错误");
		}
	}

	/** Pays amount from the Juhe account. */
	private static void spend(BigDecimal amount) {
		BigDecimal money = account().getBigDecimal("money");
		if (money.compareTo(amount) < 0) {
			throw new ApiError("208510", "账户余额不足");
		}
		account().put("money", money.subtract(amount).setScale(2).toPlainString());
	}

	/**
	 * Only records the order in memory and takes ordercash from the data file's Juhe balance,
	 * which reset restores; Juhe's real service carries out the phone top-up or bill payment, but
	 * nothing here does.
	 */
	private static JSONObject newOrder(Request req, String kind, BigDecimal ordercash) {
		String orderid = req.get("orderid");
		if (orderid == null || orderid.isEmpty() || BackendServer.state().find("juhe_orders", "uorderid", orderid) != null) {
			throw new ApiError("208511", "订单号错误或重复");
		}
		spend(ordercash);
		JSONObject o = new JSONObject(true);
		o.put("sporder_id", "J" + (100000 + table("juhe_orders").size() + 1));
		o.put("uorderid", orderid);
		o.put("kind", kind);
		o.put("cardnum", req.get("cardnum"));
		o.put("ordercash", ordercash.toPlainString());
		o.put("game_state", "0");
		table("juhe_orders").add(o);
		return o;
	}

	// ---- phone top-up ----

	/** The number's segment row after checking the number and that the segment offers cardnum. */
	private static JSONObject segment(Request req) {
		phoneKey(req);
		String phone = req.get("phoneno", "");
		if (!phone.matches("1\\d{10}")) {
			throw new ApiError("208501", "手机号码格式错误");
		}
		JSONObject seg = BackendServer.state().find("juhe_phone_segments", "prefix", phone.substring(0, 3));
		if (seg == null) {
			throw new ApiError("208502", "暂不支持该号段充值");
		}
		if (!seg.getJSONArray("cardnums").contains(req.get("cardnum"))) {
			throw new ApiError("208503", "该面值暂不支持此号码");
		}
		return seg;
	}

	private static BigDecimal inprice(JSONObject seg, String cardnum) {
		return new BigDecimal(cardnum).multiply(seg.getBigDecimal("rate")).setScale(2, RoundingMode.HALF_UP);
	}

	static Object telQuery(Request req) {
		JSONObject seg = segment(req);
		JSONObject r = new JSONObject(true);
		r.put("cardid", seg.getString("prefix") + req.get("cardnum"));
		r.put("cardname", seg.getString("isp") + "话费" + req.get("cardnum") + "元");
		r.put("inprice", inprice(seg, req.get("cardnum")).toPlainString());
		r.put("game_area", seg.getString("isp"));
		return r;
	}

	static Object telCheck(Request req) {
		segment(req);
		return null;
	}

	static Object yue(Request req) {
		checkKey(req, "phone_key", "life_key");
		checkSign(req, "timestamp");
		JSONObject r = new JSONObject(true);
		r.put("uid", account().getString("openid"));
		r.put("money", account().getString("money"));
		return r;
	}

	static Object onlineOrder(Request req) {
		JSONObject seg = segment(req);
		checkSign(req, "phoneno", "cardnum", "orderid");
		JSONObject o = newOrder(req, "mobile", inprice(seg, req.get("cardnum")));
		o.put("game_userid", req.get("phoneno"));
		o.put("cardname", seg.getString("isp") + "话费" + req.get("cardnum") + "元");
		return o;
	}

	// ---- utility bills ----

	private static JSONObject province(Request req) {
		lifeKey(req);
		return one("juhe_provinces", "provinceId", req.get("provid"), "省份不存在");
	}

	private static JSONObject city(Request req) {
		String pid = province(req).getString("provinceId");
		JSONObject c = one("juhe_cities", "cityId", req.get("cityid"), "城市不存在");
		if (!pid.equals(c.getString("provinceId"))) {
			throw new ApiError("208506", "城市不存在");
		}
		return c;
	}

	static Object projects(Request req) {
		JSONArray units = select("juhe_units", "cityId", city(req).getString("cityId"));
		JSONArray out = new JSONArray();
		for (Object p : table("juhe_projects")) {
			for (Object u : units) {
				if (((JSONObject) u).getString("payProjectId").equals(((JSONObject) p).getString("payProjectId"))) {
					out.add(p);
					break;
				}
			}
		}
		return out;
	}

	static Object units(Request req) {
		JSONArray out = new JSONArray();
		for (Object o : select("juhe_units", "cityId", city(req).getString("cityId"))) {
			if (((JSONObject) o).getString("payProjectId").equals(req.get("type"))) {
				out.add(o);
			}
		}
		if (out.isEmpty()) {
			throw new ApiError("208507", "该地区暂无此类缴费单位");
		}
		return out;
	}

	/** The unit code names, checked against province, city and type. */
	private static JSONObject unit(Request req) {
		String cid = city(req).getString("cityId");
		JSONObject u = one("juhe_units", "payUnitId", req.get("code"), "缴费单位不存在");
		if (!cid.equals(u.getString("cityId")) || !u.getString("payProjectId").equals(req.get("type"))) {
			throw new ApiError("208506", "缴费单位不存在");
		}
		return u;
	}

	static Object query(Request req) {
		JSONObject u = unit(req);
		JSONObject r = new JSONObject(true);
		r.put("productId", u.getString("productId"));
		r.put("productName", u.getString("payUnitName"));
		return r;
	}

	/** The bill of account at the unit of code; the unit's name and product must match. */
	private static JSONObject bill(JSONObject unit, Request req) {
		if (!unit.getString("productId").equals(req.get("cardid"))) {
			throw new ApiError("208506", "商品编码错误");
		}
		for (Object o : select("juhe_bills", "payUnitId", unit.getString("payUnitId"))) {
			if (((JSONObject) o).getString("account").equals(req.get("account"))) {
				return (JSONObject) o;
			}
		}
		throw new ApiError("208508", "未查询到该户号的账单");
	}

	/** provname and cityname come URL-encoded by the app and once more in the query string. */
	static Object mbalance(Request req) throws Exception {
		lifeKey(req);
		JSONObject p = one("juhe_provinces", "provinceName", URLDecoder.decode(req.get("provname", ""), "UTF-8"), "省份不存在");
		JSONObject c = one("juhe_cities", "cityName", URLDecoder.decode(req.get("cityname", ""), "UTF-8"), "城市不存在");
		JSONObject u = one("juhe_units", "payUnitId", req.get("code"), "缴费单位不存在");
		if (!c.getString("provinceId").equals(p.getString("provinceId")) || !c.getString("cityId").equals(u.getString("cityId"))
				|| !u.getString("payProjectId").equals(req.get("type")) || !u.getString("payUnitName").equals(req.get("name"))) {
			throw new ApiError("208506", "缴费单位不存在");
		}
		JSONObject b = bill(u, req);
		JSONObject r = new JSONObject(true);
		r.put("account", b.getString("account"));
		r.put("balance", b.getString("balance"));
		r.put("contractNo", b.getString("contractNo"));
		r.put("payMentDay", b.getString("payMentDay"));
		return r;
	}

	static Object publicOrder(Request req) {
		JSONObject u = unit(req);
		checkSign(req, "cardid", "cardnum", "orderid", "provid", "cityid", "type", "code", "account");
		JSONObject b = bill(u, req);
		BigDecimal due = b.getBigDecimal("balance");
		if (due.signum() <= 0 || due.compareTo(new BigDecimal(req.get("cardnum", "0"))) != 0) {
			throw new ApiError("208512", "缴费金额与欠费金额不符");
		}
		JSONObject o = newOrder(req, "public", due);
		o.put("account", b.getString("account"));
		o.put("payUnitId", u.getString("payUnitId"));
		b.put("balance", "0.00");
		b.put("payMentDay", "");
		return o;
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
