package com.syvavan.aszj;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrofen.sking.graphics.GameObject;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.Bag;
import ixvobex.windows.TaskDetailScreen;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.NPCDialog;
import ixvobex.windows.popbox.SmartGuiding;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Role;

/**
 * The guides a new character meets on the first map (J48): the tutorial pop-up of the first
 * login and a level-up hint (68); the tutorial script's steps (jiaocheng.properties).
 */
@RunWith(GameTestRunner.class)
public class GuideTest {
	private GameHarness h;

	@After
	public void stop() {
		h.stop();
	}

	@Test
	public void showsTheTutorialAndALevelUpHint() {
		h = GameHarness.toTitle();
		h.newAccount();
		h.createRole("hero1");
		assertTrue(h.toMap()); // the tutorial pop-up (67) of the first login
		// a wolf's experience brings the tenth level, and its hint (68) shows
		Role role = h.server.accounts.byName.values().iterator().next().roles.get(0);
		role.exp = 4380;
		GameObject wolf = h.object(300000001);
		h.tap(wolf);
		h.tap(wolf);
		h.waitFor(() -> MyCanvas.player.level == 10 && CtrlManager.getInstance().getCurrentPopUp() instanceof SmartGuiding
				&& h.text(1501).contains("10级"));
	}

	/** Waits for the confirmation showing the text and taps its key (801 yes, 802 no). */
	private void confirm(String text, int key) {
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox
				&& h.text(803).contains(text));
		h.tap(key);
	}

	@Test
	public void aNewRolePlaysTheTutorialsSteps() {
		h = GameHarness.toTitle();
		h.enterGame();
		Role role = h.server.accounts.byName.values().iterator().next().roles.get(0);
		// the bag once opened has come (the bag guide finds its item there)
		h.hold(40, 30, 1);
		h.waitFor(() -> h.isScreen(CtrlManager.BAGANDEQUIPANDROLEATTRIBASE) && !Bag.getInstance().isEmpty()
				&& !CtrlManager.getInstance().isNetWaiting());
		h.back();
		h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
		// the 车夫's quest 初来乍到, his menu's second row, accepted: the script's story box on it
		GameObject carter = h.object(300200002);
		h.tap(carter);
		h.tap(carter);
		h.waitFor(() -> h.screen() instanceof NPCDialog);
		h.tapRow(1502, 1);
		h.waitFor(() -> h.isScreen(CtrlManager.TASK_DETAIL_SCREEN) && !CtrlManager.getInstance().isNetWaiting()
				&& ((TaskDetailScreen) h.screen()).getTaskDetailModel().curTaskID == 1002);
		h.tap(10370);
		confirm("任务已接受", 801);
		confirm("是否立即开始寻路", 802);
		// the bag guide of the potions (bagguiding_2) shows in the bag: the potion it finds is the first
		// cell, already chosen, so it asks for a tap on it
		h.frames(20);
		h.hold(40, 30, 1);
		h.waitFor(() -> h.isScreen(CtrlManager.BAGANDEQUIPANDROLEATTRIBASE) && h.screen().getCtrl(10119).isVisible()
				&& h.text(10119).contains("点击药品，打开菜单"));
		h.back();
		// the script finds the path to (15,15), then leads the role to the headman, and his dialog opens
		h.waitFor(() -> Math.abs(role.cellX - 15) <= 3 && Math.abs(role.cellY - 15) <= 3);
		h.waitFor(() -> h.screen() instanceof NPCDialog
				&& Math.abs(role.cellX - 7) <= 2 && Math.abs(role.cellY - 7) <= 2);
	}

	/** Talks to the carter of the id and takes his transport to the map of the name. */
	private void travel(int carter, String map, int mapId) {
		GameObject npc = h.object(carter);
		h.tap(npc);
		h.tap(npc);
		h.waitFor(() -> h.screen() instanceof NPCDialog);
		h.pick(1502, "传送");
		h.pick(1701, map);
		h.waitFor(() -> h.canvas().currentMap == mapId && h.canvas().state == 2);
	}

	@Test
	public void showsTheFirstMapsHintOnComingBack() {
		h = GameHarness.toTitle();
		h.enterGame();
		// no hint on the second map, whose hint comes after the first map's
		travel(300200002, "野外", 2);
		h.frames(20);
		assertFalse(CtrlManager.getInstance().hasUiDisplaying());
		travel(300200003, "新手村", 1);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox
				&& h.text(803).contains("拖动摇杆或点击地面行走"));
	}
}
