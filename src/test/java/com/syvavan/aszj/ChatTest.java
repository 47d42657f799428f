package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.jalrofen.sking.util.Const;

import com.jalrofen.sking.ui.StringList;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.Bag;
import ixvobex.ui.Edit;
import ixvobex.windows.ChatChannelScreen;
import ixvobex.windows.ChatInputScreen;
import ixvobex.windows.ChatInsertAnyOne;
import ixvobex.windows.ChatRoom;
import ixvobex.windows.popbox.ItemDetailScreen;
import ixvobex.windows.popbox.WaittingPopUpBox;

import standin.Role;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Chat with the stand-in game server from the first map (J38): the HUD's chat button opens the
 * chat, whose menu's 频道发言 writes a message.
 */
@RunWith(GameTestRunner.class)
public class ChatTest {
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

	/** A tap at the HUD's chat button opens the chat, and its release doesn't open the menu under it. */
	private void openChat() {
		h.tap(chatX(), chatY());
		h.waitFor(() -> h.screen() instanceof ChatRoom);
		h.frames(2);
		assertFalse(h.screen().getCtrl(1908).isVisible());
	}

	// the HUD's 聊天, in screen coordinates
	private static int chatX() {
		return Const.UI_SCREEN_WIDTH / 2 + (Const.HUD_RES_VERSION == 1 ? 48 - 76 : 107 - 120);
	}

	private static int chatY() {
		return Const.UI_SCREEN_HEIGHT - (Const.HUD_RES_VERSION == 1 ? 30 : 47);
	}

	/** The HUD's chat button, then the menu's 频道发言 and the text typed into the message. */
	private void write(String text) {
		if (!(h.screen() instanceof ChatRoom)) {
			openChat();
		}
		h.tap(10461);
		h.pick(1908, "频道发言");
		h.waitFor(() -> h.screen() instanceof ChatInputScreen);
		h.type(903, text);
	}

	@Test
	public void aWorldMessageComesBackCutTo30Characters() throws Exception {
		String text = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出的字";
		write(text);
		h.tap(10413);
		h.waitFor(() -> h.screen() instanceof ChatRoom && h.text(1907).contains("九十"));
		h.savePng("chat");
		assertTrue(h.text(1907).endsWith(text.substring(0, 30)));
	}

	/** A popup's message, which a tap closes. */
	private String refusal() {
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		String shown = h.text(701);
		h.tap(701);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		return shown;
	}

