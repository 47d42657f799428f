package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;

import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.windows.ChargeInputPopScreen;
import ixvobex.windows.PopupMenu;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.WaittingPopUpBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The card recharge in the game, answered unpaid by the stand-in channel server (job J32).
 */
@RunWith(GameTestRunner.class)
public class ChargeTest {
	private GameHarness h;

	@After
	public void stop() {
		h.stop();
	}

	private void row(int row) {
		h.waitFor(() -> h.screen() instanceof PopupMenu);
		StringList list = (StringList) h.screen().getCtrl(1701);
		h.tap(list.px + 40, list.py + list.LINEHEIGHT * row + list.LINEHEIGHT / 2 + 2);
	}

	/** Sends the card and waits for the refusal of the input check. */
	private void refused(String cardNo, String message) {
		h.type(10430, cardNo);
		h.tap(10406);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals(message, h.text(701));
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ChargeInputPopScreen);
	}

	@Test
	public void aCardRechargeIsCheckedAndAnsweredUnpaid() {
		h = GameHarness.toTitle();
		h.enterGame();
		// the HUD's game menu button (its image, which gives it its size, is missing)
		for (Object b : MyCanvas.keyboard.buttons) {
			if (((Button) b).action.equals("game_menu")) {
				h.canvas().onButtonClicked((Button) b);
			}
		}
		h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
		h.tap(6121); // 系统
		row(2); // 游戏充值
		row(0); // 移动充值
		row(1); // 充值10元
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ChargeInputPopScreen);
		h.type(10431, "654321");
		refused("12345", "充值卡号太短！");
		refused("12345a", "充值卡号只能是数字！");
		h.type(10430, "123456");
		// the answer comes on a thread of the screen's own, which draws the scene again: a tap would
		// let it draw while a frame does (a crash of the native canvas)
		h.event(10406, () -> !CtrlManager.getInstance().isNetWaiting());
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		assertEquals("充值失败，请稍候再试。错误码：未到账", h.text(803));
	}
}
