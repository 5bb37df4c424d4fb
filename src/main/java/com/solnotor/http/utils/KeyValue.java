package com.solnotor.http.utils;

/** A request parameter: name and value. */
public class KeyValue<K, V> {

	private final K key;
	private final V value;

	public KeyValue(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
