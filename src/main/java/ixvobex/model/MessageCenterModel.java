/*
 * Singleton queue of pending team, trade and guild invitations, plus the unread mail count. handle
 * turns invites into MessageModel entries through onNewMessageReceived, which caps the queue and
 * starts the new-message window. update advances that window timer and each message's age,
 * dropping messages once their age passes 38400. Accepting or refusing a message sends the
 * matching reply through RequestMaker, then onDeleteMessage removes it, re-clamps
 * currentMessageIndex and pushes an update to CtrlManager. The receive flags filter team and trade
 * invites and travel to and from the server as a bit mask.
 */
package ixvobex.model;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.util.Assert;
import com.jalrofen.sking.util.Utils;

import java.util.Vector;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.ObjectManager;
import ixvobex.game.Role;

public class MessageCenterModel extends AbstractModel
{
	
	public static final int ACCEPT_GROUP = 1;
	public static final int ACCEPT_TRADE = 2;
	public static final int ACCEPT_SOCIAL = 4;
	
	
	/** 消息队列 */
	public Vector messageVector = new Vector(MAX_MESSAGE_PER_PAGE,MAX_MESSAGE_PER_PAGE);
	public boolean receiveGroup = true;
	public boolean receiveTrade = true;
	/**
	 * Integer.MAX_VALUE means no new-message window is active. It is set to 0 when a message
	 * arrives outside the window.
	 */
	private int fxNewMessageTimer = Integer.MAX_VALUE;
	private int currentMessageIndex = -1;
	
	/** 邮件数量 */
	public int mailSize = 0;
	
	public static final int MAX_SESSAGE_NUM = 45;
	public static final int MAX_MESSAGE_PER_PAGE = 15;
	
	/**
	 * Adds num, which MailModel passes as -1 per unread mail it deletes, and floors the result at
	 * zero.
	 */
	public void removeMail(int num) {
		mailSize += num;
		if (mailSize < 0){
			mailSize = 0;
		}
	}

	public void setMailNum(int num) {
		mailSize = num;
	}

	public int getMailSize() {
		return mailSize;
	}
	private static MessageCenterModel INSTANCE = null;
	private MessageCenterModel( )
	{
		
	}
	
	/**
	 * Created lazily; after destroy, the next call builds a fresh model with default flags and an
	 * empty queue.
	 */
	public static MessageCenterModel getInstance()
	{
		if( INSTANCE == null )
		{
			INSTANCE = new MessageCenterModel();
		}
		return INSTANCE;
	}
	public static void destroy()
	{
		INSTANCE = null;
	}
	
