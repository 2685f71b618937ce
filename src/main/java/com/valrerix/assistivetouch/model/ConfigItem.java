package com.valrerix.assistivetouch.model;

/**
 * Key/value entry with an optional size. width and height are boxed, so null means unset and
 * unboxing them unchecked throws.
 */
public final class ConfigItem {
	private String key;
	private Integer width;
	private Integer height;
	private String value;

	public final String getValue() {
		return this.value;
	}

	public final void setWidth(Integer width) {
		this.width = width;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final String getKey() {
		return this.key;
	}

	public final void setHeight(Integer height) {
		this.height = height;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final Integer getWidth() {
		return this.width;
	}

	public final Integer getHeight() {
		return this.height;
	}
}
