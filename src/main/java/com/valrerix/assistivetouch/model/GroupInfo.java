package com.valrerix.assistivetouch.model;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Group of items with a checked flag and a sort order. key starts as the empty string and sort as
 * 0; items, label and icon stay null until set.
 */
public final class GroupInfo {
	private boolean checked;
	private String key = "";
	private Drawable icon;
	/**
	 * Raw List, so the element type is not enforced here.
	 */
	private List items;
	private String label;
	private int sort = 0;

	public final int getSort() {
		return this.sort;
	}

	public final void setSort(int i) {
		this.sort = i;
	}

	public final boolean isChecked() {
		return this.checked;
	}

	public final List getItems() {
		return this.items;
	}

	public final String getLabel() {
		return this.label;
	}

	public final void setChecked(boolean checked) {
		this.checked = checked;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setItems(List items) {
		this.items = items;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public final Drawable getIcon() {
		return this.icon;
	}

	public final String getKey() {
		return this.key;
	}
}
