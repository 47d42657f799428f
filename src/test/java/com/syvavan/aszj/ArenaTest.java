package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;

import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.model.ArenaModel;
import ixvobex.windows.RoleFightProperties;
import ixvobex.windows.popbox.NPCDialog;
import ixvobex.windows.popbox.WaittingPopUpBox;

import java.io.IOException;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The arena from its NPC (J50): the sign-up (menu 90 → 4057, 报名 → 4051), the match with the
 * other player waiting (4052, auto-confirmed 4053), rosters (4054), the arena's place and states
 * (4060, 4059), the fight, the result (4058) shown once back on the first map (33), and its players
 * (34). The other player is a second connection, answered by hand.
 */
@RunWith(GameTestRunner.class)
public class ArenaTest {
	private GameHarness h;
	private Socket rival;
	private int rivalId;

	@Before
	public void enter() throws IOException {
		h = GameHarness.toTitle();
		h.enterGame();
		rival = h.otherPlayer("rival");
		rival.setSoTimeout(30000);
		rivalId = h.server.accounts.byName.get("rival").id;
		h.object(rivalId);
	}

	@After
	public void stop() throws IOException {
		rival.close();
		h.stop();
	}

	/** The arena's sign-up from its NPC, 报名 tapped. */
	private void signUp() {
		GameObject npc = h.object(300200011);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		h.tap(npc);
		h.tap(npc);
		h.waitFor(() -> h.screen() instanceof NPCDialog);
		h.pick(1502, "竞技场");
		h.waitFor(() -> h.isScreen(32) && "10".equals(((Digit) h.screen().getCtrl(3218)).getDigitVal()));
		h.tap(10378);
	}

	/** The rival confirms the match; both are in the arena, fighting. */
	private void fight() throws IOException {
		TeamTest.await(rival, 4052);
		TeamTest.send(rival, 4053, rivalId, 1, (byte) 1);
		h.waitFor(() -> MyCanvas.player.getArenaState() == 3 && h.canvas().currentMap == 2
				&& h.canvas().isGaming());
	}

	@Test
	public void aMatchIsFoughtAndItsResultShown() throws IOException {
		TeamTest.send(rival, 4051, rivalId, 1, (byte) 0);
		signUp();
		fight();
		assertEquals(rivalId, ArenaModel.getInstance().playerData[0][0].playerID);
		// the rival hits four times (30 each) and wins
		for (int i = 0; i < 4; i++) {
			TeamTest.send(rival, 2201, rivalId, 5001, MyCanvas.player.id, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
		}
		h.waitFor(() -> h.isScreen(33) && "比赛失败".equals(h.screen().title));
		h.frames(5);
		assertEquals(1, h.canvas().currentMap);
		assertEquals("1", ((Digit) h.screen().getCtrl(3311)).getDigitVal());
		h.tapRow(3312, 1);
		h.waitFor(() -> h.isScreen(34) && ((StringList) h.screen().getCtrl(3404)).strVector.size() == 1);
		h.tapRow(3404, 0);
		h.tap(10420);
		h.waitFor(() -> h.server.friends.friends.values().stream().anyMatch(l -> !l.isEmpty()));
		// a player's row opens the menu on the command chosen on 33; without a guild, no right
		h.tapRow(3404, 0);
		h.pick(3405, "邀请入会");
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals("你没有权限", h.text(701));
		h.tap(701);
		h.tap(10419);
		h.waitFor(() -> h.screen() instanceof RoleFightProperties);
	}

	/** Signed up alone, the player is told so; the rival signing up next is matched, and beaten. */
	@Test
	public void aPlayerAloneWaitsAndTheWinnerIsRewarded() throws IOException {
		signUp();
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals("竞技场报名完成.", h.text(701));
		h.tap(701);
		TeamTest.send(rival, 4051, rivalId, 1, (byte) 0);
		fight();
		GameObject other = h.object(rivalId);
		h.waitFor(() -> {
			if (h.canvas().currentMap == 2) {
				h.tap(other);
			}
			return h.isScreen(33) && "比赛胜利".equals(h.screen().title);
		});
		h.frames(5);
		assertEquals("50", ((Digit) h.screen().getCtrl(3310)).getDigitVal());
		assertEquals("3", ((Digit) h.screen().getCtrl(3311)).getDigitVal());
	}
}
