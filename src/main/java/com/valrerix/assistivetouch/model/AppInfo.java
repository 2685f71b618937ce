/*
 * Plain holder for an app entry: icon, intent, label, name, package name, summary and title, each
 * null until its setter runs. It is marked Serializable, and intent is kept as a String, not an
 * Intent.
 */
package com.valrerix.assistivetouch.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public final class AppInfo implements Serializable {
	/**
	 * Held as a live Drawable, not as a resource id.
	 */
	private Drawable icon;
	private String intent;
	private String label;
	private String name;
	private String packageName;
	private String summary;
	private String title;

	public final Drawable getIcon() {
		return this.icon;
	}

	public final String getIntent() {
		return this.intent;
	}

	public final String getLabel() {
		return this.label;
	}

	public final String getName() {
		return this.name;
	}

	public final String getSummary() {
		return this.summary;
	}

	public final String getPackageName() {
		return this.packageName;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public final void setIntent(String intent) {
		this.intent = intent;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public final void setSummary(String summary) {
		this.summary = summary;
	}

	public final void setTitle(String title) {
		this.title = title;
	}
}
