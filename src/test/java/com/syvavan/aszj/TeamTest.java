package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;

import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.TeamPlayer;
import ixvobex.model.MessageCenterModel;
import ixvobex.windows.PlayerListScreen;
import ixvobex.windows.TaskListScreen;
import ixvobex.windows.TeamItemDropScreen;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.ItemDetailScreen;
import ixvobex.windows.ViewTeam;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Items;
import standin.Role;

/**
 * The team from the first map (J42): a player around invited (2901), who accepts (2902 → 2906),
 * the team viewed (54), a new leader (2904), a kick (2903). The other player is a second
 * connection, answered by hand.
 */
@RunWith(GameTestRunner.class)
public class TeamTest {
	private GameHarness h;
	private Socket mate;
	private int mateId;

	@Before
	public void enter() throws IOException {
		h = GameHarness.toTitle();
		h.enterGame();
		mate = h.otherPlayer("mate");
		mate.setSoTimeout(30000);
		mateId = h.server.accounts.byName.get("mate").id;
		h.object(mateId);
	}

	@After
	public void stop() throws IOException {
		mate.close();
		h.stop();
	}

	/** Sends the other player's request of the fields (Integer an int, Short a short, Byte a byte). */
	static void send(Socket s, int request, Object... fields) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeShort(request);
		for (Object v : fields) {
			if (v instanceof Byte) {
				d.writeByte((Byte) v);
			} else if (v instanceof Short) {
				d.writeShort((Short) v);
			} else {
				d.writeInt((Integer) v);
			}
		}
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		out.writeShort(0x2002);
		out.writeShort(b.size());
		out.writeByte(0);
		b.writeTo(out);
		out.flush();
	}

	/** Reads what the other player is sent up to a message of the id; returns its body. */
	static DataInputStream await(Socket s, int message) throws IOException {
		while (true) {
			DataInputStream body = next(s);
			if (body.readUnsignedShort() == message) {
				return body;
			}
		}
	}

	/** Reads the next message the other player is sent; returns it from its id on. */
	static DataInputStream next(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		in.readUnsignedShort();
		byte[] payload = new byte[in.readUnsignedShort()];
		in.readByte();
		in.readFully(payload);
		return new DataInputStream(new java.io.ByteArrayInputStream(payload));
	}

	private String row() {
		return String.valueOf(((StringList) h.screen().getCtrl(5404)).strVector.elementAt(0));
	}

	private void menu(String entry) {
		h.tapRow(5404, 0);
		h.pick(5408, entry);
	}

	@Test
	public void aPlayerAroundJoinsIsMadeLeaderAndIsKicked() throws IOException {
		h.back();
		h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
		h.tap(6118); // 导航
		h.pick(1701, "周围玩家");
		h.waitFor(() -> h.screen() instanceof PlayerListScreen && ((StringList) h.screen().getCtrl(2708)).getLineCount() == 1);
		h.tapRow(2708, 0);
		h.tap(10466); // 选项
		h.pick(2709, "组队"); // 2901 → 2905 to the mate
		assertEquals(MyCanvas.player.id, await(mate, 2905).readInt());
		send(mate, 2902, MyCanvas.player.id, mateId, (byte) 0); // accepted
		h.waitFor(() -> MyCanvas.getInstance().teamPlayers.size() == 1);
		h.tap(10326); // 返回
		h.back();
		h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
		h.tap(6126); // 队伍
		h.pick(1701, "查看队伍");
		h.waitFor(() -> h.screen() instanceof ViewTeam);
		assertEquals("rolemate[队员]1级", row());
		menu("转让队长"); // 2904 → 2906, the mate first
		h.waitFor(() -> ((TeamPlayer) MyCanvas.getInstance().teamLeader).id == mateId);
		h.waitFor(() -> row().equals("rolemate[队长]1级"));
		send(mate, 2904, mateId, MyCanvas.player.id); // the lead handed back
		h.waitFor(() -> MyCanvas.getInstance().isTeamLeader());
		menu("开除出队"); // 2903: to the mate 2906 -1, to the one left 2906 0
		while (await(mate, 2906).readByte() != -1) {
			// the team's earlier updates
		}
		h.waitFor(() -> MyCanvas.getInstance().teamPlayers.isEmpty() && CtrlManager.getInstance().getCurrentPopUp() != null);
		assertEquals("队伍已解散！", h.text(701));
	}

	/** The mate invites; the HUD's message button, pressed while the invitation is new, answers it. */
	private void joined() throws IOException {
		send(mate, 2901, mateId, MyCanvas.player.id);
		h.waitFor(() -> MessageCenterModel.getInstance().isInFreshTime());
		h.hud("message_center");
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801); // 2902 → 2906
		h.waitFor(() -> MyCanvas.getInstance().teamPlayers.size() == 1);
	}

	@Test
	public void theTeamRollsForADrop() throws IOException {
		joined();
		GameObject wolf = h.object(300000001);
		h.tap(wolf);
		h.tap(wolf); // killed: the team rolls for its drop (4221)
		h.waitFor(() -> h.screen() instanceof TeamItemDropScreen && ((StringList) h.screen().getCtrl(10066)).getLineCount() == 1);
		DataInputStream drop = await(mate, 4221);
		send(mate, 4222, mateId, drop.readInt(), drop.readInt(), drop.readInt(), (byte) 2); // the mate gives up
		h.tap(10373); // 查看: 4223 → 4224
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ItemDetailScreen);
		h.back();
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		h.tap(10375); // 掷骰 (4222): the only roll gets it (2502)
		Items.Held held = h.server.items.held(h.server.accounts.byName.get("player1").roles.get(0));
		h.waitFor(() -> Arrays.stream(held.bag).anyMatch(i -> i != null && i.name.equals("狼皮")));
		h.waitFor(() -> !(h.screen() instanceof TeamItemDropScreen));
	}

	@Test
	public void aTeammatesQuestIsOfferedToShare() throws IOException {
		Role mateRole = h.server.accounts.byName.get("mate").roles.get(0);
		send(mate, 2951, mateId, 1001); // the mate takes the headman's quest
		h.waitFor(() -> h.server.quests.state(mateRole, 0) == 1);
		joined();
		GameObject other = h.object(mateId);
		h.tap(other);
		h.tap(other);
		h.pick(1701, "任务"); // 2963 → 2964
		h.waitFor(() -> h.screen() instanceof TaskListScreen && !CtrlManager.getInstance().isNetWaiting());
		h.waitFor(() -> ((Digit) h.screen().getCtrl(2103)).getDigitVal().equals("1/1"));
		h.tap(200, 80); // the quest's row: its menu
		h.pick(2111, "接任务"); // 2965 → 2966
		Role me = h.server.accounts.byName.get("player1").roles.get(0);
		h.waitFor(() -> h.server.quests.state(me, 0) == 1 && !CtrlManager.getInstance().isNetWaiting());
	}
}
