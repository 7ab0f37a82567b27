package com.ly.sdk.verify;

/** An order the LY server made: its id and the extension data that comes with it. */
public class UOrder {

	private final String order;
	private final String extension;

	public UOrder(String order, String extension) {
		this.order = order;
		this.extension = extension;
	}

	public String getOrder() {
		return order;
	}

	public String getExtension() {
		return extension;
	}
}
