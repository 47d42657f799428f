package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import com.jalrofen.sking.graphics.GameObject;

import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.syvavan.aszj.activity.InputActivity;
import com.syvavan.aszj.yibao.R;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.windows.ChangePasswordScreen;
import ixvobex.windows.PartnerList;
import ixvobex.windows.PopupMenu;
import ixvobex.windows.RoleFightProperties;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.InputPopUpBox;
import ixvobex.windows.popbox.ItemDetailScreen;
import ixvobex.windows.popbox.NPCDialog;
import ixvobex.windows.popbox.WaittingPopUpBox;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import standin.Account;
import standin.Role;

/**
 * The system jobs in the game, from the game menu (61) and its pop-up lists (17), which reach their
 * screens: the password (J12), gift codes (J14, also at the headman, as the account's binding, J13),
 * the settings (J58), hiding other players (J59) and exit (J61).
 */
@RunWith(GameTestRunner.class)
public class SystemTest {
	private GameHarness h;
	private Account account;

	@Before
	public void enter() {
		h = GameHarness.toTitle();
		h.enterGame();
		account = h.server.accounts.byName.values().iterator().next();
	}

	@After
	public void stop() {
		h.stop();
	}

	private static ScreenBase popup() {
		return CtrlManager.getInstance().getCurrentPopUp();
	}

	/** Whether a message box shows the text. */
	private boolean shows(String text) {
		return popup() instanceof WaittingPopUpBox && h.text(701).equals(text);
	}

	/** Waits for a message box showing the text. */
	private void message(String text) {
		h.waitFor(() -> shows(text));
	}

	private void menu() {
		h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
		h.back();
		h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
	}

	/** Menu → 系统 → 系统设置 → the entry. */
	private void systemSetting(String entry) {
		menu();
		h.tap(6121);
		h.pick(1701, "系统设置");
		h.pick(1701, entry);
	}

	/** Talks to the headman (村长) and picks the entry of his menu, which asks for a line of input. */
	private void headman(String entry) {
		GameObject headman = h.object(300200001);
		h.tap(headman);
		h.tap(headman);
		h.waitFor(() -> h.screen() instanceof NPCDialog);
		h.pick(1502, entry);
		h.waitFor(() -> popup() instanceof InputPopUpBox);
	}

	/** Types the line into the input box and confirms it. */
	private void input(String line) {
		h.type(903, line);
		h.tap(10349);
	}

	/** Types the passwords into the change-password box and sends them. */
	private void changePassword(String old, String password, String repeat) {
		h.waitFor(() -> popup() instanceof ChangePasswordScreen);
		h.type(903, old);
		h.type(10430, password);
		h.type(10431, repeat);
		h.tap(10406);
	}

	@Test
	public void changesThePasswordAndSavesItToTheRecord() {
		systemSetting("修改密码");
		changePassword(GameHarness.PASSWORD, "newpass1", "newpass1");
		h.waitFor(() -> "newpass1".equals(h.savedRecord().accountPassWord));
		assertEquals("newpass1", account.password);
	}

	@Test
	public void passwordsAreChecked() {
		systemSetting("修改密码");
		changePassword(GameHarness.PASSWORD, "newpass1", "newpass2");
		assertEquals("两次输入的密码不一致！", ((Static) popup().getCtrl(10432)).getText());
		changePassword(GameHarness.PASSWORD, "short", "short");
		assertEquals("密码长度必须在6位到16位之间", ((Static) popup().getCtrl(10432)).getText());
		changePassword("wrong1", "newpass1", "newpass1");
		message("原密码错误！");
		assertEquals(GameHarness.PASSWORD, account.password);
	}

	@Test
	public void hidesAndShowsTheOtherPlayers() {
		int shown = MyCanvas.sGameSetting.numMaxPlayersOnScreen;
		menu();
		h.tap(6120);
		h.waitFor(() -> MyCanvas.sGameSetting.numMaxPlayersOnScreen == 0);
		assertEquals("显示", ((Static) h.screen().getCtrl(6120)).getText());
		h.tap(6120);
		h.waitFor(() -> MyCanvas.sGameSetting.numMaxPlayersOnScreen == shown);
		assertEquals("屏蔽", ((Static) h.screen().getCtrl(6120)).getText());
	}

	@Test
	public void redeemsAGiftCodeFromTheGameMenuOnce() {
		h.server.accounts.giftCodes.put("ABCDE12345", "金疮药");
		menu();
		// typed and sent with a keyboard's Enter, whose press and release both reach the field
		ActivityController<InputActivity> input = h.input(6128);
		EditText code = input.get().findViewById(R.id.editText1);
		code.setText("ABCDE12345");
		code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		input.pause().stop().destroy();
		// the first answer shown over the box of the sending, and none after it
		h.waitFor(() -> popup() instanceof WaittingPopUpBox && !shows("输入成功，正在获取兑换品"));
		assertEquals("兑换成功，获得金疮药", h.text(701));
		h.waitFor(() -> !shows("兑换成功，获得金疮药"));
		assertFalse("answered twice", shows("兑换码无效或已使用"));
		h.waitFor(() -> popup() == null);
		h.type(6128, "ABCDE12345");
		message("兑换码无效或已使用");
	}

