package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.windows.CompanionGerneralProperties;
import ixvobex.windows.CompanionPointProperties;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.InputPopUpBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Companions;
import standin.Items;
import standin.Role;

/**
 * The companions with the stand-in game server: a new role has one, 小狼, in 2 slots (jobs J53-J57).
 */
@RunWith(GameTestRunner.class)
public class CompanionsTest {
	private GameHarness h;
	private Role role;

	@After
	public void stop() {
		h.stop();
	}

	/** Enters the game and opens the roster from the game menu, once it has come. */
	private StringList roster() {
		h = GameHarness.toTitle();
		h.enterGame();
		role = h.server.accounts.byName.values().iterator().next().roles.get(0);
		for (Object b : MyCanvas.keyboard.buttons) {
			if (((Button) b).action.equals("game_menu")) {
				h.canvas().onButtonClicked((Button) b);
			}
		}
		h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
		h.tap(6115); // 伙伴
		h.waitFor(() -> h.isScreen(CtrlManager.COMPANION_JIEMIAN) && !CtrlManager.getInstance().isNetWaiting());
		return (StringList) h.screen().getCtrl(2708);
	}

	/** Puts an item of the type in the bag's place, as the server holds it. */
	private Items.Item give(int place, int typeId, String name) {
		Items.Item i = new Items.Item(typeId, name, 2, 5, name);
		i.place = place;
		h.server.items.held(role).bag[place] = i;
		return i;
	}

	private void confirm() {
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
	}

	@Test
	public void theAttributesShowAndTheItemsRenameAndRebirth() {
		roster();
		Companions.Pet pet = h.server.companions.roster(role).pets.get(0);
		pet.level = 5;
		Items.Held held = h.server.items.held(role);
		give(10, Companions.RENAME, "伙伴改名书");
		give(11, Companions.REBIRTH, "初级还童药");
		h.tapRow(2708, 0);
		h.tap(10295); // 属性
		h.waitFor(() -> h.screen() instanceof CompanionGerneralProperties && !CtrlManager.getInstance().isNetWaiting());
		assertEquals("小狼", ((Static) h.screen().getCtrl(10083)).getText());
		h.tap(10352); // 改名
		confirm();
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof InputPopUpBox);
		h.type(903, "阿黄");
		h.tap(10349);
		h.waitFor(() -> "阿黄".equals(((Static) h.screen().getCtrl(10083)).getText()));
		assertNull(held.bag[10]);
		h.tap(10170); // 初级还童: the item, then what it does
		confirm();
		confirm();
		h.waitFor(() -> held.bag[11] == null && !CtrlManager.getInstance().isNetWaiting());
		assertEquals(1, pet.level);
	}

	@Test
	public void pointsAreShownAddedAndResetWithTheItem() {
		roster();
		Companions.Pet pet = h.server.companions.roster(role).pets.get(0);
		Items.Held held = h.server.items.held(role);
		h.tapRow(2708, 0);
		h.tap(10295); // 属性
		h.waitFor(() -> h.screen() instanceof CompanionGerneralProperties && !CtrlManager.getInstance().isNetWaiting());
		h.tap(400, 66); // the tab 加点
		h.waitFor(() -> h.screen() instanceof CompanionPointProperties && !CtrlManager.getInstance().isNetWaiting());
		h.tap(10096); // a point to HP, twice
		h.tap(10096);
		h.tap(10200); // 加点
		confirm();
		h.waitFor(() -> pet.points[0] == 2 && !CtrlManager.getInstance().isNetWaiting());
		assertEquals(3, pet.free);
		give(12, Companions.WASH, "伙伴洗点药");
		h.tap(10201); // 洗点
		confirm();
		h.waitFor(() -> held.bag[12] == null && !CtrlManager.getInstance().isNetWaiting());
		assertEquals(5, pet.free);
	}
}
