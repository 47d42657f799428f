/*
 * Opens a payment web page inside a DjDialog and reports how the payment flow ends. dialog first
 * checks the Internet permission, then copies the transfer object's fields into a Bundle, and
 * genUrl turns that back into a transfer object through Util. genUrl asks the listener for a query
 * string and appends it to the base URL. The inner WebViewClient keeps every navigation inside the
 * dialog. When the page is redirected to REDIRECT_URI, it parses that URL and calls onComplete. A
 * load error calls onError instead, and either outcome closes the dialog.
 */
package com.dorrevik.net.payment;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrevik.net.DjDialog;
import com.dorrevik.to.DorrevikPaymentTO;
import com.dorrevik.util.Util;

public class DorrevikPayment {
	
	/**
	 * Any URL starting with this prefix ends the flow: it is parsed for results instead of being
	 * loaded.
	 */
	public static final String REDIRECT_URI = "djpayment://success"; 
		
	/**
	 * Without the Internet permission only an alert is shown, and the listener is never called.
	 */
	public void dialog(Context context,String url,DorrevikPaymentTO to,PaymentListener paymentListener){
		
		if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Util.alert(context, "Application require permission to access the Internet");
        } else {
        	Bundle bundle = new Bundle();
        	bundle.putString("mid", to.mid);
        	bundle.putString("gid", to.gid);
        	bundle.putString("sid", to.sid);
        	bundle.putString("uif", to.uif);
        	bundle.putString("utp", to.utp);
        	bundle.putString("eif", to.eif);
        	bundle.putString("bakurl",to.bakurl);
        	bundle.putString("timestamp", to.timestamp);
        	// The listener's onQueryStringCreate runs here, before the dialog exists, because the
        	// final URL is passed to the DjDialog constructor.
        	DjDialog dialog = new DjDialog(context, genUrl(url, bundle,paymentListener));
        	dialog.setWebViewClient(new DJPayWebViewClient(paymentListener,dialog));
            dialog.show();
        }
		
	}
	
	private String genUrl(String url,Bundle bundle,PaymentListener paymentListener){
		DorrevikPaymentTO to = Util.genDorrevikPaymentTO(bundle);
		String redrectUrl = paymentListener.onQueryStringCreate(to);
		Log.d("", url + "?" + redrectUrl);
		
		if (url.indexOf("?") > -1) {
            url += redrectUrl;
        } else {
        	url += "?" + redrectUrl;
        }		
		return url;
	}

	private class DJPayWebViewClient extends WebViewClient{
		
		private PaymentListener listener;
		private Dialog dialog;
		private ProgressDialog progressDialog;
		
		public DJPayWebViewClient(PaymentListener listener,Dialog dialog){
			// The progress indicator is built on the payment dialog's context, so it can appear
			// over that dialog.
			progressDialog = new ProgressDialog(dialog.getContext());
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage("加载中...");
			
			this.dialog = dialog;
			this.listener = listener;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true always claims the navigation, so this client decides itself where
			// every URL goes.
			super.shouldOverrideUrlLoading(view, url);
			if (url.startsWith(REDIRECT_URI)) {
	            Bundle values = Util.parseUrl(url);
	            // The listener receives the redirect URL's values before the dialog is dismissed.
	            listener.onComplete(values);	            
	            dialog.dismiss();
	        } else {
	            // All other URLs load in the same WebView, so the user never leaves the dialog.
	            view.loadUrl(url);
	        }
			
			return true;
		}
		
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	super.onReceivedError(view, errorCode, description, failingUrl);
        	Log.d("djdailog", "[description:"+description+"] [errorCode:"+errorCode+"] [failingUrl:"+failingUrl+"]");
            // Any reported load error ends the flow: the description is wrapped in an Error and
            // the dialog is closed.
            listener.onError(new Error(description));
            dialog.dismiss();
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	super.onPageStarted(view, url, favicon);
        	// A progress indicator shows for each page start and is hidden again in
        	// onPageFinished.
        	progressDialog.show();
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
        	progressDialog.dismiss();
        }
        
	}
}