	@Test
	public void bindsTheAccountToAnEMailAtTheHeadman() {
		headman("绑定邮箱");
		input("hero@example.cn");
		h.waitFor(() -> popup() instanceof ConfirmPopUpBox);
		h.tap(801);
		message("绑定成功：hero@example.cn");
		assertEquals("hero@example.cn", account.bound[0]);
	}

	@Test
	public void redeemsAGiftCodeOfTenCharactersAtTheHeadman() {
		h.server.accounts.giftCodes.put("ABCDE12345", "金疮药");
		headman("兑换码");
		input("ABCDE1234");
		message("输入错误，请输入10位字母与数字组成的兑换码");
		h.waitFor(() -> popup() == null);
		headman("兑换码");
		input("ABCDE12345");
		message("兑换成功，获得金疮药");
	}

	@Test
	public void settingsOpenFromTheGameAndAreSavedOnLeaving() {
		menu();
		h.tap(6122);
		h.pick(1701, "游戏设置");
		h.waitFor(() -> h.isScreen(CtrlManager.SETTING_SCREEN));
		assertEquals(5, MyCanvas.sGameSetting.numMaxPlayersOnScreen);
		// row 1 of the 40 px rows: players on screen, 5 to 10
		h.tap(400, 70 + 40 + 20);
		h.tap(10369);
		h.waitFor(() -> !h.isScreen(CtrlManager.SETTING_SCREEN));
		assertEquals(10, h.savedRecord().gameSetting.numMaxPlayersOnScreen);
	}

	@Test
	public void exitingFromTheGameMenuSavesTheRecord() {
		systemSetting("退出游戏");
		h.waitFor(() -> !h.game.isAlive());
		assertTrue(h.controller.get().isFinishing());
		assertTrue(h.savedRecord().playTimeInMs > 0);
	}

	/** Back, every ten frames until it gets there, to the game menu. */
	private void toMenu() {
		int[] frames = { 0 };
		h.waitFor(() -> {
			if (h.isScreen(CtrlManager.SHORTCUT_SCREEN)) {
				return true;
			}
			if (frames[0]++ % 10 == 0) {
				h.back();
			}
			return false;
		});
	}

	/** From the game menu: taps the entry and the rows of the lists it opens, and waits for what they open. */
	private void reach(int entry, Callable<Boolean> opened, String... rows) {
		toMenu();
		h.tap(entry);
		for (String row : rows) {
			h.pick(1701, row);
		}
		h.waitFor(opened);
	}

	@Test
	public void theGameMenuAndItsListsReachTheirScreens() {
		reach(6111, () -> h.isScreen(CtrlManager.BAGANDEQUIPANDROLEATTRIBASE));
		reach(6112, () -> h.screen() instanceof RoleFightProperties);
		reach(6115, () -> h.screen() instanceof PartnerList && !CtrlManager.getInstance().isNetWaiting());
		reach(6118, () -> h.isScreen(CtrlManager.MAP_NPC_LIST_SCREEN), "NPC列表");
		reach(6118, () -> h.isScreen(CtrlManager.WORLD_MAP), "世界地图");
		reach(6119, () -> shows("你没有加入公会"), "公会面板");
		reach(6126, () -> shows("你没有加入队伍！"), "查看队伍");
		reach(6126, () -> shows("你没有加入队伍！"), "离开队伍");
		reach(6121, () -> h.isScreen(CtrlManager.SHORTCUT_SCREEN), "角色菜单");
		reach(6121, () -> h.isScreen(CtrlManager.SETTING_SCREEN), "系统设置", "游戏设置");
		reach(6122, () -> MyCanvas.sGameSetting.numMaxPlayersOnScreen == 0, "玩家屏蔽");
		reach(6122, () -> MyCanvas.sGameSetting.numMaxPlayersOnScreen == 5, "玩家显示");
		Role role = account.roles.get(0);
		int x = role.cellX;
		reach(6122, () -> role.cellX != x, "脱离卡死");
		reach(6130, () -> popup() instanceof ItemDetailScreen, "移动充值", "充值说明");
		reach(6113, () -> h.isScreen(CtrlManager.SKILL_SCREEN));
		reach(6116, () -> h.isScreen(CtrlManager.EMAIL_SCREEN));
		reach(6118, () -> h.isScreen(CtrlManager.MAP_PLAYER_LIST_SCREEN), "周围玩家");
		reach(6129, () -> h.screen() instanceof PopupMenu && ((StringList) h.screen().getCtrl(1701)).strVector.size() > 0);
		reach(6131, () -> h.canvas().mulRandomArenaData != null);
		reach(6121, () -> shows("已在活动地图中，传送失败"), "夺宝乱斗");
		// last, as it does not close on Back, and ui/19.ui has no control 10408, which ChatRoom closes with
		reach(6117, () -> h.isScreen(CtrlManager.CHAT_ROOM));
	}
}
