/*
 * Plain holder for one item with a description, icon, label and name, each null until set; the
 * setters store values without checks.
 */
package com.valrerix.assistivetouch.model;

import android.graphics.drawable.Drawable;

public final class ItemInfo {
	private String description;
	private Drawable icon;
	private String label;
	private String name;

	public final String getDescription() {
		return this.description;
	}

	public final Drawable getIcon() {
		return this.icon;
	}

	public final String getLabel() {
		return this.label;
	}

	public final String getName() {
		return this.name;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setName(String name) {
		this.name = name;
	}
}