	@Test
	public void fiveSecondsApartWithoutFilteredWordsOnChannelsSwitchedOnAndSaved() throws Exception {
		write("你好");
		h.tap(10413);
		h.waitFor(() -> h.screen() instanceof ChatRoom && h.text(1907).contains("你好"));
		write("又来了");
		h.tap(10413);
		assertEquals("聊天发送间隔不能小于5秒!", refusal());
		h.frames(5000 / h.game.mFrameTime + 1);
		h.type(903, "买外挂吗");
		h.tap(10413);
		assertEquals("不能发送含有敏感词的内容：外挂", refusal());
		// the refused text stays to be changed, and the refusal starts no new 5 s
		assertEquals("买外挂吗", ((Edit) h.screen().getCtrl(903)).getString());
		h.type(903, "你好吗");
		h.tap(10413);
		h.waitFor(() -> h.screen() instanceof ChatRoom && h.text(1907).contains("你好吗"));
		assertFalse(h.text(1907).contains("外挂"));
		// 聊天设置: the first row, 综合, is switched off, and the setting is saved on leaving
		h.tap(10461);
		h.pick(1908, "聊天设置");
		h.waitFor(() -> h.screen() instanceof ChatChannelScreen);
		h.tapRow(2506, 0);
		h.waitFor(() -> MyCanvas.sGameSetting.chatChannel[0] == 0);
		StringList list = (StringList) h.screen().getCtrl(2506);
		assertEquals("关", list.getSelTailString(0));
		h.frames(2);
		int lit = 0; // the tail drawn in white in the right half of the row, inside the list
		for (int x = list.px + list.width / 2; x < list.px + list.width; x++) {
			for (int y = list.py; y < list.py + list.LINEHEIGHT; y++) {
				lit += (h.pixel(x, y) & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
			}
		}
		assertTrue(lit > 0);
		// 返回 and the close box act on the click: the tap's release doesn't open the menu again or close the chat
		h.tap(10407);
		h.waitFor(() -> h.screen() instanceof ChatRoom);
		h.frames(2);
		assertFalse(h.screen().getCtrl(1908).isVisible());
		h.tap(10461);
		h.tap(1910);
		h.frames(2);
		assertTrue(h.screen() instanceof ChatRoom && !h.screen().getCtrl(1908).isVisible());
		// 聊天设置's close box goes back one step, to the chat, on the click
		h.tap(10461);
		h.pick(1908, "聊天设置");
		h.waitFor(() -> h.screen() instanceof ChatChannelScreen);
		h.tap(2508);
		h.frames(2);
		assertTrue(h.screen() instanceof ChatRoom);
		h = h.restart();
		assertEquals(0, h.savedRecord().gameSetting.chatChannel[0]);
	}

	/** A touch on the HUD's 聊天 that ends in a cancel opens the chat, and one tap on 菜单 then opens the menu. */
	@Test
	public void aCancelledHudTouchLeavesTheNextTapToTheChat() {
		h.touch(MotionEvent.ACTION_DOWN, chatX(), chatY()); // a press on the HUD's 聊天, whose touch the system then takes
		h.waitFor(() -> h.screen() instanceof ChatRoom);
		h.touch(MotionEvent.ACTION_CANCEL, chatX(), chatY());
		h.frames(2);
		h.tap(10461);
		assertTrue(h.screen().getCtrl(1908).isVisible());
	}

	/** The channel messages (2032) a player was sent before the answer (2114) to its NPC list asked now (2113). */
	private static String said(Socket s, int id) throws IOException {
		TeamTest.send(s, 2113, id);
		s.setSoTimeout(10000);
		String said = "";
		for (int m = 0; m != 2114;) {
			DataInputStream p = TeamTest.next(s);
			m = p.readUnsignedShort();
			if (m == 2032 && p.readByte() != 0) {
				said += p.readUTF();
			}
		}
		return said;
	}

	@Test
	public void anAreaMessageReachesThePlayersOnTheSameMapOnly() throws Exception {
		try (Socket near = h.otherPlayer("近人"); Socket far = h.otherPlayer("远人")) {
			int nearId = h.server.accounts.byName.get("近人").id, farId = h.server.accounts.byName.get("远人").id;
			Role away = h.server.accounts.byName.get("远人").roles.get(0);
			TeamTest.send(far, 2102, farId, 0, 2); // the second transport: to the second map
			h.waitFor(() -> away.mapId == 2);
			write("这边的人");
			h.tap(10411); // 区域
			h.tap(10413);
			h.waitFor(() -> h.screen() instanceof ChatRoom && h.text(1907).contains("这边的人"));
			assertTrue(said(near, nearId).matches(".*\\[区\\].*这边的人"));
			assertEquals("", said(far, farId));
		}
	}

	@Test
	public void anItemInAMessageIsLookedUp() {
		write("看");
		h.tap(10407); // 物品: the bag, whose first cell, chosen, holds 金疮药
		h.waitFor(() -> h.screen() instanceof ChatInsertAnyOne && Bag.getInstance().getGameItem(0) != null);
		h.tap(10397);
		h.pick(2004, "确定");
		h.waitFor(() -> h.screen() instanceof ChatInputScreen);
		h.tap(10413);
		h.waitFor(() -> h.screen() instanceof ChatRoom && h.text(1907).contains("金疮药"));
		h.tap(10461);
		h.pick(1908, "查看物品"); // 2049 → 2050
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ItemDetailScreen);
	}

	@Test
	public void aPrivateMessageToTheSenderOfAMessageChosen() throws Exception {
		try (Socket other = h.otherPlayer("友人")) {
			int id = h.server.accounts.byName.get("友人").id;
			openChat();
			// it says hello in the world, as its client writes a message (2023), while the chat is open
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			d.writeShort(2023);
			d.writeInt(id);
			d.writeByte(1);
			d.writeUTF("[世][ROLE_NAME_STARTrole友人," + id + "/ROLE_NAME_END]:你好");
			DataOutputStream out = new DataOutputStream(other.getOutputStream());
			out.writeShort(0x2002);
			out.writeShort(b.size());
			out.writeByte(0);
			b.writeTo(out);
			out.flush();
			h.waitFor(() -> h.text(1907).contains("你好"));
			h.tap(10461);
			h.pick(1908, "私聊");
			h.waitFor(() -> h.screen() instanceof ChatInputScreen);
			h.type(903, "悄悄话");
			h.tap(10413); // 2023 on channel 0 → 2032 to both
			h.waitFor(() -> h.screen() instanceof ChatRoom);
			h.tap(10403); // the private tab
			h.waitFor(() -> h.text(1907).contains("你对role友人说:悄悄话"));
		}
	}
}