	public void update( int fxDeltaTime )
	{
		// Pinning the value at MAX_VALUE keeps an idle timer from wrapping negative and falsely
		// re-entering the window.
		if( fxNewMessageTimer>= Integer.MAX_VALUE)
		{
			fxNewMessageTimer = Integer.MAX_VALUE;
		}
		else
		{
			fxNewMessageTimer += fxDeltaTime;
		}
		
		MessageModel msg;
		// i advances only when nothing was removed, because removal shifts later messages down.
		for( int i = 0 ; i<messageVector.size(); )
		{
			msg = (MessageModel)messageVector.elementAt(i);
			msg.fxActiveTimer += fxDeltaTime ;
			if( msg.fxActiveTimer > 38400 )
			{
				// 超时的消息移出队列
				onDeleteMessage( msg );
			}
			else
			{
				++i;
			}
		}
	}
	
	
	public int getNumPages()
	{
		// Ceiling division: 16 messages give 1 + 1 = 2 pages, and 15 give 1.
		int pages = messageVector.size() / MAX_MESSAGE_PER_PAGE;
		if( messageVector.size() % MAX_MESSAGE_PER_PAGE != 0 )
		{
			pages ++ ;
		}
		return pages;
	}
	public MessageModel getCurrentPageMessage( int index )
	{
		MessageModel msg = null;
		if( ! messageVector.isEmpty() )
		{
			// 从最新的消息开始倒序取
			int i = messageVector.size() - 1 - index ;
			if( i < messageVector.size() )
			{
				msg = (MessageModel)messageVector.elementAt( i );
			}
		}
		return msg;
	}
	
	
	public boolean handle(Packet packet) {
		int header = packet.getHeader();
		boolean handled = true;
		switch (header) {
			case 0xb59: // 来自服务端的组队邀请
			{
				if( receiveGroup )
				{
					int inviter = packet.readInt();
					String inviterName = packet.readString();
					byte level = packet.readByte();
					
					MessageModel msg = new MessageModel();
					msg.type = MessageModel.TYPE_GROUP;
					msg.title = inviterName+"请求组队";
					msg.content = inviterName+"["+"LV"+level+"]" + "请求组队！";
					msg.id = inviter;
					// When the queue is full, the invite is answered automatically with code 3.
					if (! onNewMessageReceived(msg))
					{
						RequestMaker.sendTeamResponseJoin( inviter, MyCanvas.player.id, (byte)3);
					}
				}
				break;
			}
			case 0xb24: // 交易邀请
			{
				if( receiveTrade  )
				{
					int requestID = packet.readInt();
					String requestName = packet.readString();
					Role requestMan = (Role)ObjectManager.getInstance().findObjectById(requestID);
					// If the requester is not found, the invite is dropped without any reply.
					if( requestMan != null  )  //玩家不一定在视力范围之内。
					{
						MessageModel msg = new MessageModel();
						msg.type = MessageModel.TYPE_TRADE;
						msg.title = requestName+"邀请你交易！";
						msg.content = requestMan.name+"["+"LV"+requestMan.getLevel()+"]"+Role.getProfessionName(requestMan.profession)+"邀请你交易！";
						msg.id = requestID;
						onNewMessageReceived( msg );
					}
				}
				break;
			}
			case 0x103f:// 通知邮件数量
			{
				int size = packet.readInt() ;// 邮件数
				mailSize = size;
				break;
			}
			case 0x10e8: // 行会邀请
			{
				int tempGuildId = packet.readInt();
				int inviter = packet.readInt();
				String inviteMessage = packet.readString();
				MessageModel msg = new MessageModel();
				msg.type = MessageModel.TYPE_GUILDJOIN;
				msg.title = "邀请入会";
				msg.content = inviteMessage;
				msg.id = inviter;
				msg.guildId = tempGuildId;
				onNewMessageReceived(msg);				
				break;
			}
			default:
				handled = false;
				break;
		}
		
		return handled;
	}
	
	public MessageModel getLatestMessage()
	{
		return ( ! messageVector.isEmpty() ) ? (MessageModel)messageVector.lastElement() : null;
	}
	/**
	 *  接受当前消息。  
	 * */
	public void onAcceptMessage( MessageModel message)
	{
		// Reply codes for accepting are 2 for trade, 0 for team and 1 for guild. A mail message
		// opens the detail screen and requests that mail. Every message, matched or not, is then
		// removed.
		Assert.doAssert(message != null, "断言失败：应该存在消息对象！");
		if( message == null )
			return;
		
		switch( message.type )
		{
			case MessageModel.TYPE_TRADE:
				RequestMaker.sendReplyTrade( message.id, (byte) 2 );
				break;
			case MessageModel.TYPE_GROUP:
				RequestMaker.sendTeamResponseJoin( message.id, MyCanvas.player.id, (byte)0);
				break;
				
			//邮件:调用邮件查看界面 并且 打开邮件
			case MessageModel.TYPE_MAIL:
				CtrlManager.getInstance().openFile(CtrlManager.EMAIL_DETAIL_SCREEN);
				RequestMaker.sendCheckMailInfo(message.id);
				CtrlManager.startLoading(null, (short) 0x1046);
				break;
			case MessageModel.TYPE_GUILDJOIN:
				RequestMaker.sendReplyGuildJoin(message.id,message.guildId,(byte)1);
				break;
		}
		
		onDeleteMessage( message );
	}
	
