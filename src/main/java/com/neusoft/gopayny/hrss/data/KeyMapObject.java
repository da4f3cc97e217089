package com.neusoft.gopayny.hrss.data;

/**
 * A choice in a dropdown: the key sent to the server and the value shown.
 */
public class KeyMapObject {

	private final String key;
	private final String value;

	public KeyMapObject(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
