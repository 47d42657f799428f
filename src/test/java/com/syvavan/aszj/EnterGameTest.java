/*
 * Drives the client through GameHarness against the test game server, from the title to the map.
 * It covers a taken and then a free role name, a chosen role after a restart, a change of role, a
 * deleted role, the notice list, and the three errors that send the game back to the title. Tests
 * plant roles, notices or version limits in the server's data, then read the outcome from MyCanvas
 * and from that data.
 */
package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.Bag;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.WaittingPopUpBox;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Role;

/**
 * Characters and the way into the game with the stand-in game server: choosing, creating,
 * deleting and changing a role, the notices, and the errors that end the game (jobs J8, J9, J10,
 * J11, J49, J62).
 */
@RunWith(GameTestRunner.class)
public class EnterGameTest {
	private GameHarness h;

	@After
	public void stop() {
		h.stop();
	}

	@Test
	public void aNewRoleWithAFreeNameEntersTheGame() {
		h = GameHarness.toTitle();
		String account = h.newAccount();
		Role taken = new Role();
		taken.name = "taken";
		// The role is put straight into the server's account while the character screen is already
		// up, so the first create with that name is refused.
		h.server.accounts.byName.get(account).roles.add(taken);
		h.createRole("taken");
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals("角色已经存在!", h.text(701));
		h.tap(701);
		// The create screen stays open under the message, so the free name goes into the same edit
		// control and is confirmed again.
		h.type(412, "hero");
		h.tap(404);
		assertTrue(h.toMap()); // the first run shows the tutorial
		assertEquals("hero", MyCanvas.player.name);
		assertEquals(2, h.server.accounts.byName.get(account).roles.size());
		assertEquals(168, MyCanvas.player.worldPosition.x.intValue());
		assertEquals(1, h.canvas().currentMapFileId);
	}

	@Test
	public void aChosenRoleEntersTheGameThroughTheLoadingScreen() {
		h = GameHarness.toTitle();
		String role = h.enterGame();
		// restart reuses the server and, unlike toTitle, keeps the save file, so toRoles logs in
		// with the account the first run saved.
		h = h.restart();
		h.toRoles();
		h.tap(302);
		h.waitFor(() -> h.isScreen(CtrlManager.LOADING_SCREEN));
		h.toMap();
		assertEquals(role, MyCanvas.player.name);
		assertEquals(168, MyCanvas.player.worldPosition.y.intValue());
	}

	/** In the game: the game menu's 设置 (6122), then 更换角色 (the fifth row), to the character screen. */
	private void changeRole() {
		h.back();
		h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
		h.tap(6122);
		h.waitFor(() -> h.isScreen(CtrlManager.SELECT_INFO_SCREEN));
		StringList list = (StringList) h.screen().getCtrl(1701);
		// Taps 2 pixels below the middle of row index 4. With a line height of 20 that is py + 80
		// + 10 + 2 = py + 92.
		h.tap(list.px + 40, list.py + 4 * list.LINEHEIGHT + list.LINEHEIGHT / 2 + 2);
		h.waitFor(() -> h.isScreen(CtrlManager.ACTORSELSCREEN) && !CtrlManager.getInstance().isNetWaiting());
	}

	@Test
	public void changingTheRoleShowsTheRolesAgain() {
		h = GameHarness.toTitle();
		String role = h.enterGame();
		changeRole();
		assertEquals(role, ((Static) h.screen().getCtrl(1)).getText());
		h.tap(302);
		h.toMap();
		assertEquals(role, MyCanvas.player.name);
		// the role uses a 金疮药 from its bag (5 → 4); a new role entering after 更换角色 holds its own 5
		h.bag();
		h.bagMenu(0, 0); // 使用
		h.waitFor(() -> Bag.getInstance().getGameItem(0).itemNum == 4);
		h.back();
		h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
		changeRole();
		h.tap(303);
		h.waitFor(() -> h.isScreen(CtrlManager.CREAREACTORSCREEN));
		h.type(412, "second");
		h.tap(404);
		h.toMap();
		assertEquals("second", MyCanvas.player.name);
		assertEquals(5, Bag.getInstance().getGameItem(0).itemNum);
	}