	/** 拒绝当前消息。 */
	public void onRefuseMessage( MessageModel message)
	{
		// Refusal codes are 1 for trade, 2 for team and 0 for guild. Mail has no refusal reply but
		// is still removed.
		Assert.doAssert(message != null, "断言失败：应该存在消息对象！");
		if( message == null )
			return;
		
		switch( message.type )
		{
			case MessageModel.TYPE_TRADE:
				RequestMaker.sendReplyTrade( message.id, (byte)1 );
				break;
			case MessageModel.TYPE_GROUP:
			{
				RequestMaker.sendTeamResponseJoin( message.id, MyCanvas.player.id, (byte)2);
				break;
			}
			case MessageModel.TYPE_GUILDJOIN:
				RequestMaker.sendReplyGuildJoin(message.id,message.guildId,(byte)0);
				break;
		}
		
		onDeleteMessage( message);
	}
	private void onDeleteMessage(MessageModel message) {
		messageVector.removeElement( message);
		// Re-bounds currentMessageIndex after the removal, since getCurrentMessage indexes the
		// vector with it directly; -1 when the queue is empty.
		currentMessageIndex  = getNumMessages(0)> 0 ? Utils.sClampInt(0, currentMessageIndex, getNumMessages(0)-1 ) : -1;
		CtrlManager.getInstance().update( this);
	}

	/** 退出新消息提示时间 */
	public void exitFreshTime()
	{
		fxNewMessageTimer = Integer.MAX_VALUE;
	}
	
	/** 收到新消息：队列未满时加入队列，不在新消息提示时间内则进入提示时间。返回是否加入成功。 */
	private boolean onNewMessageReceived( MessageModel msg)
	{
		boolean handled = false;
		
		// The queue counts as full only at exactly 45 entries. A message arriving inside the
		// window is queued without moving currentMessageIndex, which stays on the first message of
		// that burst.
		if( messageVector.size()!=MAX_SESSAGE_NUM)
		{
			if( !isInFreshTime()  )
			{
				fxNewMessageTimer = 0;
				currentMessageIndex = messageVector.size();
				MyCanvas.getInstance().onEnterMessageFreshTime();
			}
			messageVector.addElement( msg );
			CtrlManager.getInstance().update( this);
			handled = true;
		}
		return handled;
	}
	
	/** 当前页的消息数，最多MAX_MESSAGE_PER_PAGE条 */
	public int getNumMessages(int type)
	{
		int numMsg = 0;
		if( ! messageVector.isEmpty() )
		{
			numMsg = messageVector.size();
			// The type argument is not used.
			numMsg = Utils.sClampInt( numMsg, numMsg, MAX_MESSAGE_PER_PAGE );
		}
		return numMsg;
	}
	
	public MessageModel getCurrentMessage()
	{
		// elementAt is used directly, so currentMessageIndex must stay within the vector; it is
		// set only in onNewMessageReceived and onDeleteMessage.
		return currentMessageIndex != -1 ? (MessageModel)messageVector.elementAt(currentMessageIndex) : null;
	}
	
	public int getNumMessages()
	{
		return messageVector.size();
	}
	public boolean isInFreshTime()
	{
		// The window lasts while the timer is at most 3840; update grows the timer by each call's
		// delta.
		return fxNewMessageTimer <= 3840;
	}
	
	
	// 向服务器发送拒绝组队/交易的设置标志
	public void sendServerPlayerSettig()
	{
		// Bit 1 refuses team invites and bit 2 refuses trade. setFlags decodes the same mask, so 3
		// turns both off.
		byte flags =  0;
		if( !this.receiveGroup  )
		{
			flags |= 1;
		}
		if( !this.receiveTrade )
		{
			flags |= 2;
		}
		
		RequestMaker.sendPlayerSetting( MyCanvas.player.id, flags );
	}
	
	public void setFlags( byte flags )
	{
		receiveGroup = (flags & 1) == 0;
		receiveTrade = (flags & 2) == 0;
	}
}
