// Stand-in backend for the app's servers (not the real server): the state it serves, held in memory and
// seeded from a JSON data file (stubs/data/seed.json).
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BackendState {
	/** The whole data file as read, for groups that keep their data in it. */
	public final JSONObject seed;
	public String areaVersion;
	/** Provinces, cities and towns: id, pid, level (1 country, 2 province, 3 city, 4 town), name, pinYin. */
	public final List<JSONObject> places;
	public String categoryVersion;
	/** CategoryInfo rows: cid, name, pid, level ("1" or "2"), index. */
	public final List<JSONObject> categories;
	/** Town id (or "0" for anywhere else) to the cids of its hot categories. */
	public final JSONObject hotCategories;
	/** AdImage rows plus "type", the ad slot the app asks for. */
	public final List<JSONObject> ads;
	/** PreferentialInfo rows plus town, cid (level 2), recommend (promoted) and is_app_recommend (home page). */
	public final List<JSONObject> merchants;
	public boolean payCostOpen;
	public String payCostClosedDesc;
	/** Bank areas (table area_code in the app): aid, pid, level (1 province, 2 city), name, city_code. */
	public final List<JSONObject> bankAreas;
	/** Files uploaded by the app, served under /uploads/<name>. */
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	private BackendState(JSONObject seed) {
		this.seed = seed;
		areaVersion = seed.getString("area_version");
		places = list(seed, "places");
		categoryVersion = seed.getString("category_version");
		categories = list(seed, "categories");
		hotCategories = seed.getJSONObject("hot_categories");
		ads = list(seed, "ads");
		merchants = list(seed, "merchants");
		payCostOpen = seed.getBooleanValue("pay_cost_open");
		payCostClosedDesc = seed.getString("pay_cost_closed_desc");
		bankAreas = list(seed, "bank_areas");
	}

	/** Reads the data file; image paths written as "/uploads/..." become URLs on this server. */
	static BackendState load(String path, String baseUrl) {
		try {
			String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
			text = text.replace("\"/uploads/", "\"" + baseUrl + "/uploads/");
			return new BackendState(JSON.parseObject(text, Feature.OrderedField));
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in: cannot read seed file " + Paths.get(path).toAbsolutePath(), e);
		}
	}

	/** A live table of the data file (users, orders, ...), created empty when the file has none; changes last until reset. */
	public JSONArray table(String key) {
		JSONArray t = seed.getJSONArray(key);
		if (t == null) {
			t = new JSONArray();
			seed.put(key, t);
		}
		return t;
	}

	/** The row of table whose field equals value, or null. */
	public JSONObject find(String table, String field, Object value) {
		for (Object o : table(table)) {
			JSONObject row = (JSONObject) o;
			if (String.valueOf(value).equals(row.getString(field))) {
				return row;
			}
		}
		return null;
	}

	/**
	 * The user a verify_code names: its plain text holds the user's username and uid (in either order, among other
	 * '#'-separated parts), or the username and password. Null when none matches.
	 */
	public JSONObject userByCode(String code) {
		String plain = VerifyCode.decode(code);
		if (plain == null) {
			return null;
		}
		List<String> parts = java.util.Arrays.asList(plain.split("#", -1));
		for (Object o : table("users")) {
			JSONObject u = (JSONObject) o;
			if (parts.contains(u.getString("username"))
					&& (parts.contains(u.getString("uid")) || parts.contains(u.getString("password")))) {
				return u;
			}
		}
		return null;
	}

	static List<JSONObject> list(JSONObject seed, String key) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray array = seed.getJSONArray(key);
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				out.add(array.getJSONObject(i));
			}
		}
		return out;
	}

	public JSONObject place(int id) {
		for (JSONObject p : places) {
			if (p.getIntValue("id") == id) {
				return p;
			}
		}
		return null;
	}

	/** True when place id is area itself or lies under it (town in city, city in province ...). */
	public boolean inArea(int id, int area) {
		for (int i = 0; i < 10 && id != 0; i++) {
			if (id == area) {
				return true;
			}
			JSONObject p = place(id);
			if (p == null) {
				return false;
			}
			id = p.getIntValue("pid");
		}
		return false;
	}

	public JSONObject category(int cid) {
		for (JSONObject c : categories) {
			if (c.getIntValue("cid") == cid) {
				return c;
			}
		}
		return null;
	}

	public JSONObject merchant(String id) {
		for (JSONObject m : merchants) {
			if (m.getString("id").equals(id)) {
				return m;
			}
		}
		return null;
	}
}
