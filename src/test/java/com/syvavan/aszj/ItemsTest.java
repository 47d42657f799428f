package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.Bag;
import ixvobex.game.GameItem;
import ixvobex.game.QuickItemKey;
import ixvobex.game.SkillData;
import ixvobex.game.Equipment;
import ixvobex.windows.BagAndEquipAndRoleAttriBase;
import ixvobex.windows.CompanionBagScreen;
import ixvobex.windows.CompanionGerneralProperties;
import ixvobex.windows.PopupMenu;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.ItemDetailScreen;
import ixvobex.windows.popbox.NPCDialog;
import ixvobex.windows.popbox.WaittingPopUpBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Items;

/**
 * The bag and the equipment with the stand-in game server: a new role starts with 5 金疮药
 * (place 0), 布衣 (place 1), a 刻印水银 (place 2), a 双倍经验符 of an hour (place 3) and a 铁剑
 * worn (jobs J21, J22, J23, J24, J25, J26).
 */
@RunWith(GameTestRunner.class)
public class ItemsTest {
	private GameHarness h;
	private Items.Held held;

	@After
	public void stop() {
		h.stop();
	}

	/** Enters the game and opens the bag by the head portrait, once the bag has come. */
	private BagAndEquipAndRoleAttriBase openBag() {
		enter();
		return h.bag();
	}

	private void enter() {
		h = GameHarness.toTitle();
		h.enterGame();
		held = h.server.items.held(h.server.accounts.byName.values().iterator().next().roles.get(0));
	}

	private void settled() {
		h.waitFor(() -> !CtrlManager.getInstance().isNetWaiting());
	}

