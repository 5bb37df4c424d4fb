/*
 * Lets WheelView show a fixed array: the count, text and raw object all come straight from the
 * array, and a null array counts as empty.
 */
package com.welsatix.custom.view;

/**
 * 数组数据的滚轮适配器
 * 
 * @param <T> 元素类型, 显示其 toString()
 */
public class ArrayWheelAdapter<T> implements WheelView.WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items != null ? items.length : 0;
	}

	@Override
	public String getItem(int index) {
		// Out-of-range indexes and null elements give null, and WheelView skips null text when
		// drawing.
		if (items != null && index >= 0 && index < items.length && items[index] != null) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public Object getItemObject(int index) {
		if (items != null && index >= 0 && index < items.length) {
			return items[index];
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		return -1;// 不限长度
	}
}
