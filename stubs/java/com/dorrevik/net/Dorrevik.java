/*
 * Stand-in for Dorrevik of the DJoy SDK: its sign-in dialog (DJoyActivity.doLoginRegisterDJoy), which
 * no registry serves. No sign-in page is shown or loaded: dialog signs in the one stand-in user,
 * uid "10001", and hands the caller's listener the token
 * uid + ":" + UUID.nameUUIDFromBytes(UTF-8 bytes of appId + ":" + uid + ":" + appKey)
 * under "token", on the main looper. A channel server stand-in verifies a token by computing the same
 * from the uid before its first ':'.
 */
package com.dorrevik.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Dorrevik {
	private final String appId;
	private final String appKey;

	public Dorrevik(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void dialog(Context context, String url, String title, final DialogListener listener) {
		String uid = "10001";
		final Bundle values = new Bundle();
		values.putString("token", uid + ":" + UUID.nameUUIDFromBytes((appId + ":" + uid + ":" + appKey)
				.getBytes(StandardCharsets.UTF_8)));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
