package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;

import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.Static;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.Role;
import ixvobex.windows.RoleFightProperties;
import ixvobex.windows.RoleJinjiProperties;
import ixvobex.windows.RoleSocialProperties;
import ixvobex.windows.TitleScreen;
import ixvobex.windows.popbox.NPCDialog;

import java.io.IOException;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Account;
import standin.Items;

/**
 * The character with the stand-in game server from the first map: its attributes on the three
 * tabs (J22) and its titles (J45), reached by the game menu's 人物. A new role wears a 铁剑 and has
 * earned the title 初出茅庐.
 */
@RunWith(GameTestRunner.class)
public class CharacterTest {
	private GameHarness h;
	private Items.Held held;

	@Before
	public void enter() {
		h = GameHarness.toTitle();
		h.enterGame();
		held = h.server.items.held(h.server.accounts.byName.values().iterator().next().roles.get(0));
		h.hold(327, 433, 1); // the HUD's 菜单
		h.waitFor(() -> h.isScreen(61));
		h.tap(6112); // 人物
		h.waitFor(() -> h.screen() instanceof RoleFightProperties && !CtrlManager.getInstance().isNetWaiting());
	}

	@After
	public void stop() {
		h.stop();
	}

	/** Taps a tab of the three (战斗 社交 竞技) and waits for its screen's answer. */
	private void tab(int index, Class<?> screen) {
		h.tap(20 + 760 / 3 * index + 100, 64);
		h.waitFor(() -> screen.isInstance(h.screen()) && !CtrlManager.getInstance().isNetWaiting());
	}

	@Test
	public void theAttributesShowOnTheThreeTabsAndAnotherPlayers() throws IOException {
		// 2038 → 2039: the attack adds the worn 铁剑's 12
		assertEquals("22", ((Digit) h.screen().getCtrl(644)).getDigitVal());
		held.title = 1;
		tab(1, RoleSocialProperties.class); // 2108 → 2109: the title worn
		h.waitFor(() -> ((Static) h.screen().getCtrl(617)).getText().equals("初出茅庐"));
		tab(2, RoleJinjiProperties.class); // 4061 → 4062: the 铁剑 in its place
		h.waitFor(() -> ((Grid) h.screen().getCtrl(10216)).isGridData());
		tab(0, RoleFightProperties.class);
		h.tap(10138);
		// another player's, by its menu's 查看: 2038 of its id → 2039
		try (Socket other = h.otherPlayer("other")) {
			Account account = h.server.accounts.byName.get("other");
			h.server.items.held(account.roles.get(0)).worn[0] = null; // no 铁剑
			GameObject player = h.object(account.id);
			h.waitFor(() -> player.name != null && !player.name.isEmpty());
			h.tap(player);
			h.tap(player);
			h.pick(1701, "查看");
			h.waitFor(() -> h.screen() instanceof RoleFightProperties && !CtrlManager.getInstance().isNetWaiting());
			assertEquals("10", ((Digit) h.screen().getCtrl(644)).getDigitVal());
		}
	}

	/** The account id of another player. */
	private int id(String name) {
		return h.server.accounts.byName.get(name).id;
	}

	@Test
	public void titlesAreListedWornDetailedAndDropped() throws IOException {
		tab(1, RoleSocialProperties.class);
		h.tap(10143);
		h.waitFor(() -> h.screen() instanceof TitleScreen && !CtrlManager.getInstance().isNetWaiting()); // 4006 → 4007
		h.pick(10464, "初出茅庐");
		h.waitFor(() -> h.text(2611).equals("初入江湖者的称号。")); // 4004 → 4005
		h.tap(10154); // 更换: 4002 → 4001
		h.waitFor(() -> "初出茅庐".equals(MyCanvas.player.titleName) && held.title == 1);
		assertEquals("更换称号成功", h.text(701));
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null); // it closes in 2 s
		h.tap(10155); // 卸下: 4008 → 4009
		h.waitFor(() -> MyCanvas.player.titleName == null && held.title == 0);
		// another player's, over its head: worn in view (4003 to the players on its map), and worn
		// on the second map before this role comes there by the carter (2026 of it)
		try (Socket other = h.otherPlayer("other"); Socket late = h.otherPlayer("late")) {
			Role player = (Role) h.object(id("other"));
			h.waitFor(() -> player.name != null && !player.name.isEmpty());
			TeamTest.send(other, 4002, id("other"), (short) 1);
			h.waitFor(() -> "初出茅庐".equals(player.titleName));
			TeamTest.send(other, 4008, id("other")); // 4003 of none
			h.waitFor(() -> player.titleName == null);
			TeamTest.send(late, 2102, id("late"), 300200002, 2); // the carter's 野外
			TeamTest.send(late, 4002, id("late"), (short) 1);
			Items.Held lateHeld = h.server.items.held(h.server.accounts.byName.get("late").roles.get(0));
			h.waitFor(() -> lateHeld.title == 1 && CtrlManager.getInstance().getCurrentPopUp() == null);
			h.tap(2613); // the title screen closes to the map
			h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
			GameObject carter = h.object(300200002);
			h.tap(carter);
			h.tap(carter);
			h.waitFor(() -> h.screen() instanceof NPCDialog);
			h.pick(1502, "传送");
			h.pick(1701, "野外");
			h.waitFor(() -> h.canvas().currentMap == 2 && h.canvas().state == 2);
			Role seen = (Role) h.object(id("late"));
			h.waitFor(() -> "初出茅庐".equals(seen.titleName)); // over its head while it is aimed at
		}
	}
}
