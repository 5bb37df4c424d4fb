package com.welsatix.tools;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.welsatix.constdata.C;
import com.thinkland.sdk.android.DataCallBack;
import com.thinkland.sdk.android.JuheData;
import com.thinkland.sdk.android.Parameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合数据(Juhe)请求与结果解析
 * <p>
 * 请求结果以 Message 发给 handler: what 1 成功 (error_code 为 0) / 0 失败, arg1 为调用方的 flag,
 * obj 成功时为返回的原文, 失败时为原因 (reason 或错误信息).
 * </p>
 */
public class JHUtils {
	public static final int MSG_FAIL = 0;
	public static final int MSG_OK = 1;

	/** 缴费类型的位: 1 电费, 2 水费, 4 燃气费 */
	public static final int TYPE_ELECTRICITY = 1;
	public static final int TYPE_WATER = 2;
	public static final int TYPE_GAS = 4;
	/** 对应的 Juhe 缴费类型编号 */
	public static final String ID_WATER = "001";
	public static final String ID_ELECTRICITY = "002";
	public static final String ID_GAS = "003";

	private Context mContext;
	private Handler mHandler;

	public JHUtils(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	/**
	 * 发起请求
	 * @param did Juhe 数据 id
	 * @param url 接口地址
	 * @param method "get" 或 "post"
	 * @param params 参数
	 * @param flag 原样放在 Message.arg1
	 */
	public void getMsg(int did, String url, String method, Parameters params, final int flag) {
		String m = "post".equalsIgnoreCase(method) ? JuheData.POST : JuheData.GET;
		JuheData.executeWithAPI(mContext, did, url, m, params, new DataCallBack() {
			@Override
			public void onSuccess(int statusCode, String responseString) {
				JSONObject jo = toJson(responseString);
				if (jo != null && jo.optInt("error_code", -1) == 0) {
					send(MSG_OK, flag, responseString);
				} else if (jo != null && !TextUtils.isEmpty(jo.optString("reason"))) {
					send(MSG_FAIL, flag, jo.optString("reason"));
				} else {
					send(MSG_FAIL, flag, "返回数据错误!");
				}
			}

			@Override
			public void onFailure(int statusCode, String responseString, Throwable throwable) {
				JSONObject jo = toJson(responseString);
				String reason;
				if (jo != null && !TextUtils.isEmpty(jo.optString("reason"))) {
					reason = jo.optString("reason");
				} else if (statusCode == 0) {
					reason = "网络连接失败,请稍后再试!";
				} else {
					reason = "请求失败(" + statusCode + ")";
				}
				send(MSG_FAIL, flag, reason);
			}

			@Override
			public void onFinish() {
			}
		});
	}

	private void send(int what, int flag, String obj) {
		if (mHandler != null) {
			mHandler.obtainMessage(what, flag, 0, obj).sendToTarget();
		}
	}

	/** resp 的 result, 为数组时返回, 否则 null */
	public JSONArray getResultArray(String resp) {
		JSONObject jo = toJson(resp);
		return jo == null ? null : jo.optJSONArray("result");
	}

	/** resp 的 result 中 key 的值 (result 为数组时取第一项), 没有时为 "" */
	public String result(String resp, String key) {
		return getBalanceValue(getBalanceDatas(resp), key);
	}

	/** resp 的 result 对象 (result 为数组时取第一项), 没有时为 null */
	public JSONObject getBalanceDatas(String resp) {
		JSONObject jo = toJson(resp);
		if (jo == null) {
			return null;
		}
		JSONObject obj = jo.optJSONObject("result");
		if (obj == null) {
			JSONArray array = jo.optJSONArray("result");
			if (array != null) {
				obj = array.optJSONObject(0);
			}
		}
		return obj;
	}

	/** obj 中 key 的值, obj 为 null 或没有该值时为 "" */
	public String getBalanceValue(JSONObject obj, String key) {
		if (obj == null || key == null || obj.isNull(key)) {
			return "";
		}
		return obj.optString(key, "");
	}

	/** 当前所在省份 (C.provincePlace, 否则定位的 C.province) 在列表中的项 (provinceId, provinceName), 没有时为 null */
	public JSONObject getProvinceData(JSONArray provinces) {
		String name = C.provincePlace != null ? C.provincePlace.name : null;
		JSONObject jo = findByName(provinces, "provinceName", name);
		if (jo == null) {
			jo = findByName(provinces, "provinceName", C.province);
		}
		return jo;
	}

	/** 当前所在城市 (C.cityPlace, 否则定位的 C.city) 在列表中的项 (cityId, cityName), 没有时为 null */
	public JSONObject getCityData(JSONArray cities) {
		String name = C.cityPlace != null ? C.cityPlace.name : null;
		JSONObject jo = findByName(cities, "cityName", name);
		if (jo == null) {
			jo = findByName(cities, "cityName", C.city);
		}
		return jo;
	}

	/** 缴费类型列表支持的类型位: 电费 1, 水费 2, 燃气费 4 */
	public int getSupportType(JSONArray projects) {
		int support = 0;
		if (projects == null) {
			return support;
		}
		for (int i = 0; i < projects.length(); i++) {
			String id = projectId(projects, i);
			if (ID_ELECTRICITY.equals(id)) {
				support |= TYPE_ELECTRICITY;
			} else if (ID_WATER.equals(id)) {
				support |= TYPE_WATER;
			} else if (ID_GAS.equals(id)) {
				support |= TYPE_GAS;
			}
		}
		return support;
	}

	/** flag 所指类型 (电费 1, 水费 2, 燃气费 4) 在列表中支持时的编号 ("002"/"001"/"003"), 否则 "" */
	public String getSupportTypeId(JSONArray projects, int flag) {
		int support = flag & getSupportType(projects);
		if ((support & TYPE_ELECTRICITY) != 0) {
			return ID_ELECTRICITY;
		} else if ((support & TYPE_WATER) != 0) {
			return ID_WATER;
		} else if ((support & TYPE_GAS) != 0) {
			return ID_GAS;
		}
		return "";
	}

	/** 项的类型编号: 对象的 payProjectId, 或直接是编号字符串 */
	private static String projectId(JSONArray projects, int i) {
		JSONObject jo = projects.optJSONObject(i);
		if (jo != null) {
			return jo.optString("payProjectId");
		}
		return projects.optString(i);
	}

	private static JSONObject findByName(JSONArray array, String field, String name) {
		String target = shortName(name);
		if (array == null || target.length() == 0) {
			return null;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			if (jo == null) {
				continue;
			}
			String n = shortName(jo.optString(field));
			if (n.length() > 0 && (n.startsWith(target) || target.startsWith(n))) {
				return jo;
			}
		}
		return null;
	}

	/** "广东省" -> "广东", "深圳市" -> "深圳" */
	private static String shortName(String name) {
		if (name == null) {
			return "";
		}
		String n = name.trim();
		if (n.length() > 1 && (n.endsWith("省") || n.endsWith("市"))) {
			n = n.substring(0, n.length() - 1);
		}
		return n;
	}

	private static JSONObject toJson(String s) {
		if (TextUtils.isEmpty(s)) {
			return null;
		}
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			return null;
		}
	}
}
