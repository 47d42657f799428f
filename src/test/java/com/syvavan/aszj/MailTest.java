package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.util.Const;

import ixvobex.CtrlManager;
import ixvobex.game.Bag;
import ixvobex.model.MessageCenterModel;
import ixvobex.windows.ChatInsertAnyOne;
import ixvobex.windows.EMailDetailScreen;
import ixvobex.windows.EMailScreen;
import ixvobex.windows.SendEMailScreen;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.WaittingPopUpBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Items;
import standin.Mail;
import standin.Role;

/**
 * Mail with the stand-in game server from the first map (J40): the HUD's mail button opens the
 * mailbox. The account has a second role, 友人, who writes and is written to.
 */
@RunWith(GameTestRunner.class)
public class MailTest {
	private GameHarness h;
	private Role me, friend = new Role();

	@Before
	public void enter() {
		h = GameHarness.toTitle();
		h.enterGame();
		friend.name = "友人";
		h.server.accounts.byName.values().iterator().next().roles.add(friend);
		me = h.server.accounts.byName.values().iterator().next().roles.get(0);
	}

	@After
	public void stop() {
		h.stop();
	}

	private void open() {
		h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
		h.hold(Const.UI_SCREEN_WIDTH - (Const.HUD_RES_VERSION == 1 ? 118 : 163), Const.HUD_RES_VERSION == 1 ? 40 : 33, 1);
		h.waitFor(() -> h.screen() instanceof EMailScreen && !CtrlManager.getInstance().isNetWaiting());
	}

	private int rows() {
		return ((StringList) h.screen().getCtrl(2809)).getLineCount();
	}

	/** Waits for a message box, returns its text and closes it. */
	private String message() {
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		String shown = h.text(701);
		h.tap(701);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		return shown;
	}

	private void confirm() {
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
	}

	private Mail.Letter letter(String title, int silver, Items.Item item) throws Exception {
		Mail.Letter l = new Mail.Letter();
		l.from = friend.name;
		l.title = title;
		l.silver = silver;
		l.item = item;
		h.server.mail.deliver(me, l);
		return l;
	}

	@Test
	public void aMailIsReadItsAttachmentTakenKeptAndDeleted() throws Exception {
		letter("你好", 0, null);
		letter("礼物", 50, new Items.Item(1101, "金疮药", 2, 1, "恢复少量生命。"));
		h.waitFor(() -> MessageCenterModel.getInstance().getMailSize() == 2); // 4159
		// the bag, opened and closed, so that the client holds it: the attachment needs a free place
		h.hold(40, 30, 1);
		h.waitFor(() -> h.isScreen(CtrlManager.BAGANDEQUIPANDROLEATTRIBASE) && !Bag.getInstance().isEmpty()
				&& !CtrlManager.getInstance().isNetWaiting());
		h.tap(10136);
		open();
		assertEquals(2, rows());
		h.tapRow(2809, 0); // the newest, 礼物
		h.pick(2810, "查看邮件");
		h.waitFor(() -> h.screen() instanceof EMailDetailScreen && !CtrlManager.getInstance().isNetWaiting());
		h.tapCell(2916, 0); // 提取附件
		assertEquals("提取成功.", message());
		assertEquals(1050, h.server.items.held(me).silver);
		assertEquals("金疮药", h.server.items.held(me).bag[4].name);
		h.tap(10402); // 保存
		assertEquals("保存成功.", message());
		h.waitFor(() -> h.screen() instanceof EMailScreen);
		assertTrue(h.server.mail.box(me).get(1).stored);
		// a mail read has made its screen the list's only observer, which goes back on the list's
		// later answers: so 你好 is deleted from its own screen, and the read ones from a new list
		h.tapRow(2809, 1); // 你好, unread
		h.pick(2810, "查看邮件");
		h.waitFor(() -> h.screen() instanceof EMailDetailScreen && !CtrlManager.getInstance().isNetWaiting());
		h.tap(10403); // 删除
		confirm();
		assertEquals("删除成功.", message());
		h.waitFor(() -> h.screen() instanceof EMailScreen);
		assertEquals(1, rows());
		h.tap(10427);
		open();
		h.tap(10410); // 清除已读
		confirm();
		assertEquals("删除所有已读成功.", message());
		assertEquals(0, rows());
		assertEquals(0, h.server.mail.box(me).size());
	}

	@Test
	public void aMailIsSentWithSilverAndAnItem() {
		open();
		h.tap(10409); // 写信
		h.waitFor(() -> h.screen() instanceof SendEMailScreen);
		h.type(3109, "友人");
		h.type(3108, "问候");
		h.type(3111, "30");
		h.tapCell(3110, 0); // the first tap only focuses the grid
		h.tapCell(3110, 0);
		h.waitFor(() -> h.screen() instanceof ChatInsertAnyOne && Bag.getInstance().getGameItem(0) != null);
		h.tap(10397); // the bag's first item, 金疮药
		h.pick(2004, "确定");
		h.waitFor(() -> h.screen() instanceof SendEMailScreen);
		h.tap(10397); // 发送: 4151 → 4152, 4153 → 4154
		assertEquals("邮件发送成功!", message());
		Mail.Letter l = h.server.mail.box(friend).get(0);
		assertEquals("问候", l.title);
		assertEquals(30, l.silver);
		assertEquals("金疮药", l.item.name);
		assertEquals(970, h.server.items.held(me).silver);
		assertEquals(null, h.server.items.held(me).bag[0]);
	}

	@Test
	public void noMailToOneselfNorToNoOne() {
		open();
		h.tap(10409);
		h.waitFor(() -> h.screen() instanceof SendEMailScreen);
		h.type(3108, "问候");
		h.type(3111, "1");
		h.type(3109, "无此人");
		h.tap(10397);
		assertEquals("玩家不存在", message());
		h.type(3109, me.name);
		h.tap(10397);
		assertEquals("邮件无法发送!", message());
		assertEquals(1000, h.server.items.held(me).silver);
	}
}
