/*
 * Stand-in for NdCallbackListener of the nd platform SDK: the result callback of an SDK call
 * (MainActivity.updateVersion).
 */
package com.nd.commplatform;

public interface NdCallbackListener<T> {
	void callback(int responseCode, T t);
}
