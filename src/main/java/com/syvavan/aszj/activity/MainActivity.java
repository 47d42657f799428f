/*
 * Hosts the game as a full-screen activity. onCreate inflates the layout and keeps the GameView,
 * whose game object then receives the pause, resume and destroy events, while the back key goes to
 * the view. The activity stores itself in Global.gGameActivity, which the SDK helpers and the
 * input launcher use as context. NdCommplatform login posts the session to the game server and, on
 * success, logs in with the returned account before calling showGameView.
 */
package com.syvavan.aszj.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.syvavan.aszj.GameView;
import com.syvavan.aszj.Global;
import com.syvavan.aszj.yibao.R;
import com.jalrofen.sking.network.HttpRequest;
import com.jalrofen.sking.network.HttpResponse;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.ui.InputListener;

public class MainActivity extends Activity {
	GameView mGameView = null;
	/**
	 * Message codes for handler, each one more than the previous, so they are 2, 3 and 4.
	 */
	public static final int UI_EVENT_INIT_91_SDK = 2, UI_EVENT_LOGIN_91_SDK = UI_EVENT_INIT_91_SDK+1, 
			UI_EVENT_91_CENTER = UI_EVENT_LOGIN_91_SDK + 1;
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// UI events are currently not handled
			if (msg.what == UI_EVENT_LOGIN_91_SDK) {
				
			} else if (msg.what == UI_EVENT_91_CENTER) {
				
			}
		}
	};
	
	/**
	 * Posts msgId to handler, so the work runs on the thread that built the handler, which is the
	 * thread that created this activity.
	 */
	public void sendUiMessage(int msgId) {
		Message msg = new Message();
		msg.what = msgId;
		handler.sendMessage(msg);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Android runs onCreate before any pause, resume or destroy, so mGameView is already set
		// here.
		mGameView.mGame.onActivityPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGameView.mGame.onActivityResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//释放资源操作
		System.out.println("onDestroy() ......................");
		mGameView.mGame.onActiveDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("onStop() ......................");
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏显示
		Window myWindow = getWindow();
		myWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		myWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// updateVersion, showGameView, init91Sdk and the login callback all take their Context
		// from this static field, so it must be set before any of them runs.
		Global.gGameActivity = this;
		setContentView(R.layout.main);
		mGameView = (GameView) findViewById(R.id.game_view);
	}
	
    private void updateVersion()
    {
    	// Stays empty if the package lookup fails; the value is only logged.
    	String VERSION_NUMBER = "";
		// 获取当前版本号
		try {
			PackageManager pm = Global.gGameActivity.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(Global.gGameActivity.getPackageName(),PackageManager.GET_CONFIGURATIONS);
			VERSION_NUMBER = pinfo.versionName;
			System.out.println("VERSION_NUMBER on mainactivity:" + VERSION_NUMBER);
		} catch (Exception e) {
			System.out.println("读取版本号异常。");
			e.printStackTrace();
		}
    	
        NdCallbackListener<Integer> callback = new NdCallbackListener<Integer>() {

            @Override
            public void callback(int responseCode, Integer t) {
                // Only responseCode 0 with t equal to 5 exits the game. Other t values pass
                // through the switch with no action, and any nonzero code shows a network-error
                // toast.
                if (responseCode == 0) {
                    // 根据t的值进行不同的处理
                    switch (t) {
                    case 5:
						Global.gGame.exit();
                        break;
                    }
                } else {
                    // responseCode（状态码）等于非零的时候说明更新过程有异常
					Toast.makeText(Global.gGameActivity, "网络异常或者服务端出错", 1).show();
                }
            }
        };
        
        NdCommplatform.getInstance().ndAppVersionUpdate(this, callback);
    }

	private void showGameView() {
		// 参数1：当前的Activity
		// 参数2：跳转的Activity
		Intent intent = new Intent(Global.gGameActivity, MainActivity.class);
		// 添加Intent 的flag
		// FLAG_ACTIVITY_CLEAR_TOP，如果使用这个Flag
		// 并且如果在栈中存在带有这个指定的Activity
		// 上面的Activity都会被清除
		// FLAG_ACTIVITY_SINGLE_TOP 如果使用这个Flag
		// 并且这个Activity在栈中存在，就不会重新创建这个Activity
		// 这种情况下，就会调用Activity的onNewIntent(intent intent)方法
		// 你应该确保你调用的是getIntent取得是最新的intent
		// 那么你就需要手动添加flag
		intent.addFlags(603979776);
		// 启动这个Activity
		Global.gGameActivity.startActivity(intent);
	}
	
	/**
	 * Static and reads Global.gGameActivity, so it must run after onCreate has stored the
	 * activity. The SDK is initialised before the screen orientation is set on it.
	 */
	public static void init91Sdk() {
		// 创建应用信息对象
		NdAppInfo appInfo = new NdAppInfo();
		// 设置appId
		appInfo.setAppId(0);
		// 设置appKey
		appInfo.setAppKey("YOUR_APP_KEY");
		// 设置当前的activity上下环境
		appInfo.setCtx( Global.gGameActivity);
		// 实际初始化方法
		NdCommplatform.getInstance().initial(0, appInfo);
		// 设置屏幕方向
		NdCommplatform.getInstance().ndSetScreenOrientation(1);
	}
	
	private void do91LoginWeb() {
		NdCommplatform.getInstance().ndLogin(Global.gGameActivity, new NdMiscCallbackListener.OnLoginProcessListener() {
			@Override
			public void finishLoginProcess(int code) {
				System.out
					.println("do 91 login web result:................." + code);
				String tip = "";
				// Code 0 is SDK login success. The session id, channel and login uin are then
				// posted to the game server, and its key-value reply decides the game login.
				if (code == 0) {
					CtrlManager.startLoading("登录中,请稍后......", new short[] { -1 });
					HttpRequest hreq = new HttpRequest();
					// The request is sent and awaited here. A null response means it failed, so
					// the user gets a popup and the game view is shown again.
					HttpResponse hres = hreq.doSendRequestPost(RequestMaker.makeUrl91Login(), new String[] { "" + NdCommplatform.getInstance().getSessionId(),
									"" + (int) Const.channel, "" + NdCommplatform.getInstance().getLoginUin() });
					if (hres == null) {
						System.out.println("http 请求异常！");
						CtrlManager.openWaittingPopUpBox("登录失败，请稍候再试！");
						showGameView();
						return;
					}
					Hashtable table = Utils.parseKeyValueContent(hres.content);
					String checkResult = (String) table.get("check_result");
					String ucAccount = (String) table.get("_91_account");
					String ucPassword = (String) table.get("_91_password");
					// A missing check_result fails like "0"; any other value logs in with the
					// returned account and password.
					if (checkResult != null && !checkResult.equals("0")) {
						RequestMaker.sendAccountLogin(MyCanvas.serverID, ucAccount, ucPassword);
						CtrlManager.startLoading("登录中,请稍后......", new short[] { 5, 10, 7 });
					} else
						CtrlManager.openWaittingPopUpBox("验证session id失败！错误码："
								+ (String) table.get("msg"));
					showGameView();
				} else if (code == -12) { // 用户取消的结果
					System.out.println("取消登录。。。。。。。。。。。");
				} else {
					tip = "91平台登录失败，请稍候再试，错误代码：" + code;
				}
				if (tip.length() > 0)
					Toast.makeText(Global.gGameActivity, tip, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mGameView.onBackButtonPressed();
			// Back is consumed, so it never reaches the default finish; other keys go to super.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 打开本地存档文件， 如果是新建存档文件，返回null
	 */
	public InputStream openSaveFileInputStream(String saveFile) {
		// Returns null when the file does not exist yet, so callers treat null as a new save; the
		// caller must close the stream.
		FileInputStream is = null;
		try {
			is = openFileInput(saveFile);
		} catch (FileNotFoundException e) {

		}
		return is;
	}

	public OutputStream openSaveFileOutputStream(String saveFile) {
		FileOutputStream os = null;
		try {
			// MODE_PRIVATE replaces any existing file and keeps it readable only by this app; null
			// is returned if it cannot be opened.
			os = openFileOutput(saveFile, MODE_PRIVATE);
		} catch (FileNotFoundException e) {

		}
		return os;
	}

	public void startInputActivity(InputListener listener, Object[] args) {
		Intent intent = new Intent(Global.gGameActivity, InputActivity.class);
		Global.gGameActivity.startActivity(intent);
		// The listener is held statically in InputActivity, which is how entered text can get back
		// to the caller.
		InputActivity.setInputListener(listener);
	}

	public void startInputActivity(String initString, String hint,
			int maxLength, int type, MyCanvas canvas, InputListener listener,
			int x, int y, Object img, boolean bCenter) {
		Intent intent = new Intent(Global.gGameActivity, InputActivity.class);
		Global.gGameActivity.startActivity(intent);
		InputActivity.setInputListener(listener);
	}
}
