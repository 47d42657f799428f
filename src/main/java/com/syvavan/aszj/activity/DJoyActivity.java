/*
 * Hosts the Dorrevik library's login and payment dialogs in a full-screen activity and returns to
 * MainActivity when a dialog ends. The static CONTEXT, set before the activity is shown, decides
 * in onResume which dialog opens. Every dialog callback, success or failure, ends in
 * showGameView(), which brings the game activity back to the top, clears Global.gDJoyActivity and
 * finishes this activity. A completed login sends the returned token to the game server and, if
 * the server accepts it, logs in with the account the server returns.
 */
package com.syvavan.aszj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.dorrevik.error.DialogError;
import com.dorrevik.error.DorrevikError;
import com.dorrevik.net.DialogListener;
import com.dorrevik.net.Dorrevik;
import com.dorrevik.net.payment.DorrevikPayment;
import com.dorrevik.net.payment.PaymentListener;
import com.dorrevik.to.DorrevikPaymentTO;
import com.dorrevik.util.Util;
import com.syvavan.aszj.Global;
import com.syvavan.aszj.yibao.R;
import com.jalrofen.sking.network.HttpRequest;
import com.jalrofen.sking.network.HttpResponse;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;

/**
 * 用于实现当乐登陆使用的Activity
 */
public class DJoyActivity extends Activity {
	
