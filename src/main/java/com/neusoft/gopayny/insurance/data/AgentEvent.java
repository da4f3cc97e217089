package com.neusoft.gopayny.insurance.data;

import android.content.Intent;

/**
 * A screen's result sent over the bus, for callers that started it without asking for a result.
 */
public class AgentEvent {

	private final int requestCode;
	private final int resultCode;
	private final Intent data;

	public AgentEvent(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public Intent getData() {
		return data;
	}
}
