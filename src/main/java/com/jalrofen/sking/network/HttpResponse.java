package com.jalrofen.sking.network;

/**
 * Plain holder for an HTTP result's code, content type, encoding and body.
 */
public class HttpResponse {
	public static String mess[];
	public int responseCode = 0;
	public String type = "";
	public String encoding = "";
	public String content = "";
	
}
