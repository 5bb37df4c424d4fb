// Stand-in backend for the app's servers (not the real server): the app_gateway/user/... group and the app's
// feedback. Users live in the data file's "users" table; a verify_code names one (see BackendState.userByCode).
// Lottery: "lottery_prizes" (weighted), "lottery_chances" (uid, chances), "lottery_records" (the winners), "lottery_rule".
package stubs.backend;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class UserApi {
	/** Fields of a user row the app reads as UserInfo; the rest (password, manage_password, ...) stay on the server. */
	static final String[] INFO = { "uid", "username", "is_recommend_user", "realname", "cardno", "telephone", "id_card_no",
			"email", "blank_name", "blank_carno", "blank_username", "money", "enter_money", "freeze_money",
			"available_money", "city_info", "url", "user_level", "recommend_name", "remark" };

	private UserApi() {
	}

	static void register() {
		BackendServer.route("/app_gateway/user/login", UserApi::login);
		BackendServer.route("/app_gateway/user/user_register", UserApi::userRegister);
		BackendServer.route("/app_gateway/user/user_send_reg_msg", UserApi::sendRegMsg);
		BackendServer.route("/app_gateway/user/user_lottery", UserApi::lottery);
		BackendServer.route("/app_gateway/user/search_lottery_list", UserApi::lotteryList);
		BackendServer.route("/app_gateway/user/lottery_rule", UserApi::lotteryRule);
		BackendServer.route("/app_gateway/app/user_feedback", UserApi::feedback);
	}

	/** The user a request's verify_code (or another named parameter) stands for; an error reply when none. */
	static JSONObject user(Request req, String param) {
		JSONObject u = BackendServer.state().userByCode(req.get(param));
		if (u == null) {
			throw new ApiError("用户验证失败,请重新登录!");
		}
		return u;
	}

	static Map<String, Object> info(JSONObject u) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		for (String k : INFO) {
			if (u.containsKey(k)) {
				info.put(k, u.get(k));
			}
		}
		return info;
	}

	/** verify_code = "username#password". */
	static Object login(Request req) {
		String plain = VerifyCode.decode(req.get("verify_code"));
		int cut = plain == null ? -1 : plain.indexOf('#');
		JSONObject u = cut < 0 ? null : BackendServer.state().find("users", "username", plain.substring(0, cut));
		if (u == null || !u.getString("password").equals(plain.substring(cut + 1))) {
			throw new ApiError("用户名或密码错误!");
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("user_info", info(u));
		return data;
	}

	/** verify_code = "account#name#id_card#mobile#password#second_password"; empty passwords are made up. */
	static Object userRegister(Request req) {
		String plain = VerifyCode.decode(req.get("verify_code"));
		String[] f = plain == null ? new String[0] : plain.split("#", -1);
		if (f.length < 6 || f[0].isEmpty() || f[1].isEmpty() || f[3].isEmpty()) {
			throw new ApiError("注册信息不完整!");
		}
		BackendState s = BackendServer.state();
		if (s.find("users", "username", f[0]) != null) {
			throw new ApiError("该账号已被注册!");
		}
		JSONObject u = addUser(f, "普通会员", 1);
		u.put("url", "http://www.shop.example/?recommend=" + f[0]);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("uid", u.getString("uid"));
		data.put("password", u.getString("password"));
		data.put("manage_password", u.getString("manage_password"));
		data.put("msg", "注册成功!您的账号:" + f[0] + ",登录密码:" + u.getString("password") + ",二级密码:" + u.getString("manage_password"));
		return data;
	}

	/**
	 * A new member account from the "account#name#id_card#mobile#password#second_password" fields (empty passwords
	 * are made up), with the next free uid, at least from.
	 */
	static JSONObject addUser(String[] f, String level, int from) {
		BackendState s = BackendServer.state();
		int uid = from;
		for (Object o : s.table("users")) {
			uid = Math.max(uid, ((JSONObject) o).getIntValue("uid") + 1);
		}
		JSONObject u = new JSONObject(true);
		u.put("uid", uid);
		u.put("username", f[0]);
		u.put("realname", f[1]);
		u.put("id_card_no", f[2]);
		u.put("telephone", f[3]);
		u.put("password", f[4].isEmpty() ? String.valueOf(100000 + uid) : f[4]);
		u.put("manage_password", f[5].isEmpty() ? String.valueOf(200000 + uid) : f[5]);
		u.put("user_level", level);
		u.put("money", "0.00");
		u.put("available_money", "0.00");
		u.put("freeze_money", "0.00");
		u.put("enter_money", "0.00");
		s.table("users").add(u);
		return u;
	}

	/** verify_code = "uid#password#manage_password": the account data goes to the user's phone (kept as sent). */
	static Object sendRegMsg(Request req) {
		String plain = VerifyCode.decode(req.get("verify_code"));
		String[] f = plain == null ? new String[0] : plain.split("#", -1);
		JSONObject u = f.length < 3 ? null : BackendServer.state().find("users", "uid", f[0]);
		if (u == null || !u.getString("password").equals(f[1])) {
			throw new ApiError("发送失败!");
		}
		JSONObject sms = new JSONObject(true);
		sms.put("telephone", u.getString("telephone"));
		sms.put("text", "账号:" + u.getString("username") + ",登录密码:" + f[1] + ",二级密码:" + f[2]);
		BackendServer.state().table("sms").add(sms);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("sms", "true");
		return data;
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** verify_code names the user; one draw uses one chance, the prize is drawn by weight and kept among the winners. */
	static Object lottery(Request req) {
		JSONObject u = user(req, "verify_code");
		BackendState s = BackendServer.state();
		JSONObject chance = s.find("lottery_chances", "uid", u.getString("uid"));
		if (chance == null || chance.getIntValue("chances") <= 0) {
			throw new ApiError("您暂无抽奖机会,在合作商家消费一次即可获得一次抽奖机会");
		}
		chance.put("chances", chance.getIntValue("chances") - 1);
		int total = 0;
		for (Object o : s.table("lottery_prizes")) {
			total += ((JSONObject) o).getIntValue("weight");
		}
		int pick = new Random().nextInt(total);
		JSONObject prize = null;
		for (Object o : s.table("lottery_prizes")) {
			prize = (JSONObject) o;
			pick -= prize.getIntValue("weight");
			if (pick < 0) {
				break;
			}
		}
		JSONObject record = new JSONObject(true);
		record.put("uid", u.getString("uid"));
		record.put("name", u.getString("realname"));
		record.put("username", u.getString("username"));
		record.put("prize_level", prize.getIntValue("prize_level"));
		record.put("prize_name", prize.getString("prize_name"));
		record.put("datetime", today());
		s.table("lottery_records").add(record);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("result", "恭喜您抽中" + prize.getString("prize_name") + ",剩余抽奖机会" + chance.getIntValue("chances") + "次");
		return data;
	}

	/** datetime = yyyy-MM-dd (today when missing): that day's winners, best prize first. */
	static Object lotteryList(Request req) {
		String day = req.get("datetime", today());
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : BackendServer.state().table("lottery_records")) {
			JSONObject r = (JSONObject) o;
			if (day.equals(r.getString("datetime"))) {
				list.add(r);
			}
		}
		list.sort((a, b) -> a.getIntValue("prize_level") - b.getIntValue("prize_level"));
		return list;
	}

	static Object lotteryRule(Request req) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("content", BackendServer.state().seed.getString("lottery_rule"));
		return data;
	}

	/** content (required), contact_by: kept in the "feedback" table. */
	static Object feedback(Request req) {
		JSONObject f = new JSONObject(true);
		f.put("content", req.require("content"));
		f.put("contact_by", req.get("contact_by", ""));
		f.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		BackendServer.state().table("feedback").add(f);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("result", "1");
		return data;
	}
}
