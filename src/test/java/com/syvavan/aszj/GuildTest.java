/*
 * Drives the game client through taps and waits against a game server running inside the test,
 * covering guild creation, applying, accepting, appointing, handing over, inviting, kicking and
 * refusals. Each test starts from enter(), which brings one role onto the first map. The helpers
 * string UI steps together: manager picks a row of the guild NPC's menu, confirm accepts a confirm
 * box, message reads and closes the reply box, and panel opens the player's guild summary. A
 * second player is driven over a raw socket with send. The tests then wait on server state
 * (guilds, applicants, positions) and on the client's MyCanvas.player.
 */
package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.windows.GuildApplicationListScreen;
import ixvobex.windows.GuildMemberListScreen;
import ixvobex.windows.GuildSummaryScreen;
import ixvobex.windows.JoinGuildScreen;
import ixvobex.windows.RoleFightProperties;
import ixvobex.windows.RoleSocialProperties;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.InputPopUpBox;
import ixvobex.windows.popbox.NPCDialog;
import ixvobex.windows.popbox.WaittingPopUpBox;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Account;
import standin.Guilds;
import standin.Items;
import standin.Role;

/**
 * Guilds with the stand-in game server from the first map (J43): 公会总管 creates them (10000
 * silver), the game menu's 社交, 公会面板 opens the player's own.
 */
@RunWith(GameTestRunner.class)
public class GuildTest {
	private GameHarness h;
	private Role role;

	@Before
	public void enter() {
		// Later tests add a second account through otherPlayer, so the first account here is taken
		// before any other exists.
		h = GameHarness.toTitle();
		h.enterGame();
		role = h.server.accounts.byName.values().iterator().next().roles.get(0);
	}

	@After
	public void stop() {
		// h is replaced by restart() in one test, so this stops whichever harness is current.
		h.stop();
	}

	/** Talks to 公会总管 and taps a row of its menu: 0 创建公会, 1 加入公会, 2 取消申请. */
	private void manager(int row) {
		GameObject npc = h.object(300200009);
		// The NPC is tapped only once no pop-up is open, so the taps are not spent on an earlier
		// box.
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		h.tap(npc);
		h.tap(npc);
		h.waitFor(() -> h.screen() instanceof NPCDialog);
		StringList menu = (StringList) h.screen().getCtrl(1502);
		// The tap below finds its row by offset, so it waits for all three entries to be in the
		// list.
		h.waitFor(() -> menu.strVector.size() == 3);
		// Taps 40 pixels into the list at the middle of the row, plus 2. For example, with
		// LINEHEIGHT 30, row 1 is py + 30 + 15 + 2 = py + 47.
		h.tap(menu.px + 40, menu.py + menu.LINEHEIGHT * row + menu.LINEHEIGHT / 2 + 2);
	}

