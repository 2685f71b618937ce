/*
 * Holds a string value with an enabled flag; a new Option is enabled and has an empty value.
 */
package com.valrerix.assistivetouch.model;

public final class Option {
	private boolean enabled = true;
	private String value = "";

	public final String getValue() {
		return this.value;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setValue(String value) {
		this.value = value;
	}
}
