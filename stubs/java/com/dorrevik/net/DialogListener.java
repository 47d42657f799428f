/*
 * Stand-in for DialogListener of the DJoy SDK: the outcome of the sign-in dialog
 * (DJoyActivity.doLoginRegisterDJoy). The stand-in Dorrevik only ever calls onComplete.
 */
package com.dorrevik.net;

import android.os.Bundle;

import com.dorrevik.error.DialogError;
import com.dorrevik.error.DorrevikError;

public interface DialogListener {
	void onCannel();

	/** values holds the sign-in "token". */
	void onComplete(Bundle values);

	void onError(DialogError e);

	void onDorrevikError(DorrevikError e);
}
