package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.MulRandomArenaData;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.WaittingPopUpBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The battlefields from the game menu (J51): entering one shows its counters (4068 → 4069), which
 * kills and deaths move, and its close brings the result in silver (4065); refused when dead or
 * already there.
 */
@RunWith(GameTestRunner.class)
public class BattlefieldTest {
	private GameHarness h;

	@Before
	public void enter() {
		h = GameHarness.toTitle();
		h.enterGame();
	}

	@After
	public void stop() {
		h.stop();
	}

	private MulRandomArenaData counters() {
		return h.canvas().mulRandomArenaData;
	}

	/** The HUD's 菜单, then the entry. */
	private void menu(int entry) {
		h.hold(327, 433, 1);
		h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
		h.tap(entry);
	}

	@Test
	public void theSoloBattlefieldCountsAKillAndPaysItsResult() throws Exception {
		menu(6131); // 个人乱斗
		h.waitFor(() -> counters() != null && counters().ifShow == 0);
		h.tap(10348);
		h.tap(h.object(300000001));
		h.tap(h.object(300000001));
		h.waitFor(() -> counters() != null && "1".equals(counters().killCount) && "1".equals(counters().chainKillCount));
		int silver = MyCanvas.player.getProperty().silverCoin;
		h.server.battlefields.end();
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		assertTrue(h.text(803), h.text(803).contains("击败数兑换银币10"));
		assertEquals(silver + 10, MyCanvas.player.getProperty().silverCoin);
	}

	@Test
	public void entryIsRefusedWhenAlreadyThereOrDead() {
		menu(6132); // 公会夺旗
		h.waitFor(() -> counters() != null && counters().ifShow == 0);
		h.tap(6131);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox
				&& h.text(701).equals("已在活动地图中，传送失败"));
		// the tiger kills the role, which counts as a death; dead, it cannot enter
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		h.tap(10348);
		h.tap(h.object(300000002));
		h.tap(h.object(300000002));
		h.waitFor(() -> MyCanvas.player.isDead() && "1".equals(counters().killedCount));
		// death closes the menu and the relive box covers the HUD: the menu is opened under the box
		h.hud("game_menu");
		h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
		h.event(6131);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox
				&& h.text(701).equals("人物处于死亡状态，传送失败"));
	}
}
