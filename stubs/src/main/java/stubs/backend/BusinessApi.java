// Stand-in backend for the app's servers (not the real server): the app_gateway/business/... group
// (categories, hot categories, merchant lists).
package stubs.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BusinessApi {
	private BusinessApi() {
	}

	static void register() {
		BackendServer.route("/app_gateway/business/category", BusinessApi::category);
		BackendServer.route("/app_gateway/business/hot_category", BusinessApi::hotCategory);
		BackendServer.route("/app_gateway/business/seller_list", BusinessApi::sellerList);
	}

	/** level = 1 or 2 (none: both); version = the client's: the same as ours gives an empty list. */
	static Object category(Request req) {
		BackendState s = BackendServer.state();
		int level = req.getInt("level", 0);
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (!s.categoryVersion.equals(req.get("version"))) {
			for (JSONObject c : s.categories) {
				if (level == 0 || c.getIntValue("level") == level) {
					list.add(c);
				}
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("version", s.categoryVersion);
		data.put("category_list", list);
		return data;
	}

	/** town = town id: its hot categories, else those of its city or province, else the general ones ("0"). */
	static Object hotCategory(Request req) {
		BackendState s = BackendServer.state();
		req.require("town");
		int id = req.getInt("town", 0);
		List<Object> cids = null;
		for (int i = 0; i < 10 && id != 0 && cids == null; i++) {
			cids = s.hotCategories.getJSONArray(String.valueOf(id));
			JSONObject p = s.place(id);
			id = p == null ? 0 : p.getIntValue("pid");
		}
		if (cids == null) {
			cids = s.hotCategories.getJSONArray("0");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object cid : cids) {
			JSONObject c = s.category(Integer.parseInt(String.valueOf(cid)));
			if (c != null) {
				list.add(c);
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("category_list", list);
		return data;
	}

	/**
	 * Merchants in id order, filtered by every parameter ConnectManager's builders send:
	 * city_id (town, or a city/province holding it), cid (level 2, or level 1 = its children), is_join
	 * (1 not joined, 2 joined), type (1 card, 2 rebate, 3 both), distance (metres from lng/lat), keyword
	 * (name, address, content, offer), recommend (1 promoted, 0 with an offer, 2 any), is_app_recommend (1 home
	 * list). Paging: start_id = id of the last merchant the client holds ("0" first page), number = page size.
	 */
	static Object sellerList(Request req) {
		BackendState s = BackendServer.state();
		int startId = req.getInt("start_id", 0);
		int number = Math.max(1, Math.min(500, req.getInt("number", 10)));
		int area = req.getInt("city_id", 0);
		int cid = req.getInt("cid", 0);
		int isJoin = req.getInt("is_join", 0);
		int type = req.getInt("type", 0);
		int distance = req.getInt("distance", 0);
		double lng = req.getDouble("lng", Double.NaN);
		double lat = req.getDouble("lat", Double.NaN);
		String keyword = req.get("keyword", "").trim().toLowerCase();
		int recommend = req.getInt("recommend", -1);
		int appRecommend = req.getInt("is_app_recommend", 0);

		List<JSONObject> all = new ArrayList<JSONObject>(s.merchants);
		Collections.sort(all, (a, b) -> Integer.compare(a.getIntValue("id"), b.getIntValue("id")));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : all) {
			if (list.size() >= number) {
				break;
			}
			if (m.getIntValue("id") <= startId) {
				continue;
			}
			if (area != 0 && !s.inArea(m.getIntValue("town"), area)) {
				continue;
			}
			if (cid != 0 && !inCategory(s, m.getIntValue("cid"), cid)) {
				continue;
			}
			if (isJoin == 1 && m.getIntValue("is_join") > 0 || isJoin == 2 && m.getIntValue("is_join") <= 0) {
				continue;
			}
			if (type != 0 && m.getIntValue("type") != type) {
				continue;
			}
			if (distance > 0 && !Double.isNaN(lng) && !Double.isNaN(lat)
					&& !(metres(lng, lat, m.getDoubleValue("lng"), m.getDoubleValue("lat")) <= distance)) {
				continue;
			}
			if (!keyword.isEmpty() && !(str(m, "name") + " " + str(m, "address") + " " + str(m, "content")
					+ " " + str(m, "sale_new") + " " + str(m, "bargain_sale")).toLowerCase().contains(keyword)) {
				continue;
			}
			if (recommend == 1 && m.getIntValue("recommend") != 1 || recommend == 0 && !hasOffer(m)) {
				continue;
			}
			if (appRecommend == 1 && m.getIntValue("is_app_recommend") != 1) {
				continue;
			}
			list.add(m);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("seller_list", list);
		return data;
	}

	static boolean inCategory(BackendState s, int merchantCid, int cid) {
		if (merchantCid == cid) {
			return true;
		}
		JSONObject c = s.category(merchantCid);
		return c != null && c.getIntValue("pid") == cid;
	}

	static boolean hasOffer(JSONObject m) {
		return !str(m, "sale_new").isEmpty() || "1".equals(m.getString("is_bargain"));
	}

	static String str(JSONObject m, String key) {
		String v = m.getString(key);
		return v == null ? "" : v;
	}

	/** Great-circle distance in metres. */
	static double metres(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
