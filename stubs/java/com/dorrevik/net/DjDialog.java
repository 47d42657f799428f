/*
 * Stand-in for DjDialog of the DJoy SDK: the dialog whose web view shows the payment page
 * (DorrevikPayment.dialog). No page is shown or loaded. show() answers through the web client on the
 * main looper: unpaid, as a page error on the payment url; or, only after a test's own
 * setPaid(true), paid, as the redirect to the order's bakurl with the order's query.
 */
package com.dorrevik.net;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.dorrevik.util.Util;

public class DjDialog extends Dialog {
	private static boolean paid;

	private final String url;
	private WebViewClient client;

	public DjDialog(Context context, String url) {
		super(context);
		this.url = url;
	}

	/** Tests only: true makes every later payment answer paid, false unpaid again. */
	public static void setPaid(boolean paid) {
		DjDialog.paid = paid;
	}

	public void setWebViewClient(WebViewClient client) {
		this.client = client;
	}

	/** With no page loaded there is no WebView to hand the client. */
	@Override
	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (paid) {
					client.shouldOverrideUrlLoading(null,
							Util.parseUrl(url).getString("bakurl") + url.substring(url.indexOf('?')));
				} else {
					client.onReceivedError(null, WebViewClient.ERROR_UNKNOWN, "not paid", url);
				}
			}
		});
	}
}
