/*
 * Stand-in for DorrevikPaymentTO of the DJoy SDK: the payment order that DJoyActivity.doDJoyPay fills
 * and DorrevikPayment sends to the payment page.
 */
package com.dorrevik.to;

public class DorrevikPaymentTO {
	public String mid;
	public String gid;
	public String sid;
	public String uif;
	public String utp;
	public String eif;
	public String bakurl;
	public String timestamp;
}
