package com.valrerix.assistivetouch.model;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * An app's group of items with a checked flag and a sort order. label starts as the empty string
 * and sort as 0; items, packageName and icon stay null until set.
 */
public final class GroupInfo {
	private boolean checked;
	private String label = "";
	private Drawable icon;
	/**
	 * Raw List, so the element type is not enforced here.
	 */
	private List items;
	private String packageName;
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

	public final String getPackageName() {
		return this.packageName;
	}

	public final void setChecked(boolean checked) {
		this.checked = checked;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public final void setItems(List items) {
		this.items = items;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public final Drawable getIcon() {
		return this.icon;
	}

	public final String getLabel() {
		return this.label;
	}
}
