/*
 * Stand-in for NdMiscCallbackListener of the nd platform SDK; only its sign-in listener
 * (MainActivity.do91LoginWeb).
 */
package com.nd.commplatform;

public interface NdMiscCallbackListener {
	/** code 0 signed in, -12 cancelled, any other a failure. */
	interface OnLoginProcessListener {
		void finishLoginProcess(int code);
	}
}