	@Test
	public void aDeletedRoleLeavesItsSlot() {
		h = GameHarness.toTitle();
		h.enterGame();
		List<Role> roles = h.server.accounts.byName.values().iterator().next().roles;
		Role other = new Role();
		other.name = "other";
		other.mapName = "新手村";
		other.profession = 1;
		// Planted on the server after entering, so it is the role left once the entered one is
		// deleted.
		roles.add(other);
		changeRole();
		h.tap(10346);
		h.tap(10445);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(802); // 取消 closes the box alone: its tap reaches no slot beneath
		h.frames(5);
		assertTrue(h.isScreen(CtrlManager.ACTORSELSCREEN) && CtrlManager.getInstance().getCurrentPopUp() == null);
		assertEquals(2, roles.size());
		h.tap(10346);
		h.tap(10445);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
		// An empty name in the screen's first static shows the slot is now empty. The server then
		// holds only the planted role.
		h.waitFor(() -> ((Static) h.screen().getCtrl(1)).getText().isEmpty());
		assertTrue(h.isScreen(CtrlManager.ACTORSELSCREEN));
		assertEquals(Arrays.asList(other), roles);
	}

	@Test
	public void theNoticesComeFromTheServer() {
		h = GameHarness.toTitle();
		String[] lines = new String[40];
		Arrays.fill(lines, "周末双倍经验");
		// Forty copies joined make one notice long enough for more than one page, which the page
		// counter below shows.
		h.server.world.notices.add(new String[] { "活动", String.join("，", lines) });
		h.newAccount();
		h.createRole("hero");
		h.toNotice();
		StringList titles = (StringList) h.screen().getCtrl(3608);
		assertEquals(Arrays.asList("欢迎", "活动"), titles.strVector);
		// Row index 1 is the planted notice. Once its text is laid out, the counter moves off 1/1.
		h.tap(titles.px + 40, titles.py + titles.LINEHEIGHT + titles.LINEHEIGHT / 2 + 2);
		h.waitFor(() -> !((Digit) h.screen().getCtrl(10119)).getDigitVal().equals("1/1"));
		assertTrue(((Digit) h.screen().getCtrl(10119)).getDigitVal().startsWith("1/"));
	}

	@Test
	public void aSecondLoginAnOldVersionAndALostLinkEndTheGame() throws IOException {
		h = GameHarness.toTitle();
		h.enterGame();
		String account = h.server.accounts.byName.keySet().iterator().next();
		// A second connection logs into the same account while the client is in the game, and the
		// client must be dropped to the title.
		try (Socket other = new Socket("127.0.0.1", h.server.port())) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream login = new DataOutputStream(bytes);
			login.writeShort(4);
			login.writeInt(1);
			login.writeUTF(account);
			login.writeUTF(GameHarness.PASSWORD);
			login.writeShort(1); // the version
			login.writeShort(0);
			DataOutputStream out = new DataOutputStream(other.getOutputStream());
			// The body is built first so that its length can go in the frame header ahead of it.
			out.writeShort(0x2002);
			out.writeShort(bytes.size());
			out.writeByte(0);
			out.write(bytes.toByteArray());
			out.flush();
			endsWith("重复登录，你已经被强制下线！");
		}
		// A minimum version that the client's falls below, as the expected message shows. The
		// login is refused, so toRolesRefused stops at the tap.
		h.server.accounts.minVersion = new int[] { 2, 0 };
		toRolesRefused();
		endsWith("版本过低，请下载新版本！");
		h.server.accounts.minVersion = new int[] { 0, 0 };
		h.toRoles();
		h.tap(302);
		h.toMap();
		// With the server gone, the moves sent by the walk cannot be delivered and the game ends.
		h.server.stop();
		h.hold(590, 253, 1); // a walk sends moves
		endsWith("服务器无法连接！");
	}

	private void toRolesRefused() {
		h.toLogin();
		h.tap(2402);
	}

	/** Waits for the game to be back on the title, showing the message. */
	private void endsWith(String message) {
		// State 1 with the logo screen is where a started game sits, so this holds only once the
		// error has reset the client.
		h.waitFor(() -> h.canvas().state == 1 && h.isScreen(CtrlManager.LOGOSCREEN)
				&& CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals(message, h.text(701));
		h.tap(701);
	}
}
