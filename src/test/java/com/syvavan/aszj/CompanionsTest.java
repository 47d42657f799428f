package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.QuickItemKey;
import ixvobex.windows.CompanionBagScreen;
import ixvobex.windows.CompanionGerneralProperties;
import ixvobex.windows.CompanionJinghuaScreen;
import ixvobex.windows.CompanionLingxingScreen;
import ixvobex.windows.CompanionPingzhiScreen;
import ixvobex.windows.CompanionPointProperties;
import ixvobex.windows.CompanionSkillForgetScreen;
import ixvobex.windows.CompanionSkillScreen;
import ixvobex.windows.CompanionTiaojiaoScreen;
import ixvobex.windows.popbox.NPCDialog;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.InputPopUpBox;
import ixvobex.windows.popbox.ItemDetailScreen;

import java.io.IOException;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Account;
import standin.Companions;
import standin.Items;
import standin.Role;
import standin.Thing;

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

	/**
	 * Talks to 伙伴使者 and taps the row of its menu; the menu shows three rows, and the down
	 * arrow of its scroll bar moves the choice on, the rows scrolling up under the third.
	 */
	private void service(int row) {
		GameObject npc = h.object(300200005);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		h.tap(npc);
		h.tap(npc);
		h.waitFor(() -> h.screen() instanceof NPCDialog);
		StringList menu = (StringList) h.screen().getCtrl(1502);
		h.waitFor(() -> menu.strVector.size() == 6);
		for (int i = 0; row > 2 && i < row; i++) {
			h.tap(menu.px + menu.width + 18, menu.py + 100);
		}
		h.tap(menu.px + 40, menu.py + menu.LINEHEIGHT * Math.min(row, 2) + menu.LINEHEIGHT / 2 + 2);
	}

	/** Waits for the skill screen, its skills (2821, 2822) and the chosen one's detail (4636). */
	private void skills(Class<?> screen) {
		h.waitFor(() -> screen.isInstance(h.screen()) && !CtrlManager.getInstance().isNetWaiting()
				&& "小狼".equals(((Static) h.screen().getCtrl(10054)).getText()));
	}

	private void confirm() {
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
	}

	@Test
	public void theRosterSummonsRecallsExpandsAndReleases() {
		StringList list = roster();
		assertEquals(1, list.strVector.size());
		Static count = (Static) h.screen().getCtrl(3508);
		assertEquals("1/2(宠物个数/宠物栏个数)", count.getText());
		h.tapRow(2708, 0);
		h.tap(10299); // 招出
		h.waitFor(() -> MyCanvas.player.companion != null);
		assertTrue(h.server.companions.roster(role).pets.get(0).out);
		h.tap(10299); // 收回
		h.waitFor(() -> MyCanvas.player.companion == null);
		Items.Held held = h.server.items.held(role);
		give(10, Companions.EXPAND, "伙伴扩展卷");
		h.tap(10297); // 扩建
		confirm();
		h.waitFor(() -> count.getText().startsWith("1/3"));
		assertNull(held.bag[10]);
		h.tap(10296); // 解除
		confirm();
		h.waitFor(() -> list.strVector.isEmpty());
		assertTrue(h.server.companions.roster(role).pets.isEmpty());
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

	@Test
	public void theEquipmentTabEquipsFeedsAndShowsASkill() {
		roster();
		Companions.Pet pet = h.server.companions.roster(role).pets.get(0);
		Items.Held held = h.server.items.held(role);
		Items.Item collar = new Items.Item(12040, "皮项圈", 9, 1, "伙伴戴的项圈。");
		collar.place = 4;
		held.bag[4] = collar;
		collar.equipPos = 1;
		collar.atk = 5;
		h.askBag();
		CompanionBagScreen screen = equipmentTab();
		h.tapCell(113, 4); // the first tap only focuses the bag
		h.tapCell(113, 4);
		h.waitFor(() -> screen.getCtrl(131).isVisible());
		h.tapRow(131, 0); // 装备
		h.waitFor(() -> screen.getEquipGridItem(10216) != null && !CtrlManager.getInstance().isNetWaiting());
		assertTrue(pet.worn[0] == collar && held.bag[4] == null);
		for (int i = 0; i < 3; i++) { // 布衣: the focus back from the tabs, the cell chosen, its menu
			h.tapCell(113, 1);
		}
		h.waitFor(() -> screen.getCtrl(131).isVisible());
		h.tapRow(131, 1); // 喂食
		confirm();
		h.waitFor(() -> screen.getEquipGridItem(10222) != null && CtrlManager.getInstance().getCurrentPopUp() != null);
		assertEquals("喂食成功，饱食度90", h.text(701));
		assertNull(held.bag[1]);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		h.tapCell(1022, 0); // 撕咬: its menu, 查看
		h.tapCell(1022, 0);
		h.waitFor(() -> screen.getCtrl(131).isVisible());
		h.tapRow(131, 0);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ItemDetailScreen);
	}

	/** From the roster: the first companion's 属性, then its tab 装备. */
	private CompanionBagScreen equipmentTab() {
		h.tapRow(2708, 0);
		h.tap(10295); // 属性
		h.waitFor(() -> h.screen() instanceof CompanionGerneralProperties && !CtrlManager.getInstance().isNetWaiting());
		h.tap(770, 66); // the tab 装备
		h.waitFor(() -> h.screen() instanceof CompanionBagScreen && !CtrlManager.getInstance().isNetWaiting());
		return (CompanionBagScreen) h.screen();
	}

	/** Taps the companion's skill, 快捷 in its menu, then the quick bar's slot. */
	private void quick(CompanionBagScreen screen, int skill, int slot) {
		for (int i = 0; i < 3; i++) { // the grid takes the focus, the skill is picked, then its menu
			h.tapCell(1022, skill);
		}
		h.waitFor(() -> screen.getCtrl(131).isVisible());
		h.tapRow(131, 1); // 快捷
		h.waitFor(() -> screen.getCtrl(1151).isVisible());
		for (int i = 0; i < 2; i++) { // 快捷 gave the grid the focus: the slot is picked, then set
			h.tapCell(1151, slot);
		}
	}

	@Test
	public void theCompanionsActiveSkillGoesOnTheQuickBarAndItsPassiveOneIsRefused() {
		roster();
		CompanionBagScreen screen = equipmentTab();
		quick(screen, 1, 1); // 狼嚎, active: 2601 → 2603 brings its icon
		h.waitFor(() -> QuickItemKey.quickKey[1] != null && QuickItemKey.quickKey[1].displayID == 2);
		assertEquals(2, QuickItemKey.quickKey[1].imgIndex);
		assertEquals(2, h.server.items.held(role).keys[1][1]);
		quick(screen, 0, 2); // 撕咬, passive
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() != null);
		assertEquals("被动技能不能设置快捷键", h.text(701));
		assertNull(QuickItemKey.quickKey[2]);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		h.tap(10289); // the screen closes; back takes the roster off the map
		h.waitFor(() -> h.isScreen(CtrlManager.COMPANION_JIEMIAN));
		h.back();
		h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
		// the role's 重击 key (slot 0) on the tiger still uses 1001: 60, twice a plain hit, and 5 mp
		Thing tiger = h.server.world.thing(300000002);
		h.tap(h.object(300000002));
		h.waitFor(() -> MyCanvas.player.aimObject != null && MyCanvas.player.aimObject.id == 300000002);
		FightTest.firstKey(h);
		h.waitFor(() -> tiger.hp == tiger.hpMax - 60 && MyCanvas.player.mp == 45 && role.mp == 45);
	}

	@Test
	public void theNpcServicesAreRefusedWithoutASummonedCompanion() {
		h = GameHarness.toTitle();
		h.enterGame();
		for (int row = 0; row < 6; row++) { // 遗忘技能, 技能开格, 进化升级, 灵性升级, 品质重置, 性格调教
			service(row);
			h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
			assertEquals("未放出宠物！", h.text(803));
			h.tap(802);
		}
	}

	@Test
	public void theSpiritOfTheSummonedCompanionGoesUpWithTheItemAndSilver() {
		roster();
		Companions.Pet pet = h.server.companions.roster(role).pets.get(0);
		Items.Held held = h.server.items.held(role);
		h.tapRow(2708, 0);
		h.tap(10299); // 招出
		h.waitFor(() -> MyCanvas.player.companion != null);
		h.tap(10298); // 返回
		give(10, Companions.SPIRIT, "低级灵气药");
		give(11, Companions.SPIRIT, "低级灵气药");
		service(3); // 灵性升级
		h.waitFor(() -> h.screen() instanceof CompanionLingxingScreen && !CtrlManager.getInstance().isNetWaiting());
		for (int i = 0; i < 2; i++) {
			h.tap(10359); // 提升
			confirm();
			h.waitFor(() -> !CtrlManager.getInstance().isNetWaiting() && CtrlManager.getInstance().getCurrentPopUp() == null);
		}
		assertEquals(1, pet.lingxing);
		assertNull(held.bag[10]);
		assertNull(held.bag[11]);
		assertEquals(0, held.silver);
	}

	@Test
	public void theServicesOpenASlotForgetASkillEvolveAndDrawQualityAndTemperament() {
		roster();
		Companions.Pet pet = h.server.companions.roster(role).pets.get(0);
		Items.Held held = h.server.items.held(role);
		h.tapRow(2708, 0);
		h.tap(10299); // 招出
		h.waitFor(() -> MyCanvas.player.companion != null);
		h.tap(10298); // 返回
		give(10, Companions.SLOT_STONE, "技能扩展石");
		give(11, Companions.FORGET, "技能遗忘果");
		service(0); // 遗忘技能 (the menu's rows in the order of their ids): the first skill, 撕咬, chosen
		skills(CompanionSkillForgetScreen.class);
		h.tap(10131); // 确定
		confirm();
		h.waitFor(() -> pet.skills.size() == 1 && !CtrlManager.getInstance().isNetWaiting());
		assertNull(held.bag[11]);
		h.tap(10365); // 返回
		service(1); // 技能开格
		skills(CompanionSkillScreen.class);
		h.tap(10131);
		confirm();
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox
				&& "恭喜！开启技能格成功！".equals(h.text(803)));
		assertEquals(3, pet.skillSlots);
		h.tap(801);
		h.tap(10365);
		// the silver the three services cost, as the server and the client hold it
		held.silver = MyCanvas.player.getProperty().silverCoin = 3500;
		give(12, Companions.EVOLVE, "低级进化药");
		give(13, Companions.QUALITY, "伙伴洗品药");
		give(14, Companions.TEMPER, "伙伴调教药");
		Class<?>[] screens = { CompanionJinghuaScreen.class, CompanionPingzhiScreen.class, CompanionTiaojiaoScreen.class };
		int[][] rows = { { 2, 10358, 12 }, { 4, 10358, 13 }, { 5, 10359, 14 } }; // 普通进化, 普通洗品, 调教
		for (int k = 0; k < 3; k++) {
			Class<?> screen = screens[k];
			int place = rows[k][2];
			service(rows[k][0]);
			h.waitFor(() -> screen.isInstance(h.screen()) && !CtrlManager.getInstance().isNetWaiting());
			h.tap(rows[k][1]);
			confirm();
			h.waitFor(() -> held.bag[place] == null && !CtrlManager.getInstance().isNetWaiting());
			h.tap(10361); // 返回
		}
		assertEquals(1, pet.evolution);
		assertEquals(0, held.silver);
	}

	@Test
	public void anotherPlayersCompanionShowsByItsMenuAndStaysHis() throws IOException {
		h = GameHarness.toTitle();
		h.enterGame();
		try (Socket other = h.otherPlayer("other")) {
			Account account = h.server.accounts.byName.get("other");
			Companions.Pet pet = h.server.companions.roster(account.roles.get(0)).pets.get(0);
			pet.name = "旺财";
			pet.out = true; // summoned
			GameObject player = h.object(account.id);
			h.waitFor(() -> player.name != null && !player.name.isEmpty());
			h.tap(player);
			h.tap(player);
			h.pick(1701, "伙伴"); // 2049 type 4 → 4611
			h.waitFor(() -> h.screen() instanceof CompanionGerneralProperties && !CtrlManager.getInstance().isNetWaiting());
			assertEquals("旺财", ((Static) h.screen().getCtrl(10083)).getText());
			h.tap(10170); // 初级还童
			h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() != null);
			assertEquals("不能修改他人伙伴属性!", h.text(701));
		}
	}
}
