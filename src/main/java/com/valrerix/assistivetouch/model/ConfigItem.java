package com.valrerix.assistivetouch.model;

/**
 * One line of expand.ini: the label, the action code ([id]) and the icon ([resource]). The value
 * "text" marks a caption row. id and resource are boxed, so null means unset and unboxing them
 * unchecked throws.
 */
public final class ConfigItem {
	private String key;
	private Integer resource;
	private Integer id;
	private String value;

	public final String getValue() {
		return this.value;
	}

	public final void setResource(Integer resource) {
		this.resource = resource;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final String getKey() {
		return this.key;
	}

	public final void setId(Integer id) {
		this.id = id;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final Integer getResource() {
		return this.resource;
	}

	public final Integer getId() {
		return this.id;
	}
}