	@Test
	public void theBagUsesSplitsSortsAndDiscards() {
		openBag();
		h.bagMenu(0, 0); // 使用
		h.waitFor(() -> Bag.getInstance().getGameItem(0).itemNum == 4);
		assertEquals(4, held.bag[0].num);
		h.bagMenu(0, 2); // 分拆
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() != null);
		h.type(903, "3");
		h.tap(10349);
		h.waitFor(() -> Bag.getInstance().getGameItem(4) != null);
		assertEquals(1, Bag.getInstance().getGameItem(0).itemNum);
		assertEquals(3, Bag.getInstance().getGameItem(4).itemNum);
		settled();
		h.tap(10126); // 整理: the two stacks merge, in type order
		h.waitFor(() -> Bag.getInstance().getGameItem(4) == null);
		settled();
		assertEquals(4, Bag.getInstance().getGameItem(0).itemNum);
		assertEquals(Items.MERCURY, Bag.getInstance().getGameItem(3).itemTypeId);
		h.bagMenu(1, 2); // 布衣: 装备 查看 丢弃
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
		h.waitFor(() -> Bag.getInstance().getGameItem(1) == null);
		assertNull(held.bag[1]);
	}

	@Test
	public void bindingUsesUpTheMercuryAndAFullBagRefusesASplit() {
		BagAndEquipAndRoleAttriBase bag = openBag();
		// the bag's item menus have no binding row (the companion's bag has): the screen's hotkey path
		h.tapCell(1130, 1);
		bag.processMenu("4.绑定", Bag.getInstance().getGameItem(1));
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
		h.waitFor(() -> Bag.getInstance().getGameItem(2) == null);
		assertEquals(Items.BOUND, Bag.getInstance().getGameItem(1).itemBinding);
		assertEquals(Items.BOUND, held.bag[1].binding);
		settled();
		bag.processMenu("4.绑定", Bag.getInstance().getGameItem(0));
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		assertTrue(h.text(803).startsWith("没有"));
		h.tap(802);
		for (int i = 2; i < held.bag.length; i++) {
			held.bag[i] = new Items.Item(5000 + i, "回蓝丹", 2, 2, "恢复少量内力。"); // no two stack
			held.bag[i].place = i;
		}
		h.tap(10126); // 整理 brings the full bag
		h.waitFor(() -> Bag.getInstance().count() == Bag.getInstance().size());
		h.bagMenu(0, 2);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() != null);
		h.type(903, "2");
		h.tap(10349);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals("背包已满", h.text(701));
		assertEquals(5, held.bag[0].num);
	}

	@Test
	public void theCompanionsBagBindsAnItemFromItsMenu() {
		enter();
		h.hold(327, 433, 1); // 菜单, 伙伴, the companion's 属性, then its third tab: the bag
		h.waitFor(() -> h.isScreen(61));
		h.tap(6115);
		h.waitFor(() -> h.isScreen(CtrlManager.COMPANION_JIEMIAN) && !CtrlManager.getInstance().isNetWaiting());
		h.tapRow(2708, 0);
		h.tap(10295);
		h.waitFor(() -> h.screen() instanceof CompanionGerneralProperties && !CtrlManager.getInstance().isNetWaiting());
		h.tap(660, 72);
		h.waitFor(() -> h.screen() instanceof CompanionBagScreen && !Bag.getInstance().isEmpty()
				&& !CtrlManager.getInstance().isNetWaiting());
		h.tapCell(113, 0);
		h.tapCell(113, 0);
		h.waitFor(() -> h.screen().getCtrl(131).isVisible());
		h.tapRow(131, 3); // 金疮药: 使用 查看 分拆 绑定 …
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801); // 2531 → 2504 of it bound, 2508 of the 刻印水银 used
		h.waitFor(() -> Bag.getInstance().getGameItem(0).itemBinding == Items.BOUND && Bag.getInstance().getGameItem(2) == null);
		assertEquals(Items.BOUND, held.bag[0].binding);
	}

	@Test
	public void anItemShowsItsDetails() {
		openBag();
		h.bagMenu(0, 1); // 查看
		h.waitFor(() -> ItemDetailScreen.currentGameItem != null && "恢复少量生命。".equals(ItemDetailScreen.currentGameItem.itemDescription));
		assertTrue(CtrlManager.getInstance().getCurrentPopUp() instanceof ItemDetailScreen);
	}

	@Test
	public void equipmentGoesOnAndOff() {
		openBag();
		h.bagMenu(1, 0); // 布衣: 装备
		h.waitFor(() -> Equipment.getInstance().getGameItem(4) != null && MyCanvas.player.getProperty().physicalDefense == 10);
		assertNull(Bag.getInstance().getGameItem(1));
		h.tapCell(10216, 0); // the 铁剑 worn
		h.tapCell(10216, 0);
		h.waitFor(() -> h.screen().getCtrl(1152).isVisible());
		h.tapRow(1152, 1); // 卸下
		h.waitFor(() -> Equipment.getInstance().getGameItem(0) == null && MyCanvas.player.getProperty().atk == 10);
		assertEquals("铁剑", Bag.getInstance().getGameItem(1).itemName);
		assertEquals("布衣", held.worn[4].name);
	}

	@Test
	public void anItemGoesOnTheQuickBarAndTheBarsKeysAreUsed() {
		openBag();
		h.bagMenu(0, 3); // 金疮药: 快捷, then the second slot (2601)
		h.waitFor(() -> h.screen().getCtrl(1151).isVisible());
		for (int i = 0; i < 3; i++) { // the grid takes the focus, the slot is picked, then set
			h.tapCell(1151, 1);
		}
		h.waitFor(() -> held.keys[1] != null && held.keys[1][3] == 1101);
		h.tap(10318);
		h.tap(10136);
		h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
		h.hold(672, 354, 1); // its key on the HUD uses one (2602)
		h.waitFor(() -> held.bag[0].num == 4 && Bag.getInstance().getGameItem(0).itemNum == 4);
		assertNotNull(QuickItemKey.quickKey[0]); // 重击's key stays on the bar
		h.hold(507, 433, 1); // the other row: the key's place holds an empty slot of it
		h.hold(672, 354, 1);
		h.frames(20);
		assertEquals(4, held.bag[0].num);
		h.hold(507, 433, 1);
		h.hold(672, 354, 1);
		h.waitFor(() -> held.bag[0].num == 3);
		h.bag();
		h.bagMenu(0, 3); // its slot tapped again (the grid takes the focus, then the slot is cleared: 2601)
		h.waitFor(() -> h.screen().getCtrl(1151).isVisible());
		h.tapCell(1151, 1);
		h.tapCell(1151, 1);
		h.waitFor(() -> QuickItemKey.quickKey[1] == null);
		h.tapCell(1151, 2); // and set on the third slot
		h.tapCell(1151, 2);
		h.waitFor(() -> held.keys[2] != null);
		h.tap(10318);
		h.tap(10136);
		h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
		assertEquals(5, MyCanvas.keyboard.skillButtons[1].rect[2]); // its button holds no key: an empty one's 5 px box
		h = h.restart(); // a new login: 2019 brings the keys back
		h.toRoles();
		h.tap(302);
		h.toMap();
		QuickItemKey key = QuickItemKey.quickKey[2];
		assertTrue(QuickItemKey.quickKey[1] == null && key != null && key.itemTypeId == 1101 && key.itemNum == 3);
		h.hold(753, 330, 1); // its key uses one, and follows the count: the bag came after 2019
		h.waitFor(() -> held.bag[0].num == 2 && key.itemNum == 2);
		h.skillOnSecondKey(); // 重击 on the second slot too
		assertNotNull(held.keys[1]);
		h.bag();
		h.bagMenu(0, 3); // the bag's quick grid, on the potion's slot, clears it (2601 of type 1 and low id 0)
		h.waitFor(() -> h.screen().getCtrl(1151).isVisible());
		for (int i = 0; i < 3; i++) { // the grid takes the focus, the slot is picked, then cleared
			h.tapCell(1151, 1);
		}
		h.waitFor(() -> held.keys[1] == null || held.keys[1][1] == 0);
		assertNull(held.keys[1]);
		h.tap(10318);
		h.tap(10136);
		h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
		GameObject wolf = h.object(300000001);
		h.tap(wolf); // aimed at, 重击's key on the first slot still sends 1001: 60 of its 50 hp
		h.waitFor(() -> MyCanvas.player.aimObject == wolf);
		h.hold(649, 438, 1);
		h.waitFor(() -> h.server.world.thing(300000001) == null || h.server.world.thing(300000001).hp < 50);
		assertNull(h.server.world.thing(300000001));
	}

	@Test
	public void aSkillGoesOnTheQuickBarHitsTheWolfAndItsKeyFollowsTheSkillsLevel() {
		enter();
		h.skillOnSecondKey(); // 技能: 2212 → 2213, 2217 → 2218
		GameObject wolf = h.object(300000001);
		h.tap(wolf); // aimed at, the key's skill (2201 of 1001) kills it: 60 of its 50 hp, 5 mp
		h.waitFor(() -> MyCanvas.player.aimObject == wolf);
		h.hold(672, 354, 1);
		h.waitFor(() -> h.server.world.thing(300000001) == null && MyCanvas.player.mp == 45 && MyCanvas.player.level == 2);
		h.hold(327, 433, 1); // the level's point on the skill: 2214 → 2215, and 2604 sets the key's mp
		h.waitFor(() -> h.isScreen(61));
		h.tap(6113);
		h.waitFor(() -> h.isScreen(CtrlManager.SKILL_SCREEN) && !CtrlManager.getInstance().isNetWaiting());
		h.tap(10167);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
		h.waitFor(() -> SkillData.getSkillData(1).usedMP == 10 && "2".equals(((Digit) h.screen().getCtrl(30)).getDigitVal()));
	}

	/** Talks to the smith and taps his menu's row (row 2 and below come up as its third row). */
	private void smith(int row) {
		GameObject smith = h.object(300200004);
		h.tap(smith);
		h.tap(smith);
		h.waitFor(() -> h.screen() instanceof NPCDialog);
		// each tap on the lower half of the menu's scroll bar moves the choice a row on
		StringList menu = (StringList) h.screen().getCtrl(1502);
		for (int i = 0; row > 2 && i < row; i++) {
			h.tap(menu.px + menu.width + 18, menu.py + 100);
		}
		h.tapRow(1502, Math.min(row, 2));
	}

	@Test
	public void theSmithRepairsAllTheEquipment() {
		enter();
		smith(3); // 修理全身: the 铁剑 worn at 40 of 100 (2529 → 2528, 2501)
		h.waitFor(() -> held.worn[0].curDur == 100 && MyCanvas.player.getProperty().silverCoin == 940);
	}

	@Test
	public void theSmithRepairsOneItemOfTheBag() {
		enter();
		held.bag[1].curDur = 70; // the 布衣; the 铁剑 worn stays at 40
		h.askBag();
		smith(4); // 修理装备 (95): the bag in repair mode
		h.waitFor(() -> h.isScreen(CtrlManager.BAGANDEQUIPANDROLEATTRIBASE) && !Bag.getInstance().isEmpty()
				&& !CtrlManager.getInstance().isNetWaiting());
		h.tapCell(1130, 1);
		h.tapCell(1130, 1); // 2529 of the one item → 2528, 2501
		h.waitFor(() -> Bag.getInstance().getGameItem(1).curDurability == 100
				&& MyCanvas.player.getProperty().silverCoin == 970);
		assertEquals(100, held.bag[1].curDur);
		assertEquals(40, held.worn[0].curDur);
	}

	@Test
	public void aTimeLimitedItemRunsOutAndIsRenewedForGold() {
		enter();
		held.bag[3].expire = 2; // the 双倍经验符 has 2 s left when the bag comes
		held.bag[3].price = 50;
		h.askBag();
		h.bag();
		GameItem card = Bag.getInstance().getGameItem(3);
		h.waitFor(() -> held.bag[3].expire == 0 && card.expireTime == 0); // 2535 → 2536
		h.bagMenu(3, 0); // 使用: a renewal for 50 gold (2537), more than the role's 10
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox && h.text(803).startsWith("金币不足"));
		h.tap(801); // the recharge list
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof PopupMenu || h.screen() instanceof PopupMenu);
		held.bag[3].price = 10;
		h.back();
		h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
		h.bag();
		h.bagMenu(3, 0);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801); // 2538 → 4408, 2536
		h.waitFor(() -> card.expireTime == 3600 && MyCanvas.player.yuanbao == 0 && held.yuanbao == 0);
	}
}
