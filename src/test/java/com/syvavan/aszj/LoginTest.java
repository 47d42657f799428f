package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import com.jalrofen.sking.ui.ItemBase;
import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RecordData;
import ixvobex.RecordManager;
import ixvobex.ui.Edit;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.WaittingPopUpBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Account;

/**
 * From the title to the character screen with the stand-in game server: the server list, login,
 * registration, quick play and the agreement link (jobs J3, J4, J5, J6, J60).
 */
@RunWith(GameTestRunner.class)
public class LoginTest {
	private GameHarness h;

	@After
	public void stop() {
		h.stop();
	}

	private static RecordData record() {
		return RecordManager.getInstance(RecordData.RECORD_NAME).getRecord();
	}

	@Test
	public void theListComesFromTheServerAndThePickIsKept() {
		h = GameHarness.toTitle();
		h.tap(10304);
		h.pickServer(1);
		h.waitFor(() -> h.isScreen(CtrlManager.REGIST_SCREEN));
		assertEquals(2, MyCanvas.serverID);
		assertEquals("二区", record().lastServerName);
	}

	@Test
	public void registeringMakesTheAccountAndLogsIn() {
		h = GameHarness.toTitle();
		String name = h.toRegister();
		h.touch(MotionEvent.ACTION_DOWN, 225, 413); // 注册, over the character screen's 进入
		h.frames(20);
		assertTrue(h.isScreen(CtrlManager.REGIST_SCREEN)); // held, 注册 waits for its release
		h.touch(MotionEvent.ACTION_UP, 225, 413);
		h.waitFor(() -> h.isScreen(CtrlManager.ACTORSELSCREEN) && !CtrlManager.getInstance().isNetWaiting());
		h.frames(5);
		assertTrue(h.isScreen(CtrlManager.ACTORSELSCREEN));
		assertEquals(h.server.accounts.byName.get(name).id, MyCanvas.accountId);
		assertEquals(name, record().accountName);
		assertEquals(GameHarness.PASSWORD, record().accountPassWord);
	}

	@Test
	public void loginChecksTheFieldsAndTheAgreementAndFillsInTheSavedAccountNextTime() {
		h = GameHarness.toTitle();
		String name = h.newAccount();
		h.tap(316);
		h.waitFor(() -> h.isScreen(CtrlManager.LOGOSCREEN));
		h.toLogin();
		h.tap(450, 352); // 返回's left part, over the title's 关于
		h.waitFor(() -> h.isScreen(CtrlManager.LOGOSCREEN));
		h.frames(5);
		assertTrue(h.isScreen(CtrlManager.LOGOSCREEN));
		h.toLogin();
		h.type(2412, "ab");
		login("用户名应大于3位数字,小于10位数字");
		h.type(2412, name);
		h.type(2411, "12345");
		login("密码不能为空,并且密码长度不能小于6位数字，密码长度不能大于16位数字!");
		h.type(2411, "wrong12");
		login("密码错误！");
		h.type(2411, GameHarness.PASSWORD);
		h.tap(10119); // the agreement, unticked
		login("不同意《用户协议》无法进入游戏");
		h.tap(10119);
		h.tap(2414); // the password is not to be kept
		ItemBase button = h.screen().getCtrl(2402);
		h.touch(MotionEvent.ACTION_DOWN, button.px + button.width / 2, button.py + button.height / 2);
		h.frames(20);
		assertTrue(h.isScreen(CtrlManager.LOGIN_SCREEN)); // held, 登录 waits for its release
		h.touch(MotionEvent.ACTION_UP, button.px + button.width / 2, button.py + button.height / 2);
		h.waitFor(() -> h.isScreen(CtrlManager.ACTORSELSCREEN));
		h = h.restart();
		h.toLogin();
		assertEquals(name, ((Edit) h.screen().getCtrl(2412)).getString());
		assertEquals("", ((Edit) h.screen().getCtrl(2411)).getString());
	}

	/**
	 * Taps the login button, and closes the message that comes.
	 */
	private void login(String message) {
		h.tap(2402);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals(message, h.text(701));
		while (CtrlManager.getInstance().getCurrentPopUp() != null) {
			h.tap(701);
		}
	}

	@Test
	public void quickPlayMakesAGuestWhomTheNextStartLogsInAgain() {
		h = GameHarness.toTitle();
		h.tap(10303);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
		h.pickServer(0);
		h.waitFor(() -> MyCanvas.accountId != -1);
		Account guest = h.server.accounts.byName.get(record().accountName);
		assertEquals(guest.id, MyCanvas.accountId);
		assertEquals(guest.password, record().accountPassWord);
		// a guest without roles makes one, which enters the game; the notice closed, a guest is warned
		h.waitFor(() -> h.isScreen(CtrlManager.CREAREACTORSCREEN));
		h.type(412, "guest");
		h.tap(404);
		h.toNotice();
		h.tap(10132);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(802);
		// the guest leaves the game (menu, 设置, 退出游戏), and starts it again in the same process
		h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
		h.back();
		h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
		h.tap(6122);
		h.pick(1701, "退出游戏");
		h.waitFor(() -> !h.game.isAlive());
		h = h.startAgain();
		// the guest starts without the question, logs in with the saved account, and its saved role
		// is chosen by itself
		h.tap(10303);
		h.pickServer(0);
		h.toNotice();
		assertEquals(guest.id, MyCanvas.accountId);
		assertEquals(1, h.server.accounts.byName.size());
		assertEquals("guest", MyCanvas.player.name);
		assertEquals(guest.roles.get(0).profession, MyCanvas.player.profession);
	}

	@Test
	public void theAgreementLinkShowsTheAgreement() {
		h = GameHarness.toTitle();
		h.tap(10304);
		h.pickServer(0);
		h.waitFor(() -> h.isScreen(CtrlManager.REGIST_SCREEN));
		h.tap(10252);
		h.waitFor(() -> h.isScreen(56));
		assertTrue(h.text(5608), h.text(5608).contains("渠道号"));
	}
}
