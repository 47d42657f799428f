/*
 * Stand-in for NdAppInfo of the nd platform SDK: the app id, key and context given to
 * NdCommplatform.initial (MainActivity.init91Sdk).
 */
package com.nd.commplatform.entry;

import android.content.Context;

public class NdAppInfo {
	private int appId;
	private String appKey;

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/** No SDK screen needs the context. */
	public void setCtx(Context ctx) {
	}

	public int getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}
}
