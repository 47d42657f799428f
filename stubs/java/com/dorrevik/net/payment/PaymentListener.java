/*
 * Stand-in for PaymentListener of the DJoy SDK: what DorrevikPayment asks for the signed query and
 * tells the outcome of a payment (DJoyActivity.doDJoyPay).
 */
package com.dorrevik.net.payment;

import android.os.Bundle;

import com.dorrevik.error.DorrevikError;
import com.dorrevik.to.DorrevikPaymentTO;

public interface PaymentListener {
	void onError(Error error);

	void onDorrevikError(DorrevikError error);

	/** values holds the query of the redirect to the order's bakurl. */
	void onComplete(Bundle values);

	/** Returns the payment page's query, signed. */
	String onQueryStringCreate(DorrevikPaymentTO payment);
}
