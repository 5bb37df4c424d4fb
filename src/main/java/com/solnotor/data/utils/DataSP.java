package com.solnotor.data.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnotor.algorithm.utils.DES;

/**
 * SharedPreferences file whose values are stored DES-encrypted (keys stay plain). A value that
 * is missing, or that this DES key can't decrypt, reads as the default.
 */
public class DataSP {

	private final SharedPreferences sp;
	private final DES des;

	public DataSP(Context context, String name, DES des) {
		this.sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		this.des = des;
	}

	public String getSValue(String key, String defValue) {
		String value = read(key);
		return value == null ? defValue : value;
	}

	public boolean getBValue(String key, boolean defValue) {
		String value = read(key);
		if ("true".equals(value)) {
			return true;
		}
		if ("false".equals(value)) {
			return false;
		}
		return defValue;
	}

	/** Stores the value; null removes the key. */
	public void setValue(String key, String value) {
		if (value == null) {
			sp.edit().remove(key).commit();
		} else {
			sp.edit().putString(key, des.encrypt(value)).commit();
		}
	}

	public void setValue(String key, boolean value) {
		setValue(key, String.valueOf(value));
	}

	private String read(String key) {
		String stored;
		try {
			stored = sp.getString(key, null);
		} catch (ClassCastException e) {
			return null;
		}
		return stored == null ? null : des.decrypt(stored);
	}
}
