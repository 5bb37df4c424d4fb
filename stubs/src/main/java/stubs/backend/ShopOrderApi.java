// Stand-in backend for the app's shop server (not the real server): cart, delivery addresses, credits, orders,
// payment, refunds and the user's own reviews (app_gateway/mall_cart, mall_order, goods/get_address, ...), and
// the Alipay notify the shop gives the pay SDK. Data file tables: shop_carts, shop_orders (see ShopApi),
// shop_addresses, shop_credits, shop_express, shop_coupons; shop_credit_parities; goods_reviews, shop_comments.
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables:
 * <ul>
 * <li>shop_addresses: id, uid, realname, province, city, district (place ids), address, zip, mobile, is_default.</li>
 * <li>shop_credits: uid, credits (shop points); shop_credit_parities: the cash value of one point.</li>
 * <li>shop_express: id, express_company, express_key.</li>
 * <li>shop_coupons: code, money (taken off an order's total).</li>
 * <li>shop_orders (as in ShopApi) also get: address_name, goods_money, coupon, total_money, credits, paymoney,
 * pay_order_id; a goods line gets refund: {status (1 refund, 2 return), is_receive, goods_number, shipping_fee,
 * refund_explain, express_no, express_key}.</li>
 * </ul>
 */
final class ShopOrderApi {
	/** Shipping of an order whose goods cost less than FREE_SHIPPING_FROM. */
	static final double SHIPPING_FEE = 10, FREE_SHIPPING_FROM = 99;
	static final String[] STATUS_TEXT = { "未付款", "已付款", "已发货", "已收货" };

	private ShopOrderApi() {
	}

	static void register() {
		BackendServer.route("/app_gateway/mall_cart/my_cart", ShopOrderApi::myCart);
		BackendServer.route("/app_gateway/mall_cart/edit_cart", ShopOrderApi::editCart);
		BackendServer.route("/app_gateway/goods/get_address", ShopOrderApi::getAddress);
		BackendServer.route("/app_gateway/goods/do_address", ShopOrderApi::doAddress);
		BackendServer.route("/app_gateway/goods/get_mall_score", ShopOrderApi::mallScore);
		BackendServer.route("/app_gateway/mall_order/order_submit", ShopOrderApi::orderSubmit);
		BackendServer.route("/app_gateway/mall_order/my_order", ShopOrderApi::myOrder);
		BackendServer.route("/app_gateway/mall_order/get_express", ShopOrderApi::express);
		BackendServer.route("/app_gateway/mall_order/order_cancel", ShopOrderApi::orderCancel);
		BackendServer.route("/app_gateway/goods/my_review_list", ShopOrderApi::myReviews);
		BackendServer.route("/user/user_order/order_app_alipay_notify", ShopOrderApi::alipayNotify);
	}

	/** The user's cart grouped by seller (in the order the rows were added). */
	static Object myCart(Request req) {
		JSONObject u = UserApi.user(req, "verify_code");
		Map<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();
		for (JSONObject c : ShopApi.rows("shop_carts")) {
			JSONObject g = ShopApi.goods(c.getString("goods_id"));
			if (c.getIntValue("uid") != u.getIntValue("uid") || g == null) {
				continue;
			}
			Map<String, Object> item = goodsRow(g);
			item.put("id", c.getString("id"));
			item.put("goods_number", c.getIntValue("goods_number"));
			item.put("goods_total_number", g.getIntValue("stock"));
			item.put("is_on_sale", g.getIntValue("on_sale"));
			item.put("sort_type", c.getString("sort_type"));
			item.put("sort_value", c.getString("sort_value"));
			item.put("types_values", typesText(g, c.getString("sort_value")));
			group(groups, g).add(item);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("seller_list", new ArrayList<Object>(groups.values()));
		return data;
	}

	/** type 1: cart_id "id|id" get goods_number "n|n" (1 to the stock); type 2: the rows cart_id names go. */
	static Object editCart(Request req) {
		JSONObject u = UserApi.user(req, "verify_code");
		int type = req.getInt("type", 0);
		String[] ids = req.require("cart_id").split("\\|");
		String[] numbers = type == 1 ? req.require("goods_number").split("\\|") : null;
		if (type != 1 && type != 2 || numbers != null && numbers.length != ids.length) {
			throw new ApiError("参数错误!");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String id : ids) {
			JSONObject c = BackendServer.state().find("shop_carts", "id", id);
			if (c == null || c.getIntValue("uid") != u.getIntValue("uid")) {
				throw new ApiError("购物车中没有该商品!");
			}
			rows.add(c);
		}
		for (int i = 0; numbers != null && i < rows.size(); i++) {
			int n = Integer.parseInt(numbers[i].trim());
			JSONObject g = ShopApi.goods(rows.get(i).getString("goods_id"));
			if (n < 1 || n > g.getIntValue("stock")) {
				throw new ApiError(g.getString("name") + " 库存不足!");
			}
		}
		for (int i = 0; i < rows.size(); i++) {
			if (numbers != null) {
				rows.get(i).put("goods_number", Integer.parseInt(numbers[i].trim()));
			} else {
				BackendServer.state().table("shop_carts").remove(rows.get(i));
			}
		}
		return type == 1 ? "修改成功!" : "删除成功!";
	}

	static Object getAddress(Request req) {
		JSONObject u = UserApi.user(req, "verify_code");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (JSONObject a : addresses(u)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("addressId", a.getString("id"));
			m.put("realname", a.getString("realname"));
			// the one line the address list shows
			m.put("address_name", a.getString("realname") + " " + addressText(a) + a.getString("address"));
			m.put("address", a.getString("address"));
			m.put("zip", a.getString("zip"));
			m.put("mobile", a.getString("mobile"));
			m.put("is_default", a.getBooleanValue("is_default"));
			list.add(m);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("address_list", list);
		return data;
	}

	/**
	 * alter 1 add (at most 6; the first is the default), 2 delete (the default passes to the first left), 3 edit,
	 * 4 make the default. address_name = "provinceId|cityId|districtId".
	 */
	static Object doAddress(Request req) {
		JSONObject u = UserApi.user(req, "verify_code");
		int alter = req.getInt("alter", 0);
		List<JSONObject> mine = addresses(u);
		JSONObject a = null;
		if (alter >= 2 && alter <= 4) {
			a = BackendServer.state().find("shop_addresses", "id", req.require("addressId"));
			if (a == null || a.getIntValue("uid") != u.getIntValue("uid")) {
				throw new ApiError("收货地址不存在!");
			}
		}
		switch (alter) {
		case 1:
			if (mine.size() >= 6) {
				throw new ApiError("收货地址最多只能添加6条!");
			}
			a = new JSONObject(true);
			a.put("id", ShopApi.nextId("shop_addresses", "id"));
			a.put("uid", u.getIntValue("uid"));
			fill(a, req);
			a.put("is_default", mine.isEmpty());
			BackendServer.state().table("shop_addresses").add(a);
			return "添加成功!";
		case 2:
			BackendServer.state().table("shop_addresses").remove(a);
			mine.remove(a);
			if (a.getBooleanValue("is_default") && !mine.isEmpty()) {
				mine.get(0).put("is_default", true);
			}
			return "删除成功!";
		case 3:
			fill(a, req);
			return "修改成功!";
		case 4:
			for (JSONObject o : mine) {
				o.put("is_default", o == a);
			}
			return "设置成功!";
		default:
			throw new ApiError("参数错误!");
		}
	}

	/** The user's points, all usable on an order, and the cash value of one point. */
	static Object mallScore(Request req) {
		JSONObject u = UserApi.user(req, "verify_code");
		double credits = credits(u).getDoubleValue("credits");
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("userCredits", credits);
		data.put("credits", credits);
		data.put("parities", parities());
		return data;
	}

	/**
	 * mode 1: an unpaid order of goods_ids / goods_numbers / sort_types ("|"-joined) / sort_values ("$"-joined) sent
	 * to addressId, less the coupon preferential_code; its goods leave the cart and the stock. mode 2: pay order_id
	 * with credits points and paymoney (what is left): nothing left pays the order now, else Alipay's notify does.
	 */
	static Object orderSubmit(Request req) {
		JSONObject u = UserApi.user(req, "verify_code");
		int mode = req.getInt("mode", 0);
		if (mode == 2) {
			return pay(u, req);
		}
		if (mode != 1) {
			throw new ApiError("参数错误!");
		}
		String[] ids = req.require("goods_ids").split("\\|", -1);
		String[] numbers = req.require("goods_numbers").split("\\|", -1);
		String[] types = req.get("sort_types", "").split("\\|", -1);
		String[] values = req.get("sort_values", "").split("\\$", -1);
		if (numbers.length != ids.length || types.length != ids.length || values.length != ids.length) {
			throw new ApiError("参数错误!");
		}
		JSONObject address = BackendServer.state().find("shop_addresses", "id", req.get("addressId", ""));
		if (address == null || address.getIntValue("uid") != u.getIntValue("uid")) {
			throw new ApiError("请选择收货地址!");
		}
		double coupon = 0;
		String code = req.get("preferential_code", "").trim();
		if (!code.isEmpty()) {
			JSONObject c = BackendServer.state().find("shop_coupons", "code", code);
			if (c == null) {
				throw new ApiError("优惠码无效!");
			}
			coupon = c.getDoubleValue("money");
		}
		JSONArray lines = new JSONArray();
		double goodsMoney = 0;
		int nextLine = 1;
		for (JSONObject o : ShopApi.rows("shop_orders")) {
			for (Object l : o.getJSONArray("goods")) {
				nextLine = Math.max(nextLine, ((JSONObject) l).getIntValue("order_goods_id") + 1);
			}
		}
		for (int i = 0; i < ids.length; i++) {
			JSONObject g = ShopApi.goods(ids[i]);
			int n = Integer.parseInt(numbers[i].trim());
			if (g == null || g.getIntValue("on_sale") != 1) {
				throw new ApiError("商品已下架!");
			}
			if (n < 1 || n > g.getIntValue("stock")) {
				throw new ApiError(g.getString("name") + " 库存不足!");
			}
			JSONObject line = new JSONObject(true);
			line.put("order_goods_id", String.valueOf(nextLine++));
			line.put("goods_id", g.getIntValue("id"));
			line.put("goods_number", n);
			line.put("price", g.getDoubleValue("price"));
			line.put("sort_type", "null".equals(types[i]) ? "" : types[i]);
			line.put("sort_value", "null".equals(values[i]) ? "" : values[i]);
			line.put("reviewed", false);
			lines.add(line);
			goodsMoney += n * g.getDoubleValue("price");
		}
		goodsMoney = cents(goodsMoney);
		double shipping = goodsMoney < FREE_SHIPPING_FROM ? SHIPPING_FEE : 0;
		JSONObject order = new JSONObject(true);
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		int seq = 1;
		while (BackendServer.state().find("shop_orders", "order_id", day + String.format("%03d", seq)) != null) {
			seq++;
		}
		order.put("order_id", day + String.format("%03d", seq));
		order.put("uid", u.getIntValue("uid"));
		order.put("status", ShopApi.UNPAID);
		order.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		order.put("shipping_fee", shipping);
		order.put("address_name", address.getString("realname") + " " + addressText(address) + address.getString("address"));
		order.put("goods_money", goodsMoney);
		order.put("coupon", coupon);
		order.put("total_money", Math.max(0, cents(goodsMoney + shipping - coupon)));
		order.put("goods", lines);
		for (Object o : lines) {
			JSONObject l = (JSONObject) o;
			JSONObject g = ShopApi.goods(l.getString("goods_id"));
			g.put("stock", g.getIntValue("stock") - l.getIntValue("goods_number"));
			Iterator<Object> it = BackendServer.state().table("shop_carts").iterator();
			while (it.hasNext()) {
				JSONObject c = (JSONObject) it.next();
				if (c.getIntValue("uid") == u.getIntValue("uid") && c.getIntValue("goods_id") == l.getIntValue("goods_id")
						&& c.getString("sort_type").equals(l.getString("sort_type"))
						&& c.getString("sort_value").equals(l.getString("sort_value"))) {
					it.remove();
				}
			}
		}
		BackendServer.state().table("shop_orders").add(order);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("order_id", order.getString("order_id"));
		data.put("shipping_fee", ShopApi.money(shipping));
		data.put("total_money", ShopApi.money(order.getDoubleValue("total_money")));
		return data;
	}

	/** mode 2 of order_submit. */
	static Object pay(JSONObject u, Request req) {
		JSONObject order = BackendServer.state().find("shop_orders", "order_id", req.require("order_id"));
		if (order == null || order.getIntValue("uid") != u.getIntValue("uid")) {
			throw new ApiError("订单不存在!");
		}
		if (order.getIntValue("status") != ShopApi.UNPAID) {
			throw new ApiError("该订单已付款!");
		}
		double credits = req.getDouble("credits", 0);
		double paymoney = req.getDouble("paymoney", -1);
		if (credits < 0 || credits > credits(u).getDoubleValue("credits")) {
			throw new ApiError("积分不足!");
		}
		if (paymoney < 0 || Math.abs(cents(totalMoney(order) - credits * parities()) - paymoney) >= 0.005) {
			throw new ApiError("支付金额错误!");
		}
		int n = 1;
		while (BackendServer.state().find("shop_orders", "pay_order_id", order.getString("order_id") + n) != null) {
			n++;
		}
		order.put("pay_order_id", order.getString("order_id") + n);
		order.put("credits", credits);
		order.put("paymoney", cents(paymoney));
		if (paymoney < 0.005) {
			paid(order);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("pay_order_id", order.getString("pay_order_id"));
		return data;
	}

	/** Alipay's notice that out_trade_no ("mx_mall_" + pay_order_id) was paid total_fee. */
	static Object alipayNotify(Request req) {
		String no = req.get("out_trade_no", "");
		JSONObject order = no.startsWith("mx_mall_") ? BackendServer.state().find("shop_orders", "pay_order_id", no.substring(8)) : null;
		String status = req.get("trade_status", "");
		boolean ok = order != null && ("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status))
				&& Math.abs(order.getDoubleValue("paymoney") - req.getDouble("total_fee", -1)) < 0.005;
		if (ok && order.getIntValue("status") == ShopApi.UNPAID) {
			paid(order);
		}
		return new BackendServer.Raw("text/plain; charset=UTF-8", (ok ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
	}

	/** The user's orders, newest first, with order_status -1 all or a status code; page, pageSize. */
	static Object myOrder(Request req) {
		JSONObject u = UserApi.user(req, "verify_code");
		int status = req.getInt("order_status", -1);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject o : ShopApi.rows("shop_orders")) {
			if (o.getIntValue("uid") == u.getIntValue("uid") && (status < 0 || o.getIntValue("status") == status)) {
				found.add(o);
			}
		}
		Collections.sort(found, (a, b) -> b.getString("order_id").compareTo(a.getString("order_id")));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (JSONObject o : ShopApi.page(found, req, 10)) {
			int st = o.getIntValue("status");
			Map<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();
			for (Object x : o.getJSONArray("goods")) {
				JSONObject l = (JSONObject) x;
				JSONObject g = ShopApi.goods(l.getString("goods_id"));
				JSONObject refund = l.getJSONObject("refund");
				Map<String, Object> item = goodsRow(g);
				item.put("price", l.getDoubleValue("price"));
				item.put("goods_number", l.getIntValue("goods_number"));
				item.put("order_goods_id", l.getString("order_goods_id"));
				item.put("order_id", o.getString("order_id"));
				item.put("refund_status", refund == null ? "" : refund.getIntValue("status") == 1 ? "退款申请中" : "退货申请中");
				item.put("canRetreat", refund != null || st == ShopApi.UNPAID ? 0 : st == ShopApi.RECEIVED ? 2 : 1);
				group(groups, g).add(item);
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("order_id", o.getString("order_id"));
			m.put("total_moeny", ShopApi.money(totalMoney(o)));
			m.put("order_status", STATUS_TEXT[st]);
			m.put("address_name", o.getString("address_name"));
			m.put("ctime", o.getString("ctime"));
			m.put("paymoney", st == ShopApi.UNPAID ? "" : ShopApi.money(o.getDoubleValue("paymoney")));
			m.put("shipping_fee", ShopApi.money(o.getDoubleValue("shipping_fee")));
			m.put("can_review", ShopApi.canReview(o));
			m.put("credits", String.valueOf(o.getIntValue("credits")));
			m.put("seller_list", new ArrayList<Object>(groups.values()));
			list.add(m);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("pageTotal", ShopApi.pageTotal(found.size(), req, 10));
		data.put("order_list", list);
		return data;
	}

	static Object express(Request req) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("express_list", BackendServer.state().table("shop_express"));
		return data;
	}

	/**
	 * A refund (status 1: is_receive 1/2, goods_number up to the bought count, shipping_fee up to the order's,
	 * refund_explain) or a return (status 2: express_key of shop_express, express_no) of one paid goods line, once.
	 * A line may be refunded once paid, and returned once received.
	 */
	static Object orderCancel(Request req) {
		JSONObject u = UserApi.user(req, "verify_code");
		JSONObject order = BackendServer.state().find("shop_orders", "order_id", req.require("order_id"));
		if (order == null || order.getIntValue("uid") != u.getIntValue("uid")) {
			throw new ApiError("订单不存在!");
		}
		JSONObject line = null;
		for (Object x : order.getJSONArray("goods")) {
			if (((JSONObject) x).getString("order_goods_id").equals(req.get("order_goods_id"))) {
				line = (JSONObject) x;
			}
		}
		if (line == null) {
			throw new ApiError("订单中没有该商品!");
		}
		int st = order.getIntValue("status");
		int type = req.getInt("status", 0);
		if (line.containsKey("refund")) {
			throw new ApiError("该商品已申请过退款/退货!");
		}
		if (st == ShopApi.UNPAID || type != (st == ShopApi.RECEIVED ? 2 : 1)) {
			throw new ApiError("该订单不能" + (type == 2 ? "退货!" : "退款!"));
		}
		JSONObject refund = new JSONObject(true);
		refund.put("status", type);
		if (type == 1) {
			int n = req.getInt("goods_number", 0);
			double fee = req.getDouble("shipping_fee", 0);
			int receive = req.getInt("is_receive", 0);
			if (n < 1 || n > line.getIntValue("goods_number")) {
				throw new ApiError("退款数量错误!");
			}
			if (fee < 0 || fee > order.getDoubleValue("shipping_fee") + 0.005) {
				throw new ApiError("你输入的邮费大于可退额度!");
			}
			if (receive != 1 && receive != 2) {
				throw new ApiError("请选择是否收货!");
			}
			refund.put("is_receive", receive);
			refund.put("goods_number", n);
			refund.put("shipping_fee", fee);
			refund.put("money", cents(n * line.getDoubleValue("price") + fee));
			refund.put("refund_explain", req.get("refund_explain", ""));
		} else {
			String key = req.get("express_key", "");
			if (BackendServer.state().find("shop_express", "express_key", key) == null) {
				throw new ApiError("请选择快递公司!");
			}
			refund.put("express_key", key);
			refund.put("express_no", req.require("express_no"));
		}
		line.put("refund", refund);
		return "申请成功!";
	}

	/** review_type 0: the user's comments on shops; 1: the user's goods reviews; newest first; page, pageSize. */
	static Object myReviews(Request req) {
		JSONObject u = UserApi.user(req, "verify_code");
		boolean goods = req.getInt("review_type", 0) == 1;
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (JSONObject r : ShopApi.rows(goods ? "goods_reviews" : "shop_comments")) {
			if (r.getIntValue("uid") != u.getIntValue("uid")) {
				continue;
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			if (goods) {
				JSONObject g = ShopApi.goods(r.getString("goods_id"));
				JSONObject seller = BackendServer.state().find("shop_sellers", "uid", g.getString("seller_uid"));
				m.put("goods_id", g.getString("id"));
				m.put("seller_id", g.getString("seller_uid"));
				m.put("shop_id", seller == null ? "" : seller.getString("shop_id"));
				m.put("logo", g.getString("logo"));
				m.put("name", g.getString("name"));
				m.put("price", ShopApi.money(g.getDoubleValue("price")));
				m.put("ctime", r.getString("review_time"));
				m.put("content", r.getString("content"));
				m.put("total_score", r.getDoubleValue("total_score"));
			} else {
				JSONObject shop = BackendServer.state().merchant(r.getString("shop_id"));
				JSONObject seller = BackendServer.state().find("shop_sellers", "shop_id", r.getString("shop_id"));
				m.put("seller_id", seller == null ? "" : seller.getString("uid"));
				m.put("shop_id", r.getString("shop_id"));
				m.put("logo", shop == null ? "" : shop.getString("logo"));
				m.put("name", shop == null ? "" : shop.getString("name"));
				m.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(r.getLongValue("time") * 1000)));
				m.put("content", r.getString("comment"));
				m.put("total_score", Math.round((r.getDoubleValue("surroundings_score") + r.getDoubleValue("product_score")
						+ r.getDoubleValue("service_score")) * 10 / 3.0) / 10.0);
			}
			found.add(m);
		}
		Collections.reverse(found);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("pageTotal", ShopApi.pageTotal(found.size(), req, 10));
		data.put("review_list", ShopApi.page(found, req, 10));
		return data;
	}

	/** Marks an order paid and takes the points it used. */
	static void paid(JSONObject order) {
		order.put("status", ShopApi.PAID);
		JSONObject c = credits(BackendServer.state().find("users", "uid", order.getString("uid")));
		c.put("credits", c.getDoubleValue("credits") - order.getDoubleValue("credits"));
	}

	/** An order's goods plus shipping, less its coupon (seed orders have only goods and shipping). */
	static double totalMoney(JSONObject o) {
		if (o.containsKey("total_money")) {
			return o.getDoubleValue("total_money");
		}
		double sum = o.getDoubleValue("shipping_fee");
		for (Object x : o.getJSONArray("goods")) {
			sum += ((JSONObject) x).getDoubleValue("price") * ((JSONObject) x).getIntValue("goods_number");
		}
		return cents(sum);
	}

	/** The goods fields a cart or order line shows. */
	static Map<String, Object> goodsRow(JSONObject g) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("goods_id", g.getString("id"));
		item.put("goods_logo", g.getString("logo"));
		item.put("goods_name", g.getString("name"));
		item.put("price", g.getDoubleValue("price"));
		return item;
	}

	/** The goods_list of goods g's seller group, the group made when it is the first of its seller. */
	@SuppressWarnings("unchecked")
	static List<Object> group(Map<String, Map<String, Object>> groups, JSONObject g) {
		String uid = g.getString("seller_uid");
		Map<String, Object> group = groups.get(uid);
		if (group == null) {
			JSONObject seller = BackendServer.state().find("shop_sellers", "uid", uid);
			group = new LinkedHashMap<String, Object>();
			group.put("seller_uid", uid);
			group.put("shop_id", seller == null ? "" : seller.getString("shop_id"));
			group.put("seller_name", seller == null ? "" : seller.getString("name"));
			group.put("goods_list", new ArrayList<Object>());
			groups.put(uid, group);
		}
		return (List<Object>) group.get("goods_list");
	}

	/** "颜色:黑色 容量:500ml" from the goods' option groups and the chosen names. */
	static String typesText(JSONObject g, String value) {
		JSONArray sorts = g.getJSONArray("sorts");
		String[] values = value == null || value.isEmpty() ? new String[0] : value.split(",");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < values.length && i < sorts.size(); i++) {
			b.append(i > 0 ? " " : "").append(sorts.getJSONObject(i).getString("name")).append(':').append(values[i]);
		}
		return b.toString();
	}

	static List<JSONObject> addresses(JSONObject u) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : ShopApi.rows("shop_addresses")) {
			if (a.getIntValue("uid") == u.getIntValue("uid")) {
				out.add(a);
			}
		}
		return out;
	}

	/** realname, region (address_name "p|c|d" of places: province, city, district), address, zip, mobile. */
	static void fill(JSONObject a, Request req) {
		String[] region = req.get("address_name", "").split("\\|");
		String[] keys = { "province", "city", "district" };
		for (int i = 0; i < 3; i++) {
			JSONObject p = i < region.length ? placeOf(region[i]) : null;
			if (p == null || i > 0 && p.getIntValue("pid") != a.getIntValue(keys[i - 1])) {
				throw new ApiError("请选择区域!");
			}
			a.put(keys[i], p.getIntValue("id"));
		}
		for (String k : new String[] { "realname", "address", "zip", "mobile" }) {
			String v = req.get(k, "").trim();
			if (v.isEmpty()) {
				throw new ApiError("收货地址信息不完整!");
			}
			a.put(k, v);
		}
	}

	static JSONObject placeOf(String id) {
		try {
			return BackendServer.state().place(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** "重庆市江北区": province, city (left out when it repeats the province) and district names. */
	static String addressText(JSONObject a) {
		String p = BackendServer.state().place(a.getIntValue("province")).getString("name");
		String c = BackendServer.state().place(a.getIntValue("city")).getString("name");
		return p + (c.equals(p) ? "" : c) + BackendServer.state().place(a.getIntValue("district")).getString("name");
	}

	/** The user's points row, made with 0 points when there is none. */
	static JSONObject credits(JSONObject u) {
		JSONObject c = BackendServer.state().find("shop_credits", "uid", u.getString("uid"));
		if (c == null) {
			c = new JSONObject(true);
			c.put("uid", u.getIntValue("uid"));
			c.put("credits", 0);
			BackendServer.state().table("shop_credits").add(c);
		}
		return c;
	}

	static double parities() {
		return BackendServer.state().seed.getDoubleValue("shop_credit_parities");
	}

	static double cents(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
