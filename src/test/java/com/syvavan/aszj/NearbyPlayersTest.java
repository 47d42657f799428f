/*
 * Drives the game client against second player connections on the test server. One test opens the
 * nearby-player list from the game menu, checks the other role's row and befriends it. The other
 * sends a transport and a role change from two players and waits until both leave the client's
 * objects.
 */
package com.syvavan.aszj;

import static org.junit.Assert.assertTrue;

import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.game.ObjectManager;
import ixvobex.windows.PlayerListScreen;

import java.io.IOException;
import java.net.Socket;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Account;
import standin.Role;

/**
 * The players around from the first map (J44): the game menu's 导航, 周围玩家, and an action on
 * the chosen one.
 */
@RunWith(GameTestRunner.class)
public class NearbyPlayersTest {
	private GameHarness h;

	@Before
	public void enter() {
		h = GameHarness.toTitle();
		h.enterGame();
	}

	@After
	public void stop() {
		h.stop();
	}

	@Test
	public void anotherPlayerIsListedAndBefriended() throws IOException {
		// Try-with-resources closes the extra connection even when an assertion or wait fails.
		try (Socket other = h.otherPlayer("near")) {
			Account account = h.server.accounts.byName.get("near");
			h.object(account.id);
			h.back();
			h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
			h.tap(6118); // 导航
			h.pick(1701, "周围玩家"); // 2115 → 2116
			h.waitFor(() -> h.screen() instanceof PlayerListScreen && ((StringList) h.screen().getCtrl(2708)).getLineCount() == 1);
			AdvancedString row = (AdvancedString) ((StringList) h.screen().getCtrl(2708)).strVector.elementAt(0);
			// The row is an AdvancedString built of parts, so its text is joined part by part
			// before the name is searched.
			String shown = "";
			for (int i = 0; i < row.contentVector.size(); i++) {
				shown += row.getStrAt(i);
			}
			assertTrue(shown, shown.contains("rolenear"));
			h.tapRow(2708, 0);
			h.tap(10466); // 选项
			h.pick(2709, "好友"); // 3051 (its answer shows only in the friend list)
			Role me = h.server.accounts.byName.get("player1").roles.get(0);
			// The friend request's answer shows only in the friend list, so the wait checks the
			// server's friend map; getOrDefault covers a role with no friends yet.
			h.waitFor(() -> h.server.friends.friends.getOrDefault(me, Collections.emptyList()).contains(account.roles.get(0)));
			assertTrue(h.screen() instanceof PlayerListScreen);
		}
	}

	@Test
	public void aPlayerWhoTravelsOrChangesRoleLeavesTheMap() throws IOException {
		try (Socket other = h.otherPlayer("away"); Socket changer = h.otherPlayer("changer")) {
			int id = h.server.accounts.byName.get("away").id, changerId = h.server.accounts.byName.get("changer").id;
			h.object(id);
			h.object(changerId);
			TeamTest.send(other, 2102, id, 0, 2); // the second transport: to the second map (2021, state 6)
			TeamTest.send(changer, 2112, changerId); // 更换角色: out of the game (2021, state 5)
			// The wait ends only when neither id is found, so one player leaving is not enough.
			h.waitFor(() -> ObjectManager.getInstance().findObjectById(id) == null
					&& ObjectManager.getInstance().findObjectById(changerId) == null);
		}
	}
}
