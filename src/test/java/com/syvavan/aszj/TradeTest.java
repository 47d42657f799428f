package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrofen.sking.graphics.GameObject;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.Bag;
import ixvobex.windows.TradeScreen;
import ixvobex.windows.popbox.WaittingPopUpBox;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Account;
import standin.Items;

/**
 * A trade with another player on the first map (J30), who plays on a connection of the test's:
 * the goods change hands once both have locked; a refusal or a cancel ends it.
 */
@RunWith(GameTestRunner.class)
public class TradeTest {
	private GameHarness h;
	private Socket other;
	private DataInputStream in;
	private Account account;
	private Items.Held mine;

	@After
	public void stop() throws IOException {
		other.close();
		h.stop();
	}

	/** A request of the other player, framed as the client frames it: Integer an int, Byte a byte. */
	private static void send(Socket other, int id, Object... fields) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeShort(id);
		for (Object f : fields) {
			if (f instanceof Byte) {
				d.writeByte((Byte) f);
			} else {
				d.writeInt((Integer) f);
			}
		}
		DataOutputStream out = new DataOutputStream(other.getOutputStream());
		out.writeShort(0x2002);
		out.writeShort(b.size());
		out.writeByte(0);
		b.writeTo(out);
		out.flush();
	}

	/** Reads what the other player has been sent, up to a message of the id: false if none came yet. */
	private static boolean received(DataInputStream in, int id) throws IOException {
		while (in.available() > 0) {
			in.readUnsignedShort();
			byte[] payload = new byte[in.readUnsignedShort()];
			in.readByte();
			in.readFully(payload);
			if (payload.length >= 2 && ((payload[0] & 255) << 8 | payload[1] & 255) == id) {
				return true;
			}
		}
		return false;
	}

	/** The game on the first map, its bag held by the client, and the other player beside it. */
	private void start() throws IOException {
		h = GameHarness.toTitle();
		h.enterGame();
		mine = h.server.items.held(h.server.accounts.byName.values().iterator().next().roles.get(0));
		h.hold(40, 30, 1);
		h.waitFor(() -> h.isScreen(CtrlManager.BAGANDEQUIPANDROLEATTRIBASE) && !Bag.getInstance().isEmpty()
				&& !CtrlManager.getInstance().isNetWaiting());
		h.tap(10136);
		h.waitFor(() -> h.screen() == null);
		other = h.otherPlayer("other");
		in = new DataInputStream(other.getInputStream());
		account = h.server.accounts.byName.get("other");
	}

	/**
	 * 交易 of the other player's menu (2851): the other is asked (2852). The first tap on the
	 * player chooses it, a tap on the chosen player opens its menu.
	 */
	private void ask(int taps) {
		GameObject player = h.object(account.id);
		h.waitFor(() -> player.name != null && !player.name.isEmpty());
		for (int i = 0; i < taps; i++) {
			h.tap(player);
		}
		h.pick(1701, "交易");
		h.waitFor(() -> received(in, 2852));
	}

	/** The other's answer (2853); 2 opens the trade (2855). */
	private void answer(int answer) throws IOException {
		send(other, 2853, account.id, MyCanvas.player.id, (byte) answer);
	}

	private void popup(String text) {
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals(text, h.text(701));
	}

	@Test
	public void anItemAndSilverChangeHandsOnceBothLock() throws IOException {
		start();
		Items.Held theirs = h.server.items.held(account.roles.get(0));
		ask(2);
		answer(2);
		h.waitFor(() -> h.screen() instanceof TradeScreen);
		h.tapCell(1621, 0); // the 金疮药 offered (2859)
		h.type(1609, "100"); // and 100 silver (2861)
		h.tap(1613); // locked (2858 → 2862)
		h.waitFor(() -> received(in, 2862));
		send(other, 2858, account.id, (byte) 1); // the other locks too: the goods change hands
		popup("交易完成");
		assertNull(mine.bag[0]);
		assertEquals("金疮药", theirs.bag[4].name);
		assertEquals(900, mine.silver);
		assertEquals(1100, theirs.silver);
	}

	@Test
	public void aRefusalOrACancelEndsIt() throws IOException {
		start();
		ask(2);
		answer(1);
		popup("roleother拒绝了交易");
		h.tap(701);
		ask(1);
		answer(2);
		h.waitFor(() -> h.screen() instanceof TradeScreen);
		send(other, 2858, account.id, (byte) 3);
		popup("roleother取消了交易");
		assertNull(h.screen());
	}
}
