// Stand-in backend for the app's servers (not the real server): the business directory (商街 top-20 streets,
// merchant search, merchant detail, recommended merchants, merchant comments, reports of wrong merchant data).
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DirectoryApi {
	private DirectoryApi() {
	}

	static void register() {
		BackendServer.route("/app_gateway/business/business_street", DirectoryApi::street);
		BackendServer.route("/app_gateway/business/search_shop", DirectoryApi::searchShop);
		BackendServer.route("/app_gateway/business/shop_detail", DirectoryApi::shopDetail);
		BackendServer.route("/app_gateway/business/get_recommend_seller", DirectoryApi::recommendSeller);
		BackendServer.route("/app_gateway/business/shop_comment_list", DirectoryApi::commentList);
		BackendServer.route("/app_gateway/business/shop_comment_add", DirectoryApi::commentAdd);
		BackendServer.route("/app_gateway/seller/submit_error_seller_info", DirectoryApi::submitError);
	}

	/**
	 * town, cid: the street of that category in that town, 20 slots A1..A10 then B1..B10 (table street_slots:
	 * a slot holds a merchant (shop_id), or an unverified shop with its flags and telephone; the rest are free,
	 * with the rental telephone). A town/category without a street gives an empty list.
	 */
	static Object street(Request req) {
		BackendState s = BackendServer.state();
		int town = req.getInt("town", 0);
		int cid = req.getInt("cid", 0);
		JSONObject[] slots = new JSONObject[20];
		boolean any = false;
		for (Object o : s.table("street_slots")) {
			JSONObject row = (JSONObject) o;
			if (row.getIntValue("town") != town || row.getIntValue("cid") != cid) {
				continue;
			}
			String slot = row.getString("slot");
			int i = Integer.parseInt(slot.substring(1)) - 1 + (slot.startsWith("B") ? 10 : 0);
			JSONObject m = row.getString("shop_id") == null ? null : s.merchant(row.getString("shop_id"));
			JSONObject shop = new JSONObject(true);
			shop.put("id", m != null ? m.getString("id") : "");
			shop.put("cid", cid);
			shop.put("town", town);
			if (m != null) {
				for (String k : new String[] { "uid", "name", "telephone", "address", "logo", "lng", "lat" }) {
					shop.put(k, m.get(k));
				}
				shop.put("is_shop_full_info", 1);
			} else {
				shop.put("telephone", row.getString("telephone"));
				shop.put("is_shop_bind", row.getIntValue("is_shop_bind"));
				shop.put("is_shop_selled", row.getIntValue("is_shop_selled"));
			}
			slots[i] = shop;
			any = true;
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; any && i < slots.length; i++) {
			if (slots[i] == null) {
				slots[i] = new JSONObject(true);
				slots[i].put("id", "");
				slots[i].put("cid", cid);
				slots[i].put("town", town);
				slots[i].put("telephone", s.seed.getString("street_rent_telephone"));
			}
			list.add(slots[i]);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("shop_info_list", list);
		return data;
	}

	/** keywords (all words must occur in name or address), start_id (last id held), number: merchants anywhere. */
	static Object searchShop(Request req) {
		String[] words = req.require("keywords").trim().toLowerCase().split("\\s+");
		int startId = req.getInt("start_id", 0);
		int number = Math.max(1, Math.min(100, req.getInt("number", 10)));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : byId()) {
			String text = (BusinessApi.str(m, "name") + " " + BusinessApi.str(m, "address")).toLowerCase();
			boolean match = m.getIntValue("id") > startId;
			for (String w : words) {
				match &= text.contains(w);
			}
			if (match && list.size() < number) {
				list.add(m);
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("shop_list", list);
		return data;
	}

	/** shop_id: the merchant, with its comment scores beside it. */
	static Object shopDetail(Request req) {
		JSONObject m = shop(req.require("shop_id"));
		Map<String, Object> data = scores(m.getString("id"));
		data.put("shop_detail", m);
		return data;
	}

	/** id = seller_id: other promoted merchants of the same town. */
	static Object recommendSeller(Request req) {
		JSONObject seller = BackendServer.state().find("merchants", "seller_id", req.require("id"));
		if (seller == null) {
			throw new ApiError("商家不存在!");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : byId()) {
			if (m != seller && m.getIntValue("recommend") == 1 && m.getIntValue("town") == seller.getIntValue("town")
					&& list.size() < 5) {
				list.add(m);
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("seller_list", list);
		return data;
	}

	/** shop_id, start_id (id of the last comment held, "0" = from the newest), number: newest first. */
	static Object commentList(Request req) {
		String shopId = shop(req.require("shop_id")).getString("id");
		int startId = req.getInt("start_id", 0);
		int number = Math.max(1, Math.min(100, req.getInt("number", 10)));
		List<JSONObject> all = comments(shopId);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : all) {
			if ((startId <= 0 || c.getIntValue("id") < startId) && list.size() < number) {
				JSONObject row = new JSONObject(true);
				row.putAll(c);
				row.put("avg_score", round((c.getFloatValue("surroundings_score") + c.getFloatValue("product_score")
						+ c.getFloatValue("service_score")) / 3));
				row.put("shop_comments", all.size());
				list.add(row);
			}
		}
		Map<String, Object> data = scores(shopId);
		data.put("comment_count", all.size());
		data.put("comment_list", list);
		return data;
	}

	/** verify_code ("uid#username"), shop_id, three scores 0..5 and comment_content: a new comment. */
	static Object commentAdd(Request req) {
		JSONObject u = UserApi.user(req, "verify_code");
		String shopId = shop(req.require("shop_id")).getString("id");
		String text = req.get("comment_content", "").trim();
		if (text.isEmpty()) {
			throw new ApiError("点评内容不能为空!");
		}
		JSONArray t = BackendServer.state().table("shop_comments");
		int id = 1;
		for (Object o : t) {
			id = Math.max(id, ((JSONObject) o).getIntValue("id") + 1);
		}
		JSONObject c = new JSONObject(true);
		c.put("id", id);
		c.put("shop_id", shopId);
		c.put("uid", u.getIntValue("uid"));
		c.put("nickname", u.getString("username"));
		c.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		c.put("comment", text);
		for (String k : new String[] { "surroundings_score", "product_score", "service_score" }) {
			c.put(k, Math.max(0, Math.min(5, req.getInt(k, 0))));
		}
		t.add(c);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("result", "1");
		return data;
	}

	/**
	 * verify_code ("username#uid", or "#" from a guest), id = seller_id, errorType (1 address/phones, 2 map
	 * position "lng|lat", 3 opening time, 4 duplicate, 5 closed), errorMsg: kept in table seller_error_reports.
	 */
	static Object submitError(Request req) {
		String plain = VerifyCode.decode(req.get("verify_code"));
		if (plain == null) {
			throw new ApiError("用户验证失败!");
		}
		JSONObject u = "#".equals(plain) ? null : UserApi.user(req, "verify_code");
		JSONObject seller = BackendServer.state().find("merchants", "seller_id", req.require("id"));
		int type = req.getInt("errorType", 0);
		String msg = req.get("errorMsg", "");
		if (seller == null || type < 1 || type > 5 || type <= 3 && msg.isEmpty()) {
			throw new ApiError(seller == null ? "商家不存在!" : "纠错信息不完整!");
		}
		JSONArray t = BackendServer.state().table("seller_error_reports");
		JSONObject r = new JSONObject(true);
		r.put("id", t.size() + 1);
		r.put("seller_id", seller.getString("seller_id"));
		r.put("uid", u == null ? 0 : u.getIntValue("uid"));
		r.put("errorType", type);
		r.put("errorMsg", msg);
		t.add(r);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("result", "1");
		return data;
	}

	static JSONObject shop(String id) {
		JSONObject m = BackendServer.state().merchant(id);
		if (m == null) {
			throw new ApiError("商家不存在!");
		}
		return m;
	}

	static List<JSONObject> byId() {
		List<JSONObject> all = new ArrayList<JSONObject>(BackendServer.state().merchants);
		Collections.sort(all, (a, b) -> Integer.compare(a.getIntValue("id"), b.getIntValue("id")));
		return all;
	}

	/** Comments of a shop, newest (highest id) first. */
	static List<JSONObject> comments(String shopId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : BackendServer.state().table("shop_comments")) {
			if (shopId.equals(((JSONObject) o).getString("shop_id"))) {
				list.add((JSONObject) o);
			}
		}
		Collections.sort(list, (a, b) -> Integer.compare(b.getIntValue("id"), a.getIntValue("id")));
		return list;
	}

	/** The averages of a shop's comments, as the app's CommentInfo reads them. */
	static Map<String, Object> scores(String shopId) {
		List<JSONObject> list = comments(shopId);
		float[] sum = new float[3];
		String[] keys = { "surroundings_score", "product_score", "service_score" };
		for (JSONObject c : list) {
			for (int i = 0; i < 3; i++) {
				sum[i] += c.getFloatValue(keys[i]);
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		int n = Math.max(1, list.size());
		for (int i = 0; i < 3; i++) {
			data.put(keys[i], round(sum[i] / n));
		}
		data.put("seller_avg_score", round((sum[0] + sum[1] + sum[2]) / 3 / n));
		data.put("shop_comments", list.size());
		return data;
	}

	static float round(float f) {
		return Math.round(f * 10) / 10f;
	}
}
