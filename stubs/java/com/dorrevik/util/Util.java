/*
 * Stand-in for Util of the DJoy SDK: the helpers that DorrevikPayment and DJoyActivity call.
 */
package com.dorrevik.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.dorrevik.to.DorrevikPaymentTO;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

	/** The MD5 of the UTF-8 bytes of s, in lower-case hex. */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** key=value pairs joined by '&', each side URL-encoded in UTF-8. */
	public static String encodeUrl(Bundle parameters) {
		StringBuilder query = new StringBuilder();
		try {
			for (String key : parameters.keySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return query.toString();
	}

	/** The key=value pairs of the url's query, URL-decoded. */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		int start = url.indexOf('?');
		if (start < 0) {
			return values;
		}
		try {
			for (String pair : url.substring(start + 1).split("&")) {
				String[] keyValue = pair.split("=", 2);
				if (keyValue.length == 2) {
					values.putString(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	public static void alert(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	public static DorrevikPaymentTO genDorrevikPaymentTO(Bundle bundle) {
		DorrevikPaymentTO to = new DorrevikPaymentTO();
		to.mid = bundle.getString("mid");
		to.gid = bundle.getString("gid");
		to.sid = bundle.getString("sid");
		to.uif = bundle.getString("uif");
		to.utp = bundle.getString("utp");
		to.eif = bundle.getString("eif");
		to.bakurl = bundle.getString("bakurl");
		to.timestamp = bundle.getString("timestamp");
		return to;
	}
}
