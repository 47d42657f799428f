package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.game.Bag;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.ItemDetailScreen;
import ixvobex.windows.popbox.NPCDialog;
import ixvobex.windows.popbox.WaittingPopUpBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Craft;
import standin.Items;

/**
 * Crafting at the smith of the first map (jobs J34 to J37).
 */
@RunWith(GameTestRunner.class)
public class CraftTest {
	private GameHarness h;
	private Items.Held held;

	@Before
	public void enter() {
		h = GameHarness.toTitle();
		h.enterGame();
		held = h.server.items.held(h.server.accounts.byName.values().iterator().next().roles.get(0));
	}

	@After
	public void stop() {
		h.stop();
	}

	/** Talks to the NPC (the smith unless told) and taps the row of his menu. */
	private void menu(int row) {
		menu(300200004, row);
	}

	private void menu(int npc, int row) {
		GameObject o = h.object(npc);
		h.tap(o);
		h.tap(o);
		h.waitFor(() -> h.screen() instanceof NPCDialog);
		StringList menu = (StringList) h.screen().getCtrl(1502);
		h.tap(menu.px + 40, menu.py + menu.LINEHEIGHT * row + menu.LINEHEIGHT / 2 + 2);
	}

	private void settled() {
		h.waitFor(() -> !CtrlManager.getInstance().isNetWaiting());
	}

