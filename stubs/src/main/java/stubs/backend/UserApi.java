// Stand-in backend for the app's servers (not the real server): the app_gateway/user/... group. Users live in the
// data file's "users" table; a verify_code names one (see BackendState.userByCode).
package stubs.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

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
		int uid = 1;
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
		u.put("user_level", "普通会员");
		u.put("money", "0.00");
		u.put("available_money", "0.00");
		u.put("freeze_money", "0.00");
		u.put("enter_money", "0.00");
		s.table("users").add(u);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("uid", String.valueOf(uid));
		data.put("password", u.getString("password"));
		data.put("manage_password", u.getString("manage_password"));
		data.put("msg", "注册成功!您的账号:" + f[0] + ",登录密码:" + u.getString("password") + ",二级密码:" + u.getString("manage_password"));
		return data;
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
}
