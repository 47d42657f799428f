package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;

import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.model.MessageCenterModel;
import ixvobex.windows.MessageCenterScreen;
import ixvobex.windows.TradeScreen;
import ixvobex.windows.popbox.ConfirmPopUpBox;

import java.io.IOException;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The message centre from the first map (J41): a team invitation from another player (2905)
 * answered there (2902), team invitations blocked (2052), and a trade invitation (2852) accepted
 * there (2853). The other player is a second
 * connection (TeamTest's helpers).
 */
@RunWith(GameTestRunner.class)
public class MessageCenterTest {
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

	/**
	 * The mate invites (2901 team, 2851 trade); once the new message's notice is over, the HUD
	 * button opens the centre.
	 */
	private void invitedAndOpened(int request) throws IOException {
		TeamTest.send(mate, request, mateId, MyCanvas.player.id);
		h.waitFor(() -> MessageCenterModel.getInstance().getNumMessages() == 1
				&& !MessageCenterModel.getInstance().isInFreshTime());
		h.hud("message_center");
		h.waitFor(() -> h.screen() instanceof MessageCenterScreen);
	}

	@Test
	public void aTeamInvitationIsAcceptedAndTheTeamLeft() throws IOException {
		invitedAndOpened(2901);
		assertEquals("rolemate请求组队", ((StringList) h.screen().getCtrl(5301)).strVector.elementAt(0));
		h.tapRow(5301, 0);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801); // 确定: 2902 → 2906, the mate leading
		h.waitFor(() -> MyCanvas.getInstance().teamPlayers.size() == 1);
		assertEquals(mateId, MyCanvas.getInstance().teamLeader.id);
		assertEquals(0, MessageCenterModel.getInstance().getNumMessages());
		h.tap(10393);
		h.back();
		h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
		h.tap(6126); // 队伍
		h.pick(1701, "离开队伍"); // 2903: 2906 -1 to the one leaving, 0 to the one left
		h.waitFor(() -> MyCanvas.getInstance().teamPlayers.isEmpty() && CtrlManager.getInstance().getCurrentPopUp() != null);
		assertEquals("你已经离开队伍！", h.text(701));
		while (TeamTest.await(mate, 2906).readByte() != 0) {
			// the team's update on joining
		}
	}

	@Test
	public void anInvitationRefusedAndInvitationsBlocked() throws IOException {
		invitedAndOpened(2901);
		h.tapRow(5301, 0);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(802); // 取消: 2902 refused → 2907 2 to the mate
		assertEquals(2, TeamTest.await(mate, 2907).readByte());
		h.waitFor(() -> ((StringList) h.screen().getCtrl(5301)).getLineCount() == 0);
		h.tap(10394); // 组队已屏蔽: 2052
		h.waitFor(() -> Integer.valueOf(1).equals(h.server.team.flags.get(h.server.accounts.byName.get("player1").roles.get(0))));
		TeamTest.send(mate, 2901, mateId, MyCanvas.player.id); // → 2907 1 to the mate
		assertEquals(1, TeamTest.await(mate, 2907).readByte());
		assertEquals(0, MessageCenterModel.getInstance().getNumMessages());
	}

	@Test
	public void anInvitationThatExpiresUnderItsPromptIsAnsweredNoMore() throws IOException {
		TeamTest.send(mate, 2901, mateId, MyCanvas.player.id);
		h.waitFor(() -> MessageCenterModel.getInstance().getNumMessages() == 1);
		h.hud("message_center"); // while the message is new: its prompt
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.frames(150000 / h.game.mFrameTime); // a message lasts 150 s
		h.waitFor(() -> MessageCenterModel.getInstance().getNumMessages() == 0);
		h.tap(801); // 确定, on no message
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		assertEquals(0, MyCanvas.getInstance().teamPlayers.size());
	}

	@Test
	public void aTradeInvitationIsAcceptedAndTheTradeOpens() throws IOException {
		invitedAndOpened(2851); // → 2852
		assertEquals("rolemate邀请你交易！", ((StringList) h.screen().getCtrl(5301)).strVector.elementAt(0));
		h.tapRow(5301, 0);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801); // 确定: 2853 2 → 2855 to both
		h.waitFor(() -> h.screen() instanceof TradeScreen);
		assertEquals(MyCanvas.player.id, TeamTest.await(mate, 2855).readInt());
		assertEquals(0, MessageCenterModel.getInstance().getNumMessages());
	}
}
