package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TextEx;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.Bag;
import ixvobex.windows.TaskDetailScreen;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.ItemDetailScreen;
import ixvobex.windows.popbox.NPCDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Role;

/**
 * Quests from the first map (J46): the headman's quest taken, looked at in the quest lists and
 * given up; taken, its wolf killed and handed in for a reward chosen. The activities guide (J47).
 */
@RunWith(GameTestRunner.class)
public class QuestTest {
	private GameHarness h;
	private Role role;

	@Before
	public void enter() {
		h = GameHarness.toTitle();
		h.enterGame();
		role = h.server.accounts.byName.values().iterator().next().roles.get(0);
	}

	@After
	public void stop() {
		h.stop();
	}

	/** Talks to the headman and opens his quest, the row after his five menu rows (2803 → 2812). */
	private void openQuest() {
		GameObject headman = h.object(300200001);
		h.tap(headman);
		h.tap(headman);
		h.waitFor(() -> h.screen() instanceof NPCDialog);
		// five taps on the lower half of the menu's scroll bar bring the row up as its third
		StringList menu = (StringList) h.screen().getCtrl(1502);
		for (int i = 0; i < 5; i++) {
			h.tap(menu.px + menu.width + 18, menu.py + 100);
		}
		h.tap(menu.px + 40, menu.py + menu.LINEHEIGHT * 2 + menu.LINEHEIGHT / 2 + 2);
		h.waitFor(() -> h.isScreen(CtrlManager.TASK_DETAIL_SCREEN) && !CtrlManager.getInstance().isNetWaiting()
				&& ((TaskDetailScreen) h.screen()).getTaskDetailModel().curTaskID == 1001);
	}

	/** Waits for the confirmation showing the text and taps its key (801 yes, 802 no). */
	private void confirm(String text, int key) {
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox
				&& h.text(803).contains(text));
		h.tap(key);
	}

	/** The game menu's 任务: the quests (72) on its first tab, the current quests (2954 → 2955). */
	private void quests() {
		h.hold(327, 433, 1);
		h.waitFor(() -> h.isScreen(61));
		h.tap(6114);
		h.waitFor(() -> h.isScreen(CtrlManager.TASK_ACTIVITY_SCREEN) && !CtrlManager.getInstance().isNetWaiting());
	}

	@Test
	public void takesLooksAtAndGivesUpTheQuest() throws Exception {
		openQuest();
		h.tap(10370); // accepted (2951); the way to the wolf is offered
		confirm("是否立即开始寻路", 802);
		assertEquals(1, h.server.quests.state(role, 0));
		h.tap(714, 160); // the HUD's 任务: the current quests (2954 → 2955)
		h.waitFor(() -> h.isScreen(CtrlManager.TASK_ACTIVITY_SCREEN) && !CtrlManager.getInstance().isNetWaiting());
		h.frames(2);
		// the tap's release opened no goal row: nothing asked for them
		assertFalse(CtrlManager.getInstance().isNetWaiting());
		assertNull(h.screen().getCtrl(2150));
		ItemBase rows = h.screen().getCtrl(10132);
		h.tap(rows.px + 100, rows.py + 20); // its goals under it (2956 → 2957)
		h.waitFor(() -> h.screen().getCtrl(2150) != null);
		h.tap(10437);
		h.pick(10076, "查看任务"); // the detail (2958 → 2959)
		h.waitFor(() -> h.isScreen(CtrlManager.TASK_DETAIL_SCREEN) && h.text(2205).contains("野狼(0/1)"));
		h.tap(10371);
		h.waitFor(() -> h.isScreen(CtrlManager.TASK_ACTIVITY_SCREEN));
		h.tap(10437);
		h.pick(10076, "放弃任务"); // given up (2953)
		confirm("你确定放弃野狼之患", 801);
		h.waitFor(() -> h.server.quests.state(role, 0) == 2);
		h.tap(248, 72); // the acceptable quests (2967 → 2968): a tap walks to the giver
		h.waitFor(() -> !CtrlManager.getInstance().isNetWaiting());
		h.tap(rows.px + 100, rows.py + 20);
		h.waitFor(() -> h.screen() == null && role.cellX == 7 && role.cellY == 7);
	}

	@Test
	public void killsTheWolfAndHandsInForAChosenReward() throws Exception {
		openQuest();
		h.tap(10370);
		confirm("是否立即开始寻路", 802);
		GameObject wolf = h.object(300000001);
		h.tap(wolf);
		h.tap(wolf);
		// the kill counts (2962), the quest is done (2969) and the way back to the giver is offered
		h.waitFor(() -> h.server.quests.state(role, 0) == 3);
		confirm("是否立即交付任务", 801);
		h.waitFor(() -> role.cellX == 7 && role.cellY == 7);
		int silver = MyCanvas.player.getProperty().silverCoin;
		openQuest();
		h.tap(10370); // the rewards to choose from (23)
		h.waitFor(() -> h.isScreen(CtrlManager.TASK_AWARD_SWLECT));
		// 不领取 leaves them: back to the detail, which the press's second event (18 after 19) closes
		h.tap(2307);
		h.waitFor(() -> !h.isScreen(CtrlManager.TASK_AWARD_SWLECT));
		openQuest();
		h.tap(10370); // the rewards again: a tap on one chooses it, a second shows it (2960 → 2961)
		h.waitFor(() -> h.isScreen(CtrlManager.TASK_AWARD_SWLECT));
		h.tapCell(2305, 1);
		h.tapCell(2305, 1);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ItemDetailScreen);
		h.tap(5, 475);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		h.tap(10424); // handed in with it (2952)
		h.waitFor(() -> MyCanvas.player.getProperty().silverCoin == silver + 100
				&& Bag.getInstance().findGameItemByTypeID(1002) != null);
		assertEquals(0, h.server.quests.state(role, 0));
	}

	@Test
	public void showsAnActivityOfTheGuide() throws Exception {
		quests(); // no current quest: on to the acceptable ones
		h.tap(400, 72); // the daily activities (2127 → 2128)
		TextEx rows = (TextEx) h.screen().getCtrl(10132);
		h.waitFor(() -> !CtrlManager.getInstance().isNetWaiting() && rows.strVector.size() == 1);
		h.tap(rows.px + 100, rows.py + 10); // its detail (2129 → 2130)
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ItemDetailScreen);
		h.savePng("activity");
	}
}
