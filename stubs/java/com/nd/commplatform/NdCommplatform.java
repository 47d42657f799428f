/*
 * Stand-in for NdCommplatform of the nd platform SDK (sign-in, version update and coin payment), which
 * no registry serves. Only the members that MainActivity and ShortcutScreen call; no SDK screen is
 * shown, and each answer comes through the caller's own callback on the main looper.
 *
 * Sign-in: ndLogin signs in the one stand-in user, uin "10001", and issues the session id
 * UUID.nameUUIDFromBytes(UTF-8 bytes of appId + ":" + uin + ":" + appKey).toString(), with the app id
 * and key given to initial. A channel server stand-in verifies a session id by computing the same from
 * the uin it is sent.
 * Payment: ndUniPayForCoin answers unpaid; only a test's own setPaid(true) makes it answer paid.
 */
package com.nd.commplatform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nd.commplatform.entry.NdAppInfo;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class NdCommplatform {
	private static final NdCommplatform instance = new NdCommplatform();
	private static boolean paid;

	private NdAppInfo appInfo;
	private String loginUin;
	private String sessionId;

	public static NdCommplatform getInstance() {
		return instance;
	}

	/** Tests only: true makes every later payment answer paid, false unpaid again. */
	public static void setPaid(boolean paid) {
		NdCommplatform.paid = paid;
	}

	public void initial(int flag, NdAppInfo appInfo) {
		this.appInfo = appInfo;
	}

	/** There is no SDK screen to turn. */
	public void ndSetScreenOrientation(int orientation) {
	}

	/** Answers code 0 with 0: no newer version (5 would be a forced update). */
	public void ndAppVersionUpdate(Context context, final NdCallbackListener<Integer> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.callback(0, 0);
			}
		});
	}

	/** Signs in the stand-in user and reports code 0 (signed in). */
	public void ndLogin(Context context, final NdMiscCallbackListener.OnLoginProcessListener listener) {
		loginUin = "10001";
		sessionId = UUID.nameUUIDFromBytes((appInfo.getAppId() + ":" + loginUin + ":" + appInfo.getAppKey())
				.getBytes(StandardCharsets.UTF_8)).toString();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.finishLoginProcess(0);
			}
		});
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getLoginUin() {
		return loginUin;
	}

	/** Returns 0 when paid, -1 when not. */
	public int ndUniPayForCoin(String cooOrderSerial, int amount, String payDescription, Context context) {
		return paid ? 0 : -1;
	}
}
