package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrofen.sking.graphics.GameObject;

import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TextEx;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.windows.popbox.NPCDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Role;

/**
 * The world of the stand-in game server from the first map: talking to NPCs (J18) and travel
 * between maps (J16).
 */
@RunWith(GameTestRunner.class)
public class WorldTest {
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

	/** The NPC dialog, the current screen, or null. */
	private NPCDialog dialog() {
		return h.screen() instanceof NPCDialog ? (NPCDialog) h.screen() : null;
	}

	@Test
	public void theHeadmanGreetsAndAnswersHisMenu() {
		GameObject headman = h.object(300200001);
		h.tap(headman);
		h.tap(headman);
		h.waitFor(() -> dialog() != null);
		assertEquals("村长", dialog().npcName.getText());
		assertTrue(h.text(1501).contains("欢迎来到新手村"));
		StringList menu = (StringList) dialog().getCtrl(1502);
		h.tap(menu.px + 40, menu.py + menu.LINEHEIGHT / 2 + 2);
		h.waitFor(() -> dialog() != null && h.text(1501).contains("出村往东走"));
		// Back closes the answer, and a tap on the ground walks the role again
		h.back();
		h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
		int x = role.cellX, y = role.cellY;
		h.hold(440, 300, 1);
		h.waitFor(() -> role.cellX != x || role.cellY != y);
		// the carter's dialog is closed by Back, no row chosen
		GameObject carter = h.object(300200002);
		h.tap(carter);
		h.tap(carter);
		h.waitFor(() -> dialog() != null && "车夫".equals(dialog().npcName.getText()));
		h.back();
		h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
	}

	@Test
	public void walksToAnNpcOfTheListAndRoutesThroughThePortal() {
		// the minimap's menu: the NPC list (65; 2113 → 2114), and the walk to the NPC chosen
		h.hold(GameHarness.WIDTH - 20, 20, 1);
		h.pick(1701, "NPC列表");
		h.pick(5809, "村长");
		h.tap(10410);
		h.waitFor(() -> role.cellX == 7 && role.cellY == 7);
		// the route to the second map (2053 → 2054), through the portal (2040 → 2041): the quest
		// screen's 野外 tab (2127 → 2128) lists 野外狩猎 at the carter of map 2, and 寻路 walks there
		h.hold(327, 433, 1);
		h.waitFor(() -> h.isScreen(61));
		h.tap(6114); // 任务
		h.waitFor(() -> h.isScreen(CtrlManager.TASK_ACTIVITY_SCREEN) && !CtrlManager.getInstance().isNetWaiting());
		h.tap(552, 72);
		TextEx rows = (TextEx) h.screen().getCtrl(10132);
		h.waitFor(() -> !CtrlManager.getInstance().isNetWaiting() && rows.strVector.size() == 1);
		h.tap(10437);
		h.waitFor(() -> h.canvas().currentMap == 2 && h.canvas().state == 2 && role.mapId == 2
				&& Math.abs(role.cellX - 12) <= 1 && Math.abs(role.cellY - 15) <= 1);
	}
	@Test
	public void theCarterTakesTheRoleToTheSecondMap() {
		// the transport NPC's menu 84 asks for his list (2101), whose entry is chosen (2102)
		GameObject carter = h.object(300200002);
		h.tap(carter);
		h.tap(carter);
		h.waitFor(() -> dialog() != null);
		h.pick(1502, "传送");
		h.pick(1701, "野外");
		h.waitFor(() -> h.canvas().currentMap == 2 && h.canvas().state == 2 && role.mapId == 2
				&& role.cellX == 20 && role.cellY == 15);
	}

	@Test
	public void showsTheWorldMapAndGetsUnstuck() {
		// the minimap's menu: the world map (80), closed by a touch
		h.hold(GameHarness.WIDTH - 20, 20, 1);
		h.pick(1701, "世界地图");
		h.waitFor(() -> h.isScreen(80));
		h.tap(400, 240);
		h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
		// the game menu's 设置: unstuck (2036 → 2027) moves the role a cell on each axis
		int x = role.cellX, y = role.cellY;
		h.back();
		h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
		h.tap(6122);
		h.pick(1701, "脱离卡死");
		h.waitFor(() -> Math.abs(role.cellX - x) == 1 && Math.abs(role.cellY - y) == 1
				&& MyCanvas.player.worldPosition.x.intValue() / 16 == role.cellX
				&& MyCanvas.player.worldPosition.y.intValue() / 16 == role.cellY);
	}
}
