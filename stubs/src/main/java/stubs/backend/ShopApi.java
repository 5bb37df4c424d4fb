// Stand-in backend for the app's shop server (not the real server): the app_gateway/mall_app, goods, mall_cart
// and business/sc_* paths the shop screens call. Data file tables: shop_ads, shop_sellers, goods, goods_reviews,
// shop_orders, shop_carts (made empty on first use).
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables:
 * <ul>
 * <li>shop_sellers: id, shop_id (the business server's merchant id: its comments and scores), uid (seller uid, the
 * goods' seller_uid), town, cid, type (1 card, 2 rebate, 3 both), name, telephone, address, lng, lat, logo, content,
 * sale, sale_remak, commission, album, certificate.</li>
 * <li>goods: id, seller_uid, name, brief, logo, price, stock, sales, on_sale (1/0), onebuy (1 = the goods "onebuy"
 * names), images, sorts ([{id, name, nameList}], option groups), desc.</li>
 * <li>goods_reviews: id, goods_id, uid, username, order_id, order_goods_id, content, review1_score..review3_score
 * (0-5), total_score (their mean), review_time.</li>
 * <li>shop_orders: order_id, uid, status (0 unpaid, 1 paid, 2 shipped, 3 received: its goods may be reviewed),
 * ctime, shipping_fee, goods: [{order_goods_id, goods_id, goods_number, price, sort_type, sort_value,
 * reviewed}].</li>
 * <li>shop_carts: id (cart_id), uid, goods_id, goods_number, sort_type (option group ids "21,22"), sort_value
 * (chosen names "白色,350ml").</li>
 * </ul>
 */
final class ShopApi {
	static final int UNPAID = 0, PAID = 1, SHIPPED = 2, RECEIVED = 3;

	private ShopApi() {
	}

	static void register() {
		BackendServer.route("/app_gateway/mall_app/app_adv", ShopApi::ads);
		BackendServer.route("/app_gateway/goods/goods_list", ShopApi::goodsList);
		BackendServer.route("/app_gateway/goods/goods_detail", ShopApi::goodsDetail);
		BackendServer.route("/app_gateway/goods/goods_review", ShopApi::goodsReview);
		BackendServer.route("/app_gateway/goods/review_submit", ShopApi::reviewSubmit);
		BackendServer.route("/app_gateway/mall_cart/cart_goods_add", ShopApi::cartGoodsAdd);
		BackendServer.route("/app_gateway/business/sc_seller_list", ShopApi::sellerList);
		BackendServer.route("/app_gateway/business/sc_seller_detail", ShopApi::sellerDetail);
		BackendServer.route("/goods/goods_desc", ShopApi::goodsDesc);
	}

	/** type = 1 home banner, 2 home ad rows. */
	static Object ads(Request req) {
		int type = req.getInt("type", 0);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject ad : rows("shop_ads")) {
			if (ad.getIntValue("type") == type) {
				list.add(ad);
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("adv_list", list);
		return data;
	}

	/**
	 * Goods on sale whose name holds goods_name, of seller seller_uid, else of sellers in city_id (a town, or a
	 * city/province holding it). sort: 0 by id, else (n-1)/2 picks sales, price, score and odd n ascending, even n
	 * descending. page, pageSize.
	 */
	static Object goodsList(Request req) {
		BackendState s = BackendServer.state();
		String name = req.get("goods_name", "").trim();
		String sellerUid = req.get("seller_uid", "");
		int area = sellerUid.isEmpty() ? req.getInt("city_id", 0) : 0;
		int sort = req.getInt("sort", 0);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject g : rows("goods")) {
			JSONObject seller = s.find("shop_sellers", "uid", g.getString("seller_uid"));
			if (g.getIntValue("on_sale") != 1 || !g.getString("name").contains(name)
					|| !sellerUid.isEmpty() && !sellerUid.equals(g.getString("seller_uid"))
					|| area != 0 && (seller == null || !s.inArea(seller.getIntValue("town"), area))) {
				continue;
			}
			found.add(g);
		}
		if (sort > 0 && sort <= 6) {
			final String key = new String[] { "sales", "price", "score" }[(sort - 1) / 2];
			Comparator<JSONObject> c = Comparator.comparingDouble(g -> key.equals("score") ? score(g.getIntValue("id"))[0] : g.getDoubleValue(key));
			Collections.sort(found, sort % 2 == 1 ? c : c.reversed());
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (JSONObject g : page(found, req, 10)) {
			list.add(listRow(g));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("pageTotal", pageTotal(found.size(), req, 10));
		data.put("goods_list", list);
		return data;
	}

	/** goods_id = a goods id, or "onebuy" for the one-yuan goods on sale. */
	static Object goodsDetail(Request req) {
		String id = req.require("goods_id");
		JSONObject g = null;
		if ("onebuy".equals(id)) {
			for (JSONObject o : rows("goods")) {
				if (o.getIntValue("onebuy") == 1 && o.getIntValue("on_sale") == 1) {
					g = o;
					break;
				}
			}
		} else {
			g = goods(id);
		}
		if (g == null) {
			throw new ApiError("该商品不存在!");
		}
		int gid = g.getIntValue("id");
		JSONObject seller = BackendServer.state().find("shop_sellers", "uid", g.getString("seller_uid"));
		List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
		for (Object img : g.getJSONArray("images")) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("img", img);
			images.add(m);
		}
		double[] sc = score(gid);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("goods_id", String.valueOf(gid));
		data.put("goods_name", g.getString("name"));
		data.put("goods_brief", g.getString("brief"));
		data.put("goods_logo", g.getString("logo"));
		data.put("company_name", seller == null ? "" : seller.getString("name"));
		data.put("seller_uid", g.getString("seller_uid"));
		data.put("price", money(g.getDoubleValue("price")));
		data.put("goods_number", g.getIntValue("stock"));
		data.put("image_list", images);
		data.put("goods_sorts", g.getJSONArray("sorts"));
		// relative: the app puts its shop web host (store.example) in front
		data.put("goods_desc_url", "goods/goods_desc?goods_id=" + gid);
		data.put("review_count", String.valueOf((int) sc[4]));
		data.put("total_score", sc[0]);
		data.put("review1_total_score", sc[1]);
		data.put("review2_total_score", sc[2]);
		data.put("review3_total_score", sc[3]);
		return data;
	}

	/** The description page goods_desc_url names (the app shows it in a WebView). */
	static Object goodsDesc(Request req) {
		JSONObject g = goods(req.get("goods_id", ""));
		String html = g == null ? "<html><body>该商品不存在</body></html>"
				: "<html><body><h3>" + g.getString("name") + "</h3><p>" + g.getString("desc") + "</p></body></html>";
		return new BackendServer.Raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** id = goods id; newest first, paged by page and pageSize. */
	static Object goodsReview(Request req) {
		JSONObject g = goods(req.get("id", ""));
		if (g == null) {
			throw new ApiError("该商品不存在!");
		}
		List<JSONObject> found = reviews(g.getIntValue("id"));
		Collections.reverse(found);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (JSONObject r : page(found, req, 10)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("total_score", r.getDoubleValue("total_score"));
			m.put("username", r.getString("username"));
			m.put("review_time", r.getString("review_time"));
			m.put("content", r.getString("content"));
			list.add(m);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("pageTotal", pageTotal(found.size(), req, 10));
		data.put("review_count", String.valueOf(found.size()));
		data.put("review_list", list);
		return data;
	}

	/** A review of one goods line of the user's received order, once per line. */
	static Object reviewSubmit(Request req) {
		JSONObject u = UserApi.user(req, "verify_code");
		JSONObject order = BackendServer.state().find("shop_orders", "order_id", req.get("order_id", ""));
		if (order == null || order.getIntValue("uid") != u.getIntValue("uid")) {
			throw new ApiError("订单不存在!");
		}
		JSONObject line = null;
		for (Object o : order.getJSONArray("goods")) {
			JSONObject l = (JSONObject) o;
			if (l.getString("order_goods_id").equals(req.get("order_goods_id")) && l.getString("goods_id").equals(req.get("goods_id"))) {
				line = l;
			}
		}
		if (line == null) {
			throw new ApiError("订单中没有该商品!");
		}
		if (!canReview(order)) {
			throw new ApiError("确认收货后才能评价!");
		}
		if (line.getBooleanValue("reviewed")) {
			throw new ApiError("该商品已评价!");
		}
		String content = req.get("content", "").trim();
		if (content.isEmpty()) {
			throw new ApiError("评价内容不能为空!");
		}
		int[] sc = new int[3];
		for (int i = 0; i < 3; i++) {
			sc[i] = req.getInt("review" + (i + 1) + "_score", -1);
			if (sc[i] < 0 || sc[i] > 5) {
				throw new ApiError("评分错误!");
			}
		}
		JSONObject r = new JSONObject(true);
		r.put("id", nextId("goods_reviews", "id"));
		r.put("goods_id", line.getIntValue("goods_id"));
		r.put("uid", u.getIntValue("uid"));
		r.put("username", u.getString("username"));
		r.put("order_id", order.getString("order_id"));
		r.put("order_goods_id", line.getString("order_goods_id"));
		r.put("content", content);
		for (int i = 0; i < 3; i++) {
			r.put("review" + (i + 1) + "_score", sc[i]);
		}
		r.put("total_score", Math.round((sc[0] + sc[1] + sc[2]) * 10 / 3.0) / 10.0);
		r.put("review_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		BackendServer.state().table("goods_reviews").add(r);
		line.put("reviewed", true);
		return "评价成功!";
	}

	/**
	 * Adds goods_number (default 1) of goods_id with the options sort_type (the goods' option group ids in order,
	 * comma-joined) and sort_value (one name of each group) to the user's cart; the same goods with the same
	 * options adds up on one row, within the stock.
	 */
	static Object cartGoodsAdd(Request req) {
		JSONObject u = UserApi.user(req, "verify_code");
		JSONObject g = goods(req.get("goods_id", ""));
		if (g == null) {
			throw new ApiError("该商品不存在!");
		}
		if (g.getIntValue("on_sale") != 1) {
			throw new ApiError("商品已下架!");
		}
		int n = req.getInt("goods_number", 1);
		if (n < 1) {
			throw new ApiError("购买数量错误!");
		}
		String type = req.get("sort_type", "");
		String value = req.get("sort_value", "");
		JSONArray sorts = g.getJSONArray("sorts");
		List<String> types = type.isEmpty() ? new ArrayList<String>() : Arrays.asList(type.split(",", -1));
		List<String> values = value.isEmpty() ? new ArrayList<String>() : Arrays.asList(value.split(",", -1));
		if (!sorts.isEmpty() && types.isEmpty()) {
			throw new ApiError("请选择商品规格!");
		}
		boolean ok = types.size() == sorts.size() && values.size() == sorts.size();
		for (int i = 0; ok && i < sorts.size(); i++) {
			JSONObject group = sorts.getJSONObject(i);
			ok = group.getString("id").equals(types.get(i)) && group.getJSONArray("nameList").contains(values.get(i));
		}
		if (!ok) {
			throw new ApiError("商品规格错误!");
		}
		JSONObject row = null;
		for (JSONObject c : rows("shop_carts")) {
			if (c.getIntValue("uid") == u.getIntValue("uid") && c.getIntValue("goods_id") == g.getIntValue("id")
					&& type.equals(c.getString("sort_type")) && value.equals(c.getString("sort_value"))) {
				row = c;
			}
		}
		int have = row == null ? 0 : row.getIntValue("goods_number");
		if (have + n > g.getIntValue("stock")) {
			throw new ApiError("库存不足!");
		}
		if (row == null) {
			row = new JSONObject(true);
			row.put("id", nextId("shop_carts", "id"));
			row.put("uid", u.getIntValue("uid"));
			row.put("goods_id", g.getIntValue("id"));
			row.put("sort_type", type);
			row.put("sort_value", value);
			BackendServer.state().table("shop_carts").add(row);
		}
		row.put("goods_number", have + n);
		return "加入购物车成功!";
	}

	/**
	 * Shop sellers filtered by cid (level 2, or level 1 = its children; 0 all), city_id (a town, or a city/province
	 * holding it), type (1 card, 2 rebate, 3 both) and distance (metres from lng/lat), in id order; page, pageSize.
	 */
	static Object sellerList(Request req) {
		BackendState s = BackendServer.state();
		int cid = req.getInt("cid", 0);
		int area = req.getInt("city_id", 0);
		int type = req.getInt("type", 0);
		int distance = req.getInt("distance", 0);
		double lng = req.getDouble("lng", Double.NaN);
		double lat = req.getDouble("lat", Double.NaN);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : rows("shop_sellers")) {
			if (cid != 0 && !BusinessApi.inCategory(s, m.getIntValue("cid"), cid)
					|| area != 0 && !s.inArea(m.getIntValue("town"), area)
					|| type != 0 && m.getIntValue("type") != type
					|| distance > 0 && !Double.isNaN(lng) && !Double.isNaN(lat)
							&& !(BusinessApi.metres(lng, lat, m.getDoubleValue("lng"), m.getDoubleValue("lat")) <= distance)) {
				continue;
			}
			found.add(m);
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (JSONObject m : page(found, req, 10)) {
			Map<String, Object> scores = DirectoryApi.scores(m.getString("shop_id"));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (String k : new String[] { "id", "uid", "name", "shop_id", "telephone", "address", "logo", "sale", "sale_remak",
					"type", "commission" }) {
				row.put(k, m.getString(k));
			}
			row.put("review_count", String.valueOf(scores.get("shop_comments")));
			row.put("review_total_score", scores.get("seller_avg_score"));
			list.add(row);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("pageTotal", pageTotal(found.size(), req, 10));
		data.put("seller_list", list);
		return data;
	}

	/** shop_id = the seller's shop_id; its scores and comment count come from the comments on that shop. */
	static Object sellerDetail(Request req) {
		JSONObject m = BackendServer.state().find("shop_sellers", "shop_id", req.get("shop_id", ""));
		if (m == null) {
			throw new ApiError("该商家不存在!");
		}
		Map<String, Object> scores = DirectoryApi.scores(m.getString("shop_id"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "name", "telephone", "address", "content", "logo", "lng", "lat", "sale" }) {
			data.put(k, m.getString(k));
		}
		data.put("album", m.getJSONArray("album"));
		data.put("certificate", m.getJSONArray("certificate"));
		for (String k : new String[] { "surroundings_score", "product_score", "service_score" }) {
			data.put(k, scores.get(k));
		}
		data.put("review_count", String.valueOf(scores.get("shop_comments")));
		return data;
	}

	/** Received orders may review their goods. */
	static boolean canReview(JSONObject order) {
		return order.getIntValue("status") == RECEIVED;
	}

	static JSONObject goods(String id) {
		return BackendServer.state().find("goods", "id", id);
	}

	/** A goods row as the lists show it (CommodityList). */
	static Map<String, Object> listRow(JSONObject g) {
		double[] sc = score(g.getIntValue("id"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", g.getIntValue("id"));
		m.put("goods_logo", g.getString("logo"));
		m.put("goods_name", g.getString("name"));
		m.put("goods_brief", g.getString("brief"));
		m.put("total_score", sc[0]);
		m.put("review_count", (int) sc[4]);
		m.put("price", g.getDoubleValue("price"));
		return m;
	}

	/** Reviews of a goods, oldest first. */
	static List<JSONObject> reviews(int goodsId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : rows("goods_reviews")) {
			if (r.getIntValue("goods_id") == goodsId) {
				out.add(r);
			}
		}
		return out;
	}

	/** {mean total_score, mean review1..3_score, count} of a goods' reviews, means to one decimal. */
	static double[] score(int goodsId) {
		double[] sum = new double[5];
		for (JSONObject r : reviews(goodsId)) {
			sum[0] += r.getDoubleValue("total_score");
			for (int i = 1; i <= 3; i++) {
				sum[i] += r.getDoubleValue("review" + i + "_score");
			}
			sum[4]++;
		}
		for (int i = 0; i < 4 && sum[4] > 0; i++) {
			sum[i] = Math.round(sum[i] * 10 / sum[4]) / 10.0;
		}
		return sum;
	}

	static List<JSONObject> rows(String table) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : BackendServer.state().table(table)) {
			out.add((JSONObject) o);
		}
		return out;
	}

	static int nextId(String table, String field) {
		int id = 1;
		for (JSONObject r : rows(table)) {
			id = Math.max(id, r.getIntValue(field) + 1);
		}
		return id;
	}

	/** The rows of page "page" (from 1) of size "pageSize". */
	static <T> List<T> page(List<T> all, Request req, int defSize) {
		int size = Math.max(1, req.getInt("pageSize", defSize));
		int from = (Math.max(1, req.getInt("page", 1)) - 1) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	static int pageTotal(int count, Request req, int defSize) {
		int size = Math.max(1, req.getInt("pageSize", defSize));
		return (count + size - 1) / size;
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}
}