	public static final int CONTEXT_LOGIN = 0;
	public static final int CONTEXT_PAY = 1;
	/**
	 * Static and not reset here, so the last value set stays in force until a caller changes it.
	 */
	public static int CONTEXT = CONTEXT_LOGIN;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered first so other code can reach the running instance; showGameView() clears it
		// again.
		Global.gDJoyActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.djoy_main);
	}

	protected void onDestroy() {
		Utils.println("onDestroy() ......................");
		super.onDestroy();
	}

	protected void onStop() {
		Utils.println("onStop() ......................");
		super.onStop();
	}

	/**
	 * A dialog opens on every resume, not only after creation, using whatever CONTEXT holds at
	 * that moment; any other value opens nothing.
	 */
	protected void onResume() {
		super.onResume();
		Utils.println("Resume() ......................");
		switch (CONTEXT) {
		case CONTEXT_LOGIN:
			doLoginRegisterDJoy();
			break;

		case CONTEXT_PAY:
			doDJoyPay();
			break;

		default:
			break;
		}
	}


	/**
	 * 当乐计费.
	 */
	public void doDJoyPay() {
		DorrevikPayment dorrevikPayment = new DorrevikPayment();

		DorrevikPaymentTO payment = new DorrevikPaymentTO();
		payment.mid = "YOUR_MERCHANT_ID";
		payment.gid = "3"; // 计费组ID，通道计费组ID
		payment.sid = "1"; // serverId游戏区号
		// The role ID as text; this field and eif are URL-encoded in the query but signed raw.
		payment.uif = "" + MyCanvas.player.roleId; // 游戏角色ID
		payment.utp = "0";
		// Joins player id, role id, server ID and channel with dashes, e.g. 1001-7-3-2.
		payment.eif = MyCanvas.player.id + "-" + MyCanvas.player.roleId + "-"
				+ MyCanvas.serverID + "-" + Const.channel;
		payment.bakurl = "djpayment://success";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		// Fourteen digits, year down to second, taken in the device's default time zone.
		payment.timestamp = simpleDateFormat.format(new Date());
		dorrevikPayment.dialog(this, "http://zf.d.cn/189pay2/wap2paylist.do",
				payment, new PaymentListener() {
					@Override
					public void onError(Error error) {
						Utils.println("error:" + error.getMessage());
						showGameView();
					}

					@Override
					public void onDorrevikError(DorrevikError error) {
						Utils.println("onDorrevikError:" + error.getMessage());
						showGameView();
					}

					@Override
					public void onComplete(Bundle values) {
						// 可从以下参数中解析用户充值时的状态
						String query = Util.encodeUrl(values);

						Utils.println("DjPayDialog onComplete query:" + query);
						// The result query is only logged; this callback and both error callbacks
						// all return straight to the game.
						showGameView();
					}

					// 用于生成支付签名
					@Override
					public String onQueryStringCreate(DorrevikPaymentTO payment) {
						// Builds the query the library sends: the eight fields in a fixed order,
						// with uif, eif and bakurl URL-encoded, and verstring appended last.
						StringBuilder querySB = new StringBuilder();
						// uif、eif、bakurl 需做UrlEncoder编码
						querySB.append("mid").append("=").append(payment.mid)
								.append("&");
						querySB.append("gid").append("=").append(payment.gid)
								.append("&");
						querySB.append("sid").append("=").append(payment.sid)
								.append("&");
						querySB.append("uif").append("=").append(URLEncoder.encode(payment.uif))
								.append("&");
						querySB.append("utp").append("=").append(payment.utp)
								.append("&");
						querySB.append("eif").append("=").append(URLEncoder.encode(payment.eif))
								.append("&");
						querySB.append("bakurl").append("=")
								.append(URLEncoder.encode(payment.bakurl)).append("&");
						querySB.append("timestamp").append("=")
								.append(payment.timestamp);

						// 签名源串不编码
						String mySource = "";
						// The signature source repeats the same fields in the same order but
						// unencoded, so any change to field order or encoding must be made in both
						// strings to keep the signature tied to the values sent.
						mySource += "mid" + "=" + payment.mid + "&";
						mySource += "gid" + "=" + payment.gid + "&";
						mySource += "sid" + "=" + payment.sid + "&";
						mySource += "uif" + "=" + payment.uif + "&";
						mySource += "utp" + "=" + payment.utp + "&";
						mySource += "eif" + "=" + payment.eif + "&";
						mySource += "bakurl" + "=" + payment.bakurl + "&";
						mySource += "timestamp" + "=" + payment.timestamp;

						// verstring is the lower-cased MD5 of the source followed by
						// "&merchantkey=" and the merchant key.
						String verString = Util.md5(mySource
								+ "&merchantkey=" + "YOUR_MERCHANT_KEY").toLowerCase();
						querySB.append("&").append("verstring").append("=")
								.append(verString);
						return querySB.toString();
					}
				});
	}

	private void showGameView() {
		Intent it = new Intent(Global.gGameActivity, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and drops any activities above
		// it, instead of creating a new instance.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(it);
		// Cleared before finishing so the global no longer points at this activity.
		Global.gDJoyActivity = null;
		finish();
	}

	private void doLoginRegisterDJoy() {
		Dorrevik dorrevik = new Dorrevik("YOUR_DJOY_APP_ID", "YOUR_DJOY_APP_KEY");
		dorrevik.dialog(this, "/open/login.html", "艾斯战纪", new DialogListener() {
			@Override
			public void onCannel() {
				Utils.println("on cancel ....................");
				// 用户取消了账号登录界面
				showGameView();
			}

			@Override
			public void onComplete(Bundle values) {
				Utils.println("on complete ....................");
				// 此时，进行游戏自己的登录验证流程
				// 提交内容到服务端进行登录验证
				CtrlManager.startLoading("登录中,请稍后......", new short[]{-1});
				HttpRequest hreq = new HttpRequest();
				// Posts the token and the channel number; the channel is cast to int so it is sent
				// as a whole number.
				HttpResponse hres = hreq.doSendRequestPost(RequestMaker.makeUrlDJoyLogin(), new String []{values.getString("token"), "" + (int) Const.channel});
				// A null response is treated as a network failure: a popup is opened and the game
				// view is restored without attempting the account login.
				if(hres == null) {
					System.out.println("http 请求异常！");
					CtrlManager.openWaittingPopUpBox("登录失败，请稍候再试！");
					showGameView();
				} else {
					Hashtable hs = Utils.parseKeyValueContent(hres.content);
					String checkResult = (String)hs.get("check_result");
					String djoy_account = (String)hs.get("djoy_account");
					String djoy_password = (String)hs.get("djoy_password");
					// Any check_result present and other than "0" counts as success; a missing
					// value or "0" shows the server's msg field in an error popup.
					if (checkResult != null && !checkResult.equals("0")) {
						// 校验登录通过，使用服务端返回的账号进行登录
						RequestMaker.sendAccountLogin(MyCanvas.serverID, djoy_account, djoy_password);
						CtrlManager.startLoading("登录中,请稍后......", new short[]{5,10,7});
					} else {
						CtrlManager.openWaittingPopUpBox("当乐登录验证token失败！错误码：" + hs.get("msg"));
					}
					
					// Both branches return to the game; by this point the account login request
					// has already been sent.
					showGameView();
				}
			}

			@Override
			public void onError(DialogError e) {
				System.out.println("on error ....................");
				showGameView();
			}

			@Override
			public void onDorrevikError(DorrevikError e) {
				System.out.println("on error djoy ....................");
				showGameView();
			}
		});
	}
}
