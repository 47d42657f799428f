/*
 * Performs blocking HTTP GET and POST requests and passes each result to an optional Observer. On
 * success the observer gets an HttpResponse; on any exception it gets null. sendRequest runs
 * doSendRequest on a one-shot Timer thread after a one-second delay, so its caller learns the
 * outcome only through the observer. Both request methods read the whole body into memory, decode
 * it as UTF-8, and disconnect in a finally block.
 */
package com.jalrofen.sking.network;

import com.jalrofen.sking.util.Observer;
import com.jalrofen.sking.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class HttpRequest {
	private Observer observer = null;

	public void setObserver(Observer observer) {
		this.observer = observer;
	}

	public void sendRequest(final String url){
		// Each call creates its own Timer. Cancelling it in finally ends the timer thread once its
		// single task finishes, whether or not the request throws.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try {
					doSendRequest(url);
				} finally {
					timer.cancel();
				}
			}
		};
		timer.schedule(task, 1000);
	}

	public HttpResponse doSendRequest(String url) {
		HttpResponse response = null;
		Utils.println("request url is:" + url);
		HttpURLConnection c = null;
		try {
			URL urlo = new URL(url);
			c = (HttpURLConnection) urlo.openConnection();
			c.setUseCaches(false);
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            // setFollowRedirects is static, so it sets redirect handling for every
            // HttpURLConnection in the process, not only this one.
            HttpURLConnection.setFollowRedirects(true);
			response = new HttpResponse();
			// getResponseCode sends the request. For error codes getInputStream throws, so the
			// method returns null and the observer is given null.
			response.responseCode = c.getResponseCode();
			InputStream is = c.getInputStream();
			response.type = c.getContentType();
			System.out.println("encoding:" + c.getContentEncoding());
			// Only the Content-Encoding header is recorded here; the body below is decoded as
			// UTF-8 whatever this field holds.
			response.encoding = (c.getContentEncoding() != null) ? c
					.getContentEncoding() : "UTF-8";
			DataInputStream dis = new DataInputStream(is);
			int cc = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
			// Copies one byte at a time until end of stream; 256 is only the starting capacity and
			// the buffer grows as needed.
			while ((cc = dis.read()) != -1) {
				bos.write(cc);
			}
			response.content = new String(bos.toByteArray(), "UTF-8");
			System.out.println("Request:**" + response.content);
			if (observer != null) {
				observer.update(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			response = null;
			if (observer != null) {
				observer.update(null);
			}
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
		return response;
	}

	public HttpResponse doSendRequestPost(String url, String data[]) {
		HttpResponse response = null;
		Utils.println("request url is:" + url);
		for (int i = 0; i < data.length; i++) {
			Utils.println("parameter :" + data[i] + " at:" + i);
		}
		HttpURLConnection c = null;
		try {
			URL urlo = new URL(url);
			c = (HttpURLConnection) urlo.openConnection();
			c.setUseCaches(false);
            c.setConnectTimeout(15 * 1000);
            c.setReadTimeout(15 * 1000);
            HttpURLConnection.setFollowRedirects(true);
            c.setDoOutput(true);
			c.setRequestMethod("POST");
            DataOutputStream os = new DataOutputStream(c.getOutputStream());

			for (int i = 0; i < data.length; i++) {
				// Each parameter is written with writeUTF as a two-byte length followed by
				// modified UTF-8, so "ab" goes out as 00 02 61 62. The request body is this
				// sequence, not form-encoded pairs.
				os.writeUTF(data[i]);
			}
            os.flush();
            os.close();

			response = new HttpResponse();
			response.responseCode = c.getResponseCode();
			InputStream is = c.getInputStream();
			response.type = c.getContentType();
			System.out.println("encoding:" + c.getContentEncoding());
			response.encoding = (c.getContentEncoding() != null) ? c
					.getContentEncoding() : "UTF-8";
			DataInputStream dis = new DataInputStream(is);
			int cc = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
			while ((cc = dis.read()) != -1) {
				bos.write(cc);
			}
			response.content = new String(bos.toByteArray(), "UTF-8");
			System.out.println("Request:**" + response.content);
			if (observer != null) {
				observer.update(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			response = null;
			if (observer != null) {
				observer.update(null);
			}
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
		return response;
	}

}
