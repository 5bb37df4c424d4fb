// Stand-in backend for the app's servers (not the real server): the member's money and team in the
// app_gateway/user/... group: account summary, member data, team tree and its orders, SMS codes, transfers,
// withdrawals and the bank account. Balances live in the user rows (commission account: money, available_money,
// freeze_money) and in the data file's "accounts" table (recharge account, tax, charity); the team tree in "team"
// (parent_uid), members' orders in "team_orders", sent codes in "sms_codes", records in "transfer_records" and
// "withdrawals", bank data in "banks", "bank_accounts" and "bank_areas", member cards in "member_cards".
package stubs.backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class MoneyApi {
	private static final String[] LEVELS = { "one", "two", "three", "four" };
	/** Purposes of an SMS code, as the app sends them. */
	static final String SMS_BANK = "2", SMS_TRANSFER = "4", SMS_WITHDRAW = "5";
	private static final Random RANDOM = new Random();

	private MoneyApi() {
	}

	static void register() {
		BackendServer.route("/app_gateway/user/user_accounts_info", MoneyApi::accountsInfo);
		BackendServer.route("/app_gateway/user/do_edit_user_info", MoneyApi::editUserInfo);
		BackendServer.route("/app_gateway/user/user_child", MoneyApi::userChild);
		BackendServer.route("/app_gateway/user/child_user_order", MoneyApi::childUserOrder);
		BackendServer.route("/app_gateway/user/account_info", MoneyApi::accountInfo);
		BackendServer.route("/app_gateway/user/send_sms_code", MoneyApi::sendSmsCode);
		BackendServer.route("/app_gateway/user/online_transfer", MoneyApi::onlineTransfer);
		BackendServer.route("/app_gateway/user/transfer_accounts_records", MoneyApi::transferRecords);
		BackendServer.route("/app_gateway/user/withdrawal_apply", MoneyApi::withdrawalApply);
		BackendServer.route("/app_gateway/user/my_withdrawal_apply", MoneyApi::myWithdrawals);
		BackendServer.route("/app_gateway/user/repeal_apply", MoneyApi::repealApply);
		BackendServer.route("/app_gateway/user/bank_info", MoneyApi::bankInfo);
		BackendServer.route("/app_gateway/user/edit_bank_info", MoneyApi::editBankInfo);
	}

	/** The '#'-separated parts of user_verify_code; at least n of them. */
	static String[] parts(Request req, int n) {
		String plain = VerifyCode.decode(req.get("user_verify_code"));
		String[] f = plain == null ? new String[0] : plain.split("#", -1);
		if (f.length < n) {
			throw new ApiError("用户验证失败,请重新登录!");
		}
		return f;
	}

	/** The user named by parts 0 (username) and 1 (uid). */
	static JSONObject user(String[] f) {
		JSONObject u = BackendServer.state().find("users", "username", f[0]);
		if (u == null || !u.getString("uid").equals(f[1])) {
			throw new ApiError("用户验证失败,请重新登录!");
		}
		return u;
	}

	/** The user's row of "accounts", created with zero balances when missing. */
	static JSONObject account(JSONObject u) {
		BackendState s = BackendServer.state();
		JSONObject a = s.find("accounts", "uid", u.getString("uid"));
		if (a == null) {
			a = new JSONObject(true);
			a.put("uid", u.getIntValue("uid"));
			for (String k : new String[] { "tax_money", "recharge_money", "available_recharge_money", "charity_money" }) {
				a.put(k, "0.00");
			}
			s.table("accounts").add(a);
		}
		return a;
	}

	static BigDecimal num(JSONObject row, String key) {
		String v = row.getString(key);
		return v == null || v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
	}

	static void add(JSONObject row, String key, BigDecimal amount) {
		row.put(key, num(row, key).add(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static int nextId(String table, String field) {
		int id = 1;
		for (Object o : BackendServer.state().table(table)) {
			id = Math.max(id, ((JSONObject) o).getIntValue(field) + 1);
		}
		return id;
	}

	/** A page of list (newest first when reversed) and pageTotal, under the given key. */
	static Map<String, Object> page(Request req, List<?> list, String key) {
		int size = Math.max(1, req.getInt("pageSize", 10));
		int page = Math.max(1, req.getInt("page", 1));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("pageTotal", Math.max(1, (list.size() + size - 1) / size));
		int from = Math.min(list.size(), (page - 1) * size);
		data.put(key, new ArrayList<Object>(list.subList(from, Math.min(list.size(), from + size))));
		return data;
	}

	// ---- team ----

	static List<JSONObject> children(String uid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : BackendServer.state().table("team")) {
			JSONObject m = (JSONObject) o;
			if (m.getString("parent_uid").equals(uid)) {
				out.add(m);
			}
		}
		return out;
	}

	/** The members level steps below uid (1 = direct). */
	static List<JSONObject> members(String uid, int level) {
		List<JSONObject> now = children(uid);
		for (int i = 1; i < level; i++) {
			List<JSONObject> next = new ArrayList<JSONObject>();
			for (JSONObject m : now) {
				next.addAll(children(m.getString("uid")));
			}
			now = next;
		}
		return now;
	}

	/** A member's team result: the paid money of its own orders (refunds left out) and of its whole downline. */
	static BigDecimal yeji(String uid) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Object o : BackendServer.state().table("team_orders")) {
			JSONObject order = (JSONObject) o;
			if (order.getString("uid").equals(uid) && !order.getString("status").contains("退款")) {
				sum = sum.add(num(order, "pay_money"));
			}
		}
		for (JSONObject m : children(uid)) {
			sum = sum.add(yeji(m.getString("uid")));
		}
		return sum;
	}

	/** The team result of a user's whole downline. */
	static BigDecimal downlineYeji(String uid) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JSONObject m : children(uid)) {
			sum = sum.add(yeji(m.getString("uid")));
		}
		return sum;
	}

	/** A team row as the list shows it. */
	static Map<String, Object> member(JSONObject m) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("uid", m.getString("uid"));
		row.put("realname", m.getString("realname"));
		row.put("telephone", m.getString("telephone"));
		row.put("team_yeji", yeji(m.getString("uid")).setScale(2).toPlainString());
		row.put("reg_time_format", m.getString("reg_time"));
		row.put("level_name", m.getString("level_name"));
		row.put("is_operation", m.getString("is_operation"));
		row.put("status", m.getIntValue("status"));
		return row;
	}

	/** user_verify_code = username#uid: balances with their names, team result and member counts per level. */
	static Object accountsInfo(Request req) {
		JSONObject u = user(parts(req, 2));
		JSONObject a = account(u);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		String[][] fields = { { "tax_money", "冻结个税" }, { "money", "佣金余额" }, { "freeze_money", "冻结金额" },
				{ "effective_money", "可用佣金" }, { "recharge_money", "充值余额" }, { "tatol_yeji", "团队业绩" },
				{ "charity_money", "爱心基金" } };
		for (String[] f : fields) {
			String v;
			if (f[0].equals("effective_money")) {
				v = u.getString("available_money");
			} else if (f[0].equals("tatol_yeji")) {
				v = downlineYeji(u.getString("uid")).setScale(2).toPlainString();
			} else {
				v = (u.containsKey(f[0]) ? u : a).getString(f[0]);
			}
			data.put(f[0], v);
			data.put(f[0] + "_name", f[1]);
		}
		for (int i = 0; i < LEVELS.length; i++) {
			List<JSONObject> level = members(u.getString("uid"), i + 1);
			int valid = 0;
			for (JSONObject m : level) {
				valid += m.getIntValue("status") == 2 ? 1 : 0;
			}
			data.put(LEVELS[i] + "_user_sum_child", String.valueOf(level.size()));
			data.put(LEVELS[i] + "_user_child", String.valueOf(valid));
		}
		return data;
	}

	/** user_verify_code = username#uid, search_tlever = 1..4, page, pageSize. */
	static Object userChild(Request req) {
		JSONObject u = user(parts(req, 2));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (JSONObject m : members(u.getString("uid"), req.getInt("search_tlever", 1))) {
			list.add(member(m));
		}
		return page(req, list, "user_list");
	}

	/** user_verify_code = username#uid, uid = a member of the user's team (any level), page, pageSize. */
	static Object childUserOrder(Request req) {
		JSONObject u = user(parts(req, 2));
		JSONObject m = null;
		for (int level = 1; level <= LEVELS.length && m == null; level++) {
			for (JSONObject c : members(u.getString("uid"), level)) {
				if (c.getString("uid").equals(req.get("uid"))) {
					m = c;
				}
			}
		}
		if (m == null) {
			throw new ApiError("该会员不在您的团队中!");
		}
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (Object o : BackendServer.state().table("team_orders")) {
			if (((JSONObject) o).getString("uid").equals(m.getString("uid"))) {
				orders.add(0, (JSONObject) o);
			}
		}
		Map<String, Object> data = page(req, orders, "order_list");
		Map<String, Object> row = member(m);
		row.put("status", m.getIntValue("status") == 2 ? "有效会员" : "无效会员");
		row.remove("uid");
		data.putAll(row);
		return data;
	}

	// ---- member data ----

	/** user_verify_code = username#uid#cardno#security_code#email#remark#manage_password. */
	static Object editUserInfo(Request req) {
		String[] f = parts(req, 7);
		JSONObject u = user(f);
		if (!u.getString("manage_password").equals(f[6])) {
			throw new ApiError("二级密码错误!");
		}
		String cardno = u.getString("cardno");
		if (cardno == null || cardno.isEmpty()) {
			JSONObject card = BackendServer.state().find("member_cards", "cardno", f[2]);
			if (card == null || card.getIntValue("uid") != 0 || !card.getString("security_code").equals(f[3])) {
				throw new ApiError("会员卡号或防伪码错误!");
			}
			card.put("uid", u.getIntValue("uid"));
			u.put("cardno", f[2]);
		} else if (!cardno.equals(f[2])) {
			throw new ApiError("会员卡号不能修改!");
		}
		u.put("email", f[4]);
		u.put("remark", f[5]);
		return "修改资料成功!";
	}

	// ---- money ----

	static Map<String, Object> capital(JSONObject u) {
		JSONObject a = account(u);
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("money", u.getString("money"));
		c.put("available_money", u.getString("available_money"));
		c.put("tax_money", a.getString("tax_money"));
		c.put("recharge_money", a.getString("recharge_money"));
		c.put("available_recharge_money", a.getString("available_recharge_money"));
		c.put("least_recharge_money", num(a, "recharge_money").subtract(num(a, "available_recharge_money")).setScale(2).toPlainString());
		return c;
	}

	/** user_verify_code = username#uid. */
	static Object accountInfo(Request req) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("capital_info", capital(user(parts(req, 2))));
		return data;
	}

	/** user_verify_code = username#purpose (2 bank data, 4 transfer, 5 withdrawal): a new code goes to the user's phone. */
	static Object sendSmsCode(Request req) {
		String[] f = parts(req, 2);
		JSONObject u = BackendServer.state().find("users", "username", f[0]);
		if (u == null) {
			throw new ApiError("用户不存在!");
		}
		String code = String.valueOf(100000 + RANDOM.nextInt(900000));
		JSONObject row = smsRow(f[0], f[1]);
		if (row == null) {
			row = new JSONObject(true);
			row.put("username", f[0]);
			row.put("purpose", f[1]);
			BackendServer.state().table("sms_codes").add(row);
		}
		row.put("code", code);
		JSONObject sms = new JSONObject(true);
		sms.put("telephone", u.getString("telephone"));
		sms.put("text", "您的验证码:" + code);
		BackendServer.state().table("sms").add(sms);
		return "发送成功!";
	}

	static JSONObject smsRow(String username, String purpose) {
		for (Object o : BackendServer.state().table("sms_codes")) {
			JSONObject r = (JSONObject) o;
			if (r.getString("username").equals(username) && r.getString("purpose").equals(purpose)) {
				return r;
			}
		}
		return null;
	}

	/** Checks the last code sent to the user for purpose; a used code is gone. */
	static void useSmsCode(JSONObject u, String purpose, String code) {
		JSONObject r = smsRow(u.getString("username"), purpose);
		if (r == null || !r.getString("code").equals(code)) {
			throw new ApiError("短信验证码错误!");
		}
		BackendServer.state().table("sms_codes").remove(r);
	}

	/** An amount of whole hundreds, at least 100. */
	static BigDecimal amount(String s) {
		BigDecimal a;
		try {
			a = new BigDecimal(s);
		} catch (NumberFormatException e) {
			throw new ApiError("金额错误!");
		}
		if (a.compareTo(new BigDecimal(100)) < 0 || a.remainder(new BigDecimal(100)).signum() != 0) {
			throw new ApiError("金额必须是100的整数倍!");
		}
		return a;
	}

	/** The row and the total / available keys of account type 1 (commission) or 2 (recharge). */
	static Object[] pocket(JSONObject u, String type) {
		if ("1".equals(type) || "money".equals(type)) {
			return new Object[] { u, "money", "available_money", "佣金账户" };
		}
		if ("2".equals(type) || "recharge_money".equals(type)) {
			return new Object[] { account(u), "recharge_money", "available_recharge_money", "充值账户" };
		}
		throw new ApiError("账户类型错误!");
	}

	static void move(Object[] pocket, BigDecimal amount) {
		add((JSONObject) pocket[0], (String) pocket[1], amount);
		add((JSONObject) pocket[0], (String) pocket[2], amount);
	}

	static void record(JSONObject u, String type, BigDecimal amount, Object[] pocket, String remark) {
		JSONObject r = new JSONObject(true);
		r.put("uid", u.getIntValue("uid"));
		r.put("record_type", type);
		r.put("remark", remark);
		r.put("trans_money", amount.setScale(2).toPlainString());
		r.put("left_money", ((JSONObject) pocket[0]).getString((String) pocket[1]));
		r.put("ctime", now());
		BackendServer.state().table("transfer_records").add(r);
	}

	/** user_verify_code = username#uid#outType#inType#sms#amount#rollin_user#second_password#vipphone. */
	static Object onlineTransfer(Request req) {
		String[] f = parts(req, 9);
		JSONObject u = user(f);
		useSmsCode(u, SMS_TRANSFER, f[4]);
		if (!u.getString("manage_password").equals(f[7])) {
			throw new ApiError("二级密码错误!");
		}
		JSONObject to = BackendServer.state().find("users", "username", f[6]);
		if (to == null || !to.getString("telephone").equals(f[8])) {
			throw new ApiError("转入会员账号或手机号错误!");
		}
		BigDecimal amount = amount(f[5]);
		Object[] out = pocket(u, f[2]);
		Object[] in = pocket(to, f[3]);
		if (out[0] == in[0]) {
			throw new ApiError("转出和转入不能是同一账户!");
		}
		if (num((JSONObject) out[0], (String) out[2]).compareTo(amount) < 0) {
			throw new ApiError(out[3] + "可用余额不足!");
		}
		move(out, amount.negate());
		move(in, amount);
		record(u, "转出", amount.negate(), out, "转入" + to.getString("username") + "的" + in[3]);
		record(to, "转入", amount, in, "来自" + u.getString("username") + "的" + out[3]);
		return "转账成功!";
	}

	/** user_verify_code = username#uid, page, pageSize: newest first. */
	static Object transferRecords(Request req) {
		JSONObject u = user(parts(req, 2));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : BackendServer.state().table("transfer_records")) {
			if (((JSONObject) o).getString("uid").equals(u.getString("uid"))) {
				list.add(0, (JSONObject) o);
			}
		}
		return page(req, list, "records_list");
	}

	/**
	 * user_verify_code = username#uid#bank_name#bank_account#type#sms#amount#second_password, type money or
	 * recharge_money (10% fee). The amount leaves the account at once and stays frozen while the request is pending.
	 */
	static Object withdrawalApply(Request req) {
		String[] f = parts(req, 8);
		JSONObject u = user(f);
		useSmsCode(u, SMS_WITHDRAW, f[5]);
		if (!u.getString("manage_password").equals(f[7])) {
			throw new ApiError("二级密码错误!");
		}
		String carno = u.getString("blank_carno");
		if (carno == null || carno.isEmpty() || !carno.equals(f[3]) || !f[2].equals(u.getString("blank_name"))) {
			throw new ApiError("银行资料不符,请先完善银行资料!");
		}
		BigDecimal amount = amount(f[6]);
		Object[] out = pocket(u, f[4]);
		if (num((JSONObject) out[0], (String) out[2]).compareTo(amount) < 0) {
			throw new ApiError(out[3] + "可提现余额不足!");
		}
		BigDecimal fee = "recharge_money".equals(out[1]) ? amount.multiply(new BigDecimal("0.10")) : BigDecimal.ZERO;
		move(out, amount.negate());
		add(u, "freeze_money", amount);
		JSONObject w = new JSONObject(true);
		w.put("id", String.valueOf(nextId("withdrawals", "id")));
		w.put("uid", u.getIntValue("uid"));
		w.put("type", out[1]);
		w.put("bank_account", f[3]);
		w.put("apply_money", amount.setScale(2).toPlainString());
		w.put("factorage", fee.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
		w.put("pay_money", amount.subtract(fee).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
		w.put("apply_time", now());
		w.put("realname", u.getString("realname"));
		w.put("status", 1);
		BackendServer.state().table("withdrawals").add(w);
		return "提现申请已提交,请等待审核!";
	}

	/** user_verify_code = username#uid, page, pageSize: newest first. */
	static Object myWithdrawals(Request req) {
		JSONObject u = user(parts(req, 2));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : BackendServer.state().table("withdrawals")) {
			if (((JSONObject) o).getString("uid").equals(u.getString("uid"))) {
				list.add(0, (JSONObject) o);
			}
		}
		return page(req, list, "apply_list");
	}

	/** user_verify_code = username#uid#id: a pending request of the user is cancelled and its money goes back. */
	static Object repealApply(Request req) {
		String[] f = parts(req, 3);
		JSONObject u = user(f);
		JSONObject w = BackendServer.state().find("withdrawals", "id", f[2]);
		if (w == null || !w.getString("uid").equals(u.getString("uid")) || w.getIntValue("status") != 1) {
			throw new ApiError("该申请不能撤销!");
		}
		BigDecimal amount = num(w, "apply_money");
		move(pocket(u, w.getString("type")), amount);
		add(u, "freeze_money", amount.negate());
		w.put("status", 6);
		return "撤销成功!";
	}

	// ---- bank account ----

	static JSONObject bankArea(String aid) {
		for (JSONObject a : BackendServer.state().bankAreas) {
			if (a.getString("aid").equals(aid)) {
				return a;
			}
		}
		return null;
	}

	/** user_verify_code = username#uid: the bank account on file and the banks to choose from. */
	static Object bankInfo(Request req) {
		JSONObject u = user(parts(req, 2));
		BackendState s = BackendServer.state();
		JSONObject b = s.find("bank_accounts", "uid", u.getString("uid"));
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("isAlter", b == null ? "0" : "1");
		info.put("bank_username", u.getString("blank_username"));
		info.put("bank", b == null ? "" : s.find("banks", "bank_id", b.getString("bank_id")).getString("bank_name"));
		info.put("bank_account", b == null ? "" : b.getString("bank_account"));
		JSONObject city = b == null ? null : bankArea(b.getString("bank_city"));
		JSONObject province = city == null ? null : bankArea(city.getString("pid"));
		info.put("bank_province_name", province == null ? "" : province.getString("name"));
		info.put("bank_province", province == null ? "" : province.getString("aid"));
		info.put("bank_city_name", city == null ? "" : city.getString("name"));
		info.put("bank_city", city == null ? "" : city.getString("aid"));
		info.put("bank_address", b == null ? "" : b.getString("bank_address"));
		info.put("bank_list", s.table("banks"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("bank_info", info);
		return data;
	}

	/** user_verify_code = username#uid#bank_id#bank_account#bank_city#bank_address#sms_code. */
	static Object editBankInfo(Request req) {
		String[] f = parts(req, 7);
		JSONObject u = user(f);
		useSmsCode(u, SMS_BANK, f[6]);
		BackendState s = BackendServer.state();
		JSONObject bank = s.find("banks", "bank_id", f[2]);
		JSONObject city = bankArea(f[4]);
		if (bank == null || city == null || city.getIntValue("level") != 2 || f[3].isEmpty() || f[5].isEmpty()) {
			throw new ApiError("银行资料不完整!");
		}
		JSONObject b = s.find("bank_accounts", "uid", u.getString("uid"));
		if (b == null) {
			b = new JSONObject(true);
			b.put("uid", u.getIntValue("uid"));
			s.table("bank_accounts").add(b);
		}
		b.put("bank_id", f[2]);
		b.put("bank_account", f[3]);
		b.put("bank_city", f[4]);
		b.put("bank_address", f[5]);
		u.put("blank_name", bank.getString("bank_name"));
		u.put("blank_carno", f[3]);
		if (u.getString("blank_username") == null || u.getString("blank_username").isEmpty()) {
			u.put("blank_username", u.getString("realname"));
		}
		return "修改成功!";
	}
}
