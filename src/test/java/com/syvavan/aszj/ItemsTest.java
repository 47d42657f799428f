package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.Bag;
import ixvobex.game.Equipment;
import ixvobex.game.GameItem;
import ixvobex.windows.BagAndEquipAndRoleAttriBase;
import ixvobex.windows.PopupMenu;
import ixvobex.windows.RoleFightProperties;
import ixvobex.windows.RoleJinjiProperties;
import ixvobex.windows.RoleSocialProperties;
import ixvobex.windows.TitleScreen;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.ItemDetailScreen;
import ixvobex.windows.popbox.WaittingPopUpBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Items;

/**
 * The bag, the equipment and the character with the stand-in game server: a new role starts with
 * 5 金疮药 (place 0), 布衣 (place 1), a 刻印水银 (place 2), a 双倍经验符 of an hour (place 3) and a
 * 铁剑 worn (jobs J21, J22, J25, J26).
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
		return bag();
	}

	private void enter() {
		h = GameHarness.toTitle();
		h.enterGame();
		held = h.server.items.held(h.server.accounts.byName.values().iterator().next().roles.get(0));
	}

	private BagAndEquipAndRoleAttriBase bag() {
		h.hold(40, 30, 1);
		h.waitFor(() -> h.isScreen(CtrlManager.BAGANDEQUIPANDROLEATTRIBASE) && !Bag.getInstance().isEmpty()
				&& !CtrlManager.getInstance().isNetWaiting());
		return (BagAndEquipAndRoleAttriBase) h.screen();
	}

	/** From the map: the game menu's 人物, the character's fight tab. */
	private void toAttributes() {
		h.tapButton("game_menu");
		h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
		h.tap(6112);
		h.waitFor(() -> h.screen() instanceof RoleFightProperties && !CtrlManager.getInstance().isNetWaiting());
	}

	/** Opens the menu of a bag cell and taps one of its rows. */
	private void menu(int place, int row) {
		h.tapCell(1130, place);
		h.tapCell(1130, place);
		h.waitFor(() -> h.screen().getCtrl(1131).isVisible());
		h.tapRow(1131, row);
	}

	private void settled() {
		h.waitFor(() -> !CtrlManager.getInstance().isNetWaiting());
	}

	@Test
	public void theBagUsesSplitsSortsAndDiscards() {
		openBag();
		menu(0, 0); // 使用
		h.waitFor(() -> Bag.getInstance().getGameItem(0).itemNum == 4);
		assertEquals(4, held.bag[0].num);
		menu(0, 2); // 分拆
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
		menu(1, 2); // 布衣: 装备 查看 丢弃
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
		h.waitFor(() -> Bag.getInstance().getGameItem(1) == null);
		assertNull(held.bag[1]);
	}
	@Test
	public void bindingUsesUpTheMercuryAndAFullBagRefusesASplit() {
		BagAndEquipAndRoleAttriBase bag = openBag();
		// the binding has no menu row: the screen's hotkey path
		h.tapCell(1130, 1);
		bag.processMenu("4.绑定", Bag.getInstance().getGameItem(1));
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
		h.waitFor(() -> Bag.getInstance().getGameItem(2) == null);
		assertEquals(1, Bag.getInstance().getGameItem(1).itemBinding);
		assertEquals(1, held.bag[1].binding);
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
		menu(0, 2);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() != null);
		h.type(903, "2");
		h.tap(10349);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals("背包已满", h.text(701));
		assertEquals(5, held.bag[0].num);
	}

	@Test
	public void anItemShowsItsDetails() {
		openBag();
		menu(0, 1); // 查看
		h.waitFor(() -> ItemDetailScreen.currentGameItem != null && "恢复少量生命。".equals(ItemDetailScreen.currentGameItem.itemDescription));
		assertTrue(CtrlManager.getInstance().getCurrentPopUp() instanceof ItemDetailScreen);
	}
	@Test
	public void equipmentGoesOnAndOffAndTheThreeTabsShowTheCharacter() {
		openBag();
		menu(1, 0); // 布衣: 装备
		h.waitFor(() -> Equipment.getInstance().getGameItem(4) != null && MyCanvas.player.getProperty().physicalDefense == 10);
		assertNull(Bag.getInstance().getGameItem(1));
		h.tapCell(10216, 0); // the 铁剑 worn
		h.tapCell(10216, 0);
		h.waitFor(() -> h.screen().getCtrl(1152).isVisible());
		h.tapRow(1152, 1); // 卸下
		h.waitFor(() -> Equipment.getInstance().getGameItem(0) == null && MyCanvas.player.getProperty().atk == 10);
		assertEquals("铁剑", Bag.getInstance().getGameItem(1).itemName);
		assertEquals("布衣", held.worn[4].name);
		h.tap(10136);
		h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
		toAttributes();
		assertEquals("10", ((Digit) h.screen().getCtrl(644)).getDigitVal());
		h.tap(400, 66);
		h.waitFor(() -> h.screen() instanceof RoleSocialProperties && !CtrlManager.getInstance().isNetWaiting());
		h.tap(653, 66);
		h.waitFor(() -> h.screen() instanceof RoleJinjiProperties && ((Grid) h.screen().getCtrl(10220)).isGridData());
		h.frames(2);
		h.tap(147, 66);
		h.waitFor(() -> h.screen() instanceof RoleFightProperties);
	}
	@Test
	public void titlesAreListedExplainedWornAndDropped() {
		enter();
		toAttributes();
		h.tap(400, 66);
		h.waitFor(() -> h.screen() instanceof RoleSocialProperties && !CtrlManager.getInstance().isNetWaiting());
		h.tap(10143);
		h.waitFor(() -> h.screen() instanceof TitleScreen && ((StringList) h.screen().getCtrl(10464)).strVector.size() == 2);
		h.tapRow(10464, 1);
		h.waitFor(() -> h.text(2611).equals("升到十级可得。"));
		h.tap(10154); // not earned yet
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals("称号还未获得", h.text(701));
		h.tap(701);
		h.tapRow(10464, 0);
		h.waitFor(() -> h.text(2611).equals("初入江湖者的称号。"));
		h.tap(10154);
		h.waitFor(() -> "初出茅庐".equals(MyCanvas.player.titleName));
		assertEquals(1, held.title);
		h.tap(701);
		h.tap(10155);
		h.waitFor(() -> MyCanvas.player.titleName == null);
		assertEquals(0, held.title);
	}
	@Test
	public void anExpiredItemIsRenewedWithGoldAndWithoutOffersTheRecharge() {
		enter();
		held.bag[3].expire = held.bag[3].limit = 1; // the 双倍经验符 lasts a second
		bag();
		h.waitFor(() -> held.bag[3].expire == 0 && Bag.getInstance().getGameItem(3).expireTimer == null);
		menu(3, 0); // 使用: a renewal is offered
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
		h.waitFor(() -> held.yuanbao == 0 && MyCanvas.player.yuanbao == 0);
		h.waitFor(() -> held.bag[3].expire == 0); // runs out again
		menu(3, 0);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox && h.text(803).startsWith("金币不足"));
		h.tap(801);
		h.waitFor(() -> h.screen() instanceof PopupMenu);
	}
	@Test
	public void anItemOnTheQuickBarIsUsedFromTheMapAndTheRowsSwitch() {
		openBag();
		menu(0, 3); // 快捷
		h.waitFor(() -> h.screen().getCtrl(1151).isVisible());
		h.tapCell(1151, 1);
		h.tapCell(1151, 1);
		h.waitFor(() -> held.keys[1] != null);
		assertEquals(1001, held.keys[1][3]);
		h.tap(10318);
		h.tap(10136);
		h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
		h.tapButton("1");
		h.waitFor(() -> held.bag[0].num == 4 && Bag.getInstance().getGameItem(0).itemNum == 4);
		float x = MyCanvas.keyboard.getButton("1").position.x;
		h.tapButton("switch_shortcut"); // the second row (keys 7 to 13) takes the first's places
		h.frames(2);
		assertEquals(x, MyCanvas.keyboard.getButton("8").position.x, 0);
		assertEquals(-100, MyCanvas.keyboard.getButton("1").position.x, 0);
	}
}