	/** The message box's text, once it shows; the box is closed. */
	private String message() {
		// Waiting until the network is idle as well means the box holds the server's reply, not a
		// waiting text.
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox
				&& !CtrlManager.getInstance().isNetWaiting());
		String shown = h.text(701);
		h.tap(701);
		// Returns only after the box has gone, so the next step does not tap into it.
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		return shown;
	}

	/** 创建公会 of the name: its confirm, then the name typed. */
	private void create(String name) {
		manager(0);
		confirm();
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof InputPopUpBox);
		h.type(903, name);
		h.tap(10349);
	}

	/** The game menu's 社交, 公会面板. */
	private void panel() {
		h.back();
		h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
		h.tap(6119); // 社交
		h.pick(1701, "公会面板");
	}

	/** The role of the other player of the name. */
	private Role other(String name) {
		return h.server.accounts.byName.get(name).roles.get(0);
	}

	/** A request from the other player: its id, then ints, strings and bytes. */
	private void send(Socket other, int id, Object... fields) throws IOException {
		// The body is built in a buffer first, so that its size is known for the header written
		// before it.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeShort(id);
		for (Object f : fields) {
			if (f instanceof Integer) {
				d.writeInt((Integer) f);
			} else if (f instanceof String) {
				d.writeUTF((String) f);
			} else {
				// Any field that is neither an Integer nor a String must be a Byte; any other type
				// fails the cast.
				d.writeByte((Byte) f);
			}
		}
		DataOutputStream out = new DataOutputStream(other.getOutputStream());
		// Header: the short 0x2002, the body's length as a short, and a zero byte, then the body.
		// For send(other, 4311, 0, "天龙") the body is 2 + 4 + 2 + 6 = 14 bytes, because each of the
		// two characters takes 3 bytes in writeUTF.
		out.writeShort(0x2002);
		out.writeShort(b.size());
		out.writeByte(0);
		b.writeTo(out);
		out.flush();
	}

	private void confirm() {
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		// 801 is the confirm box's yes key.
		h.tap(801);
	}

	private void waitScreen(Class<?> screen) {
		// Requiring an idle network as well means the screen's fields have been filled from the
		// reply.
		h.waitFor(() -> screen.isInstance(h.screen()) && !CtrlManager.getInstance().isNetWaiting());
	}

	@Test
	public void aGuildIsCreatedAndItsSummaryAndMembersShow() {
		Items.Held held = h.server.items.held(role);
		// 12000 silver less the 10000 for creation leaves the 2000 asserted below.
		held.silver = 12000;
		create("青云");
		assertEquals("公会创建成功", message());
		assertEquals(2000, held.silver);
		// The creator holds position 1, the chairman's.
		assertEquals(1, MyCanvas.player.guildPosition);
		panel();
		h.waitFor(() -> h.screen() instanceof GuildSummaryScreen && !CtrlManager.getInstance().isNetWaiting());
		assertEquals("青云", ((Static) h.screen().getCtrl(10178)).getText());
		assertEquals(MyCanvas.player.name, ((Static) h.screen().getCtrl(10179)).getText());
		h.tap(10321); // 成员列表
		h.waitFor(() -> h.screen() instanceof GuildMemberListScreen && !CtrlManager.getInstance().isNetWaiting());
		h.pick(5801, MyCanvas.player.name);
	}

	@Test
	public void theSummarysOptionsMenuOpensTheMemberList() {
		h.server.items.held(role).silver = Guilds.COST;
		create("青云");
		message();
		panel();
		waitScreen(GuildSummaryScreen.class);
		h.tap(5907); // the options
		h.pick(5909, "成员列表");
		waitScreen(GuildMemberListScreen.class);
		h.pick(5801, MyCanvas.player.name);
	}

	@Test
	public void aMemberLoggedInAgainHasItsGuild() {
		h.server.items.held(role).silver = Guilds.COST;
		create("青云");
		message();
		// restart replaces the harness, while the server side keeps the guild, so the next login
		// must show it again.
		h = h.restart();
		h.toRoles(); // the saved account logs in; its role chosen brings 2019, then 4322
		h.tap(302);
		h.toMap();
		panel();
		waitScreen(GuildSummaryScreen.class);
		assertEquals("青云", ((Static) h.screen().getCtrl(10178)).getText());
	}

	@Test
	public void aGuildMadeInViewShowsOverItsHeadAndStaysAfterItsView() throws IOException {
		// try-with-resources closes the second player's socket when the test ends.
		try (Socket other = h.otherPlayer("other")) {
			// The client's own Role type, not the server's. Its name being set shows the client
			// has received the other player.
			ixvobex.game.Role player = (ixvobex.game.Role) h.object(h.server.accounts.byName.get("other").id);
			h.waitFor(() -> player.name != null && !player.name.isEmpty());
			h.server.items.held(other("other")).silver = Guilds.COST;
			send(other, 4311, 0, "天龙"); // 4323 to the players on its map
			h.waitFor(() -> "天龙".equals(player.guildName));
			h.tap(player);
			h.tap(player);
			h.pick(1701, "查看");
			waitScreen(RoleFightProperties.class);
			// 760 / 3 is 253 in integer division, so this taps (373, 64), the 社交 tab.
			h.tap(20 + 760 / 3 + 100, 64); // 社交: 2108 → 2109, its guild and position
			h.waitFor(() -> h.screen() instanceof RoleSocialProperties && "会长".equals(((Static) h.screen().getCtrl(618)).getText()));
			assertEquals("天龙", player.guildName);
		}
	}

	@Test
	public void anotherPlayersGuildIsListedAppliedToAndTheApplicationCancelled() throws IOException {
		try (Socket other = h.otherPlayer("other")) {
			h.server.items.held(other("other")).silver = Guilds.COST;
			send(other, 4311, 0, "天龙");
			// Index 0 is read only after the server holds at least one guild.
			h.waitFor(() -> !h.server.guilds.guilds.isEmpty());
			Guilds.Guild guild = h.server.guilds.guilds.get(0);
			manager(1); // 加入公会
			waitScreen(JoinGuildScreen.class);
			h.pick(5709, "天龙");
			h.pick(5710, "申请加入");
			confirm();
			assertEquals("申请已提交，请等待审核", message());
			// The applicant must be this player's own server Role object.
			assertEquals(role, guild.applicants.get(0));
			manager(2); // 取消申请
			confirm();
			assertEquals("已取消申请", message());
			assertTrue(guild.applicants.isEmpty());
		}
	}

	@Test
	public void anApplicationIsAcceptedTheMemberAppointedAndTheChairHandedOverOnQuitting() throws IOException {
		h.server.items.held(role).silver = Guilds.COST;
		create("青云");
		message();
		try (Socket other = h.otherPlayer("other")) {
			Role applicant = other("other");
			// The other player applies to this player's guild, by its id.
			send(other, 4307, 0, MyCanvas.player.guildId);
			Guilds.Guild guild = h.server.guilds.of(role);
			h.waitFor(() -> guild.applicants.contains(applicant));
			panel();
			waitScreen(GuildSummaryScreen.class);
			h.tap(10322); // 审核成员
			waitScreen(GuildApplicationListScreen.class);
			h.pick(6001, applicant.name);
			h.pick(6002, "接受");
			h.waitFor(() -> guild.members.contains(applicant) && !CtrlManager.getInstance().isNetWaiting());
			// After the only applicant is accepted, the application list is empty.
			assertEquals(0, ((StringList) h.screen().getCtrl(6001)).strVector.size());
			h.tap(6003); // closed, to the map
			h.waitFor(() -> h.screen() == null);
			panel();
			waitScreen(GuildSummaryScreen.class);
			h.tap(10321); // 成员列表
			waitScreen(GuildMemberListScreen.class);
			h.pick(5801, applicant.name);
			h.pick(5802, "任命为副会长");
			// Position 2 is the co-chairman's.
			h.waitFor(() -> guild.positions.get(applicant) == 2 && !CtrlManager.getInstance().isNetWaiting());
			h.tap(5803);
			h.waitFor(() -> h.screen() == null);
			panel();
			waitScreen(GuildSummaryScreen.class);
			// When the chairman quits, the chosen co-chairman takes position 1 and the chairman
			// drops to 2, as the next lines check.
			h.tap(10324); // 退出公会: a chairman names the co-chairman who takes over
			confirm();
			h.pick(5911, applicant.name);
			h.waitFor(() -> MyCanvas.player.guildPosition == 2 && !(h.screen() instanceof GuildSummaryScreen));
			assertEquals(1, (int) guild.positions.get(applicant));
			panel();
			waitScreen(GuildSummaryScreen.class);
			// As a co-chairman the player may now quit outright, which leaves guildId at 0.
			h.tap(10324);
			confirm();
			assertEquals("你已退出公会", message());
			assertEquals(0, MyCanvas.player.guildId);
		}
	}

	@Test
	public void anInvitedPlayerJoinsAndIsKicked() throws IOException {
		h.server.items.held(role).silver = Guilds.COST;
		create("青云");
		message();
		try (Socket other = h.otherPlayer("other")) {
			Role invited = other("other");
			Account account = h.server.accounts.byName.get("other");
			GameObject player = h.object(account.id);
			h.waitFor(() -> player.name != null && !player.name.isEmpty());
			h.tap(player);
			h.tap(player);
			h.pick(1701, "入会");
			assertEquals("邀请已发出", message());
			// The invited player answers the invitation with the guild id, the inviter's id and
			// the byte 1.
			send(other, 4329, 0, MyCanvas.player.guildId, MyCanvas.player.id, (byte) 1);
			assertEquals(invited.name + "加入了公会", message());
			Guilds.Guild guild = h.server.guilds.of(invited);
			// A player who joins by invitation gets position 4.
			assertEquals(4, (int) guild.positions.get(invited));
			panel();
			waitScreen(GuildSummaryScreen.class);
			h.tap(10321); // 成员列表
			waitScreen(GuildMemberListScreen.class);
			h.pick(5801, invited.name);
			h.pick(5802, "踢出公会");
			h.waitFor(() -> !guild.members.contains(invited) && !CtrlManager.getInstance().isNetWaiting());
			// After the kick, only the chairman's own name is left in the member list.
			assertEquals(1, ((StringList) h.screen().getCtrl(5801)).strVector.size());
		}
	}

	@Test
	public void anInvitationIsAcceptedInTheMessageCentre() throws IOException {
		try (Socket other = h.otherPlayer("other")) {
			Role chairman = other("other");
			h.server.items.held(chairman).silver = Guilds.COST;
			send(other, 4311, 0, "天龙");
			h.waitFor(() -> h.server.guilds.of(chairman) != null);
			send(other, 4309, 0, MyCanvas.player.id); // 4328 to the player
			// Clicks every keyboard button whose action is message_center, which opens the message
			// centre holding the invitation.
			for (Object b : MyCanvas.keyboard.buttons) {
				if (((Button) b).action.equals("message_center")) {
					h.canvas().onButtonClicked((Button) b);
				}
			}
			h.waitFor(() -> h.isScreen(CtrlManager.MESSAGE_CENTER_SCREEN));
			h.pick(5301, "邀请入会");
			confirm(); // 4329, accepted
			// The client's guild id must match the id the server gave the chairman's guild.
			h.waitFor(() -> MyCanvas.player.guildId == h.server.guilds.of(chairman).id);
			assertEquals("天龙", MyCanvas.player.guildName);
		}
	}

	@Test
	public void noGuildAnEmptyNameAndAChairmanWithoutCoChairmanAreRefused() {
		panel();
		assertEquals("你没有加入公会", message());
		manager(0);
		confirm();
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof InputPopUpBox);
		h.tap(10349); // no name
		assertEquals("名称不符合规范。", message());
		h.server.items.held(role).silver = Guilds.COST;
		create("青云");
		message();
		panel();
		waitScreen(GuildSummaryScreen.class);
		h.tap(10323); // 贡献公会
		assertEquals("此功能暂不开放", message());
		h.tap(10324); // 退出公会
		confirm();
		assertEquals("必须有指定的副会长接手，会长才能转任并退出公会。", message());
		// The refused quit leaves the player as chairman.
		assertEquals(1, MyCanvas.player.guildPosition);
	}

	@Test
	public void anotherGuildIsOnlyViewedAndAPlainMemberNeitherReviewsNorAppoints() throws IOException {
		try (Socket other = h.otherPlayer("other")) {
			h.server.items.held(other("other")).silver = Guilds.COST;
			send(other, 4311, 0, "天龙");
			h.waitFor(() -> !h.server.guilds.guilds.isEmpty());
			manager(1); // 加入公会
			waitScreen(JoinGuildScreen.class);
			h.pick(5709, "天龙");
			h.pick(5710, "查看");
			waitScreen(GuildSummaryScreen.class);
			h.tap(10321); // 成员列表
			// Viewing a guild one does not belong to gives only its summary; the member list is
			// refused.
			assertEquals("非公会成员不能操作！", message());
			h.tap(5908); // closed, to the map
			h.waitFor(() -> h.screen() == null);
			manager(1);
			waitScreen(JoinGuildScreen.class);
			h.pick(5709, "天龙");
			h.pick(5710, "申请加入");
			confirm();
			message();
			// The other player, as chairman, accepts this player's application by name, which
			// gives position 4.
			send(other, 4306, 0, MyCanvas.player.name);
			h.waitFor(() -> MyCanvas.player.guildPosition == 4);
			panel();
			waitScreen(GuildSummaryScreen.class);
			h.tap(10322); // 审核成员
			assertEquals("你没有权限", message());
			h.tap(10321); // 成员列表
			waitScreen(GuildMemberListScreen.class);
			h.pick(5801, "roleother");
			// A plain member can open the member list but cannot act on a member.
			assertEquals("你没有权限", message());
		}
	}
}