	@Test
	public void forgesASword() {
		held.bag[5] = Craft.material(4001, 2);
		held.bag[5].place = 5;
		menu(0); // 打造装备: the weapons (2809 → 2810)
		h.waitFor(() -> h.isScreen(12) && ((StringList) h.screen().getCtrl(1207)).getLineCount() == 1);
		settled();
		h.tap(10337); // 查看 (2516 → 2517)
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ItemDetailScreen);
		h.tap(5, 475); // a tap outside closes it
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		h.tap(10335); // 打造 (2518 → 2519)
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals("打造成功", h.text(701));
		assertEquals(2003, held.bag[4].typeId);
		assertEquals(900, held.silver);
		assertNull(held.bag[5]);
	}

	@Test
	public void anEmptyCategoryHasNothingToView() {
		menu(0);
		h.waitFor(() -> h.isScreen(12) && ((StringList) h.screen().getCtrl(1207)).getLineCount() == 1);
		settled();
		h.tapRow(1211, 1); // 头部, of which the smith makes nothing (2809 → 2810 with no items)
		h.waitFor(() -> ((StringList) h.screen().getCtrl(1207)).getLineCount() == 0);
		settled();
		h.tap(10337); // 查看
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals("没有选中任何物品!", h.text(701));
	}

	@Test
	public void refinesTheClothWithTwoStones() {
		held.bag[5] = Craft.material(11196, 2);
		held.bag[5].place = 5;
		h.askBag();
		menu(1); // 精炼装备: the bag's equipment to choose from
		h.waitFor(() -> h.isScreen(20));
		h.tapCell(2003, 1);
		h.tap(10397); // the base properties (2524 → 2525)
		h.waitFor(() -> h.isScreen(14));
		settled();
		int def = held.bag[1].def;
		h.tap(10358); // 普通精炼 with the stone (2522 → 2523)
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals("精炼成功!布衣提升了1级", h.text(701));
		assertEquals(1, Bag.getInstance().countItem(11196)); // the bag sent (2504) holds the stone left
		assertTrue(held.bag[1].def >= def);
		def = held.bag[1].def;
		closeMessage();
		h.tap(10358);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals("精炼成功!布衣提升了1级", h.text(701));
		assertEquals(0, Bag.getInstance().countItem(11196));
		assertTrue(held.bag[1].def >= def);
		closeMessage();
		h.tap(10358); // refused by the screen, nothing sent
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals("你的背包里没有低级精炼石请到商城购买!", h.text(701));
		assertEquals(2, held.bag[1].refine);
		assertNull(held.bag[5]);
		assertEquals(1000 - 141 - 240, held.silver);
	}

	/** Chooses the mount at place to train and taps 训练 (2533 → 2534). */
	private void train(int place) {
		menu(2); // 训练坐骑
		h.waitFor(() -> h.isScreen(20));
		h.tapCell(2003, place);
		h.tap(10397);
		h.waitFor(() -> h.isScreen(14));
		h.tap(10358);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
	}

	@Test
	public void trainsAMountButNotOneRidden() {
		for (int p = 5; p <= 6; p++) {
			held.bag[p] = new Items.Item(6001, "小马", 7, 0, "坐骑：小马。");
			held.bag[p].place = p;
		}
		held.bag[5].rider = 1;
		h.askBag();
		train(5);
		assertEquals("训练必须先下坐骑！", h.text(701));
		assertEquals(0, held.bag[5].refine);
		h.tap(701);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		h.tap(10361);
		h.waitFor(() -> h.screen() == null);
		train(6);
		assertEquals("恭喜！坐骑训练非常成功！", h.text(701));
		assertEquals(1, held.bag[6].refine);
		assertEquals(900, held.silver);
	}

	/** Closes the message shown. */
	private void closeMessage() {
		h.tap(701);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
	}

	/** Chooses the bag's item at place to refine, and reads the refusal shown. */
	private void refused(int place, String why) {
		h.tapCell(2003, place);
		h.tapCell(2003, place); // the first tap after a message closed only focuses the grid
		h.tap(10397);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals(why, h.text(701));
		closeMessage();
	}

	@Test
	public void refiningRefusesAFashionItemTheTopLevelAndNoStone() {
		Items.Item look = new Items.Item(2004, "新年时装", 1, 2, "一套时装。");
		look.equipPos = 6;
		look.place = 6;
		held.bag[6] = look;
		Items.Item top = new Items.Item(2005, "精钢甲", 1, 2, "精炼到顶的铠甲。");
		top.refine = 9;
		top.place = 7;
		held.bag[7] = top;
		h.askBag();
		menu(1);
		h.waitFor(() -> h.isScreen(20));
		refused(6, "时装不能精炼！");
		refused(7, "此装备升级已满!");
		h.tapCell(2003, 1);
		h.tapCell(2003, 1);
		h.tap(10397);
		h.waitFor(() -> h.isScreen(14));
		settled();
		h.tap(10358);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals("你的背包里没有低级精炼石请到商城购买!", h.text(701));
		assertEquals(0, held.bag[1].refine);
	}

	/** Opens the gem screen on the cloth from a row of 宝石匠's menu, and chooses its hole. */
	private void gems(int row) {
		menu(300200006, row);
		h.waitFor(() -> h.isScreen(20));
		h.tapCell(2003, 1);
		h.tap(10397);
		h.waitFor(() -> h.isScreen(13));
		h.tapCell(1306, 0);
	}

	/** Taps the screen's first button and confirms, and waits for the message. */
	private void confirmed() {
		h.tap(10363);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
	}

	@Test
	public void inlaysAGemAndRemovesIt() {
		Items.Item cloth = held.bag[1];
		cloth.holes = new byte[] { 2 };
		Items.Item gem = new Items.Item(5101, "红宝石", 5, 1, "镶嵌后加物攻。");
		gem.color = 2;
		gem.atk = 5;
		gem.place = 5;
		held.bag[5] = gem;
		for (int p = 6; p <= 7; p++) {
			held.bag[p] = Craft.material(p == 6 ? 11199 : 11212, 1);
			held.bag[p].place = p;
		}
		held.silver = 2000;
		h.askBag();
		gems(0); // 镶嵌宝石: the hole shows the bag's gems
		h.tapCell(1337, 0);
		confirmed(); // 普通镶嵌 with the 低级镶嵌符 (2520 → 2521)
		assertEquals("镶嵌成功布衣物攻+5", h.text(701));
		assertEquals(1, cloth.mosaics.size());
		assertNull(held.bag[5]);
		assertNull(held.bag[6]);
		assertEquals(2000 - 1680, held.silver);
		closeMessage();
		h.tap(10364);
		h.waitFor(() -> h.isScreen(20));
		h.tap(2006);
		h.waitFor(() -> h.screen() == null);
		gems(1); // 拆卸宝石: the gem in the hole
		confirmed(); // 普通拆卸 with the 宝石拆卸工艺 (2526 → 2527)
		assertEquals("拆卸成功布衣附加属性消失红宝石已返还至背包", h.text(701));
		assertEquals(0, cloth.mosaics.size());
		assertEquals("红宝石", held.bag[4].name);
		assertNull(held.bag[7]);
	}
}
