/*
 * Runs the account sign-up screen: it validates the name, password and repeat-password edits and
 * sends a create-account request, then reacts to server replies through handle. onInit loads the
 * saved record and sets up the controls, and notifyEvent routes control events. Those events cover
 * the agreement toggle, the province picker list that fills edit 227, leaving the screen, and
 * cancelling a login queue. A queue popup opened in handle sends its cancel choice back into
 * notifyEvent as a confirm event. The fields accountName and accountPassWord are written in
 * sendRegister and read back in handle when the reply arrives.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Button;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RecordData;
import ixvobex.RecordManager;
import ixvobex.RequestMaker;
import ixvobex.ui.Edit;

public class RegistScreen extends ScreenBase
{
	private static final byte CANCEL_LOGIN_QUEUE = 1;
	private static final int STATE_LOGIN = 1;
	private static final int STATE_REGISTER = 2;
	public static int LOGIN_TRY_IT = 0;
	public static int LOGIN_ACCOUNT_NOT_EXISTS = -1;
	private Edit activeCodeEdit;
	private TextEx description;
	private RecordManager rm;
	private Button save2;
	/**
	 * These values match the literal ids given to getCtrl below, for example 216 for the name edit
	 * and 234 for the province list.
	 */
	public final int UID_CUSTOMSCREEN209 = 200;
	public final int UID_IMAGEBOX319 = 201;
	public final int UID_BUTTON321 = 208;
	public final int UID_IMAGEBOX44 = 220;
	public final int UID_BUTTON322 = 209;
	public final int UID_IMAGEBOX45 = 221;
	public final int UID_IMAGEBOX46 = 222;
	public final int UID_STATIC48 = 223;
	public final int UID_STATIC50 = 224;
	public final int UID_STATIC160 = 212;
	public final int UID_STATIC159 = 211;
	public final int UID_EDIT13 = 217;
	public final int UID_EDIT336 = 216;
	public final int UID_STATIC51 = 225;
	public final int UID_EDIT84 = 226;
	public final int UID_EDIT85 = 227;
	public final int UID_EDIT86 = 228;
	public final int UID_STATIC87 = 229;
	public final int UID_STATIC88 = 230;
	public final int UID_STATIC89 = 231;
	public final int UID_STATIC90 = 232;
	public final int UID_STATIC91 = 233;
	public final int UID_STRINGLIST44 = 234;
	public final int UID_BUTTON110 = 10119;
	public final int UID_BUTTON44 = 888;
	private int state = 0;
	private String accountName = "";
	private String accountPassWord = "";
	/**
	 * Chooses whether a result-8 login reply saves the password or an empty string; it starts true
	 * and this class never reassigns it.
	 */
	private boolean storePassWord = true;
	/**
	 * Filled into string list 234 in onInit; a row picked there becomes the text of edit 227.
	 */
	private String[] province = { "北京市", "天津市", "上海市", "重庆市", "河南省", "河北省", "山西省", "山东省", "湖南省", "湖北省",
			"四川省", "青海省", "吉林省", "辽宁省", "黑龙江省", "广东省", "浙江省", "福建省", "甘肃省", "江西省",
			"陕西省", "海南省", "江苏省", "安徽省", "云南省", "贵州省", "台湾省", "新疆维吾尔族自治区", "内蒙古自治区",
			"西藏自治区", "广西壮族自治区", "宁夏回族自治区", "香港特别行政区", "澳门特别行政区" };
	/**
	 * Set to LOGIN_TRY_IT after a 1003 register reply and to LOGIN_ACCOUNT_NOT_EXISTS after a 1006
	 * login reply.
	 */
	int loginState = LOGIN_TRY_IT;
	private String registerName = "";

	public boolean onInit()
	{
		this.description = ((TextEx) getCtrl(10128));
		// The same store name is used again in handle, so both places read and save one record.
		this.rm = RecordManager.getInstance("SK2010JKL");

		this.rm.load();
		RecordData aRecordData = this.rm.getRecord();
		this.accountName = aRecordData.accountName;
		this.accountPassWord = aRecordData.accountPassWord;

		((StringList) getCtrl(234)).clean();
		((StringList) getCtrl(234)).addStringArray(this.province);
		((StringList) getCtrl(234)).hide();
		((StringList) getCtrl(234)).width = (Const.fontSmall.stringWidth("国") * 10);
		((StringList) getCtrl(234)).setPerfectHeight(5);
		// Raised to the top so the hidden list draws above the other controls once it is shown.
		moveToTop(getCtrl(234));

		setFocusedId(216);

		((Static) getCtrl(230)).hide();
		((Edit) getCtrl(217)).focusColor = 0;
		((Edit) getCtrl(216)).focusColor = 0;
		((Edit) getCtrl(226)).focusColor = 0;
		((Edit) getCtrl(227)).focusColor = 0;
		this.activeCodeEdit = ((Edit) getCtrl(10088));
		this.activeCodeEdit.focusColor = 0;
		// The edit starts with this prompt text, and sendRegister later reads whatever the edit
		// holds.
		this.activeCodeEdit.setEditString("按中键输入");
		this.save2 = ((Button) getCtrl(10119));
		// Index 0 is the state in which button 208 accepts registration, so the agreement counts
		// as accepted until the user toggles it.
		this.save2.setimgtxtIndex(0);
		this.save2.focusColor = 0;
		((Button) getCtrl(208)).py -= 2;
		((Button) getCtrl(208)).setimgtxtIndex(1);
		updateDescription(216);
		((Static) getCtrl(10252)).setMode(262144, true);
		return super.onInit();
	}

	public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxDeltaTime)
	{
		switch (clickKey)
		{
		default:
			super.update(key, clickKey, nKeyx, nKeyy, fxDeltaTime);
			break;
		case 17:
			// With focus on edit 227, key 17 opens the province list instead of passing to the
			// base screen; every other key and focus goes to super.
			if (227 == this.focusedCtrl.getID())
				activeCtrl(234, true);
			else
				super.update(key, clickKey, nKeyx, nKeyy, fxDeltaTime);
		}
	}

	public boolean isRegister()
	{
		boolean reg = true;
		// Checks run in order and only the first failure shows a popup; sendRegister is called
		// only when all checks pass.
		if (((((Edit) getCtrl(216)).getString() == null) || (((Edit) getCtrl(216)).getString().equals(""))))
		{
			CtrlManager.getInstance();
			CtrlManager.openWaittingPopUpBox("用户名不能为空");
			reg = false;
		} else if ((3 > ((Edit) getCtrl(216)).getString().length()) || (((Edit) getCtrl(216)).getString().length() > 10))
		{
			CtrlManager.openWaittingPopUpBox("用户名应大于3位数字,小于10位数字");
			reg = false;
		} else if ((((Edit) getCtrl(217)).getString() == null) || (((Edit) getCtrl(217)).getString().equals(""))
				|| (((Edit) getCtrl(217)).getString().length() > 16) || (((Edit) getCtrl(217)).getString().length() < 6))
		{
			CtrlManager.openWaittingPopUpBox("密码不能为空,并且密码长度不能小于6位数字，密码长度不能大于16位数字!");
			reg = false;
		} else if ((((Edit) getCtrl(226)).getString() == null) || (((Edit) getCtrl(226)).getString().equals(""))
				|| (((Edit) getCtrl(226)).getString().length() > 16) || (((Edit) getCtrl(226)).getString().length() < 6))
		{
			CtrlManager
					.openWaittingPopUpBox("重复密码不能为空,并且密码长度不能小于6位数字，密码长度不能大于16位数字!");
			reg = false;
		} else if (!((Edit) getCtrl(217)).getString().equals(((Edit) getCtrl(226)).getString()))
		{
			CtrlManager.openWaittingPopUpBox("密码不一致!");
			reg = false;
		} else
		{
			sendRegister();
		}

		return reg;
	}

	public void notifyEvent(byte eventType, ItemBase obj)
	{
		// There is no return here, so the later checks still run for the same event.
		if ((eventType == 7) && (obj.getID() == 10252))
		{
			AboutScreen sb = new AboutScreen();
			sb.setPreviousScreen(this);
			CtrlManager.getInstance().setCurrentScreen(sb, "56");
			sb.showUpDownArrow(true);
		}
		if (obj.getID() == 208 && eventType == 7)
		{
			// Index 0 on button 10119 is needed to register; any other index shows the refusal
			// popup instead.
			if (this.save2.getTxtImgIndex() == 0)
				isRegister();
			else
				CtrlManager.openWaittingPopUpBox("不同意《用户协议》无法注册账号");
			return;
		}
		if (obj.getID() == 209 && eventType == 7)
		{
			// Button 209 first closes an open province list and puts focus back on 227; only when
			// the list is hidden does it stop the socket and go to the logo screen.
			if (getCtrl(234).isVisible())
			{
				getCtrl(234).hide();
				setFocusedId(217);
				disactiveCtrl(234);
				setFocusedId(227);
			} else
			{
				MyCanvas.getInstance();
				if (MyCanvas.socket != null)
				{
					MyCanvas.getInstance();
					MyCanvas.socket.stop();
				}
				CtrlManager.getInstance().openFile(CtrlManager.LOGOSCREEN);
				return;
			}
		} else if ((obj.getID() == 234) && (eventType == 1))
		{
			String str = ((StringList) getCtrl(234)).getSelString();
			((Edit) getCtrl(227)).setEditString(str);
			disactiveCtrl(234);
			setFocusedId(227);
		} else if (eventType == 18)
		{
			updateDescription(obj.getID());
		} else if (eventType == 7)
		{

			if (obj.getID() == 10119)
			{
				Button btn = (Button) obj;
				int btnImg = btn.getTxtImgIndex();
				// Flips the index between 0 and 1, which decides whether button 208 allows
				// registration.
				btnImg = 1 - btnImg;
				btn.setimgtxtIndex(btnImg);
				return;
			}
		} else if (CtrlManager.isMyConfirmEvent(eventType))
		{
			// The flag recovered here matches the CANCEL_LOGIN_QUEUE value encoded when handle
			// opened the queue popup.
			int flag = CtrlManager.makeMyConfirmEvent(eventType);
			switch (flag)
			{
			case CANCEL_LOGIN_QUEUE:
				RequestMaker.sendRequestListCancelMsg();
				CtrlManager.getInstance().showPopBack();
				CtrlManager.getInstance().openFile(CtrlManager.LOGOSCREEN);
				break;
			}
		}

	}

	public void sendRegister()
	{
		this.accountName = ((Edit) getCtrl(216)).getString();
		this.accountPassWord = ((Edit) getCtrl(217)).getString();
		String activeCode = this.activeCodeEdit.getString();
		// Trimming drops spaces around the code before it is sent.
		activeCode = activeCode.trim();
		RequestMaker.sendCreateAccountMsg(MyCanvas.serverID, this.accountName, this.accountPassWord, false,
				activeCode, Const.channel);
		System.out.println("c:8_" + (int) Const.channel);
		CtrlManager.startLoading("正在发送注册信息", new short[] { 2, 10, 2047 });
	}

	/**
	 * Returns false only for headers it does not handle. Each case reads the packet fields in the
	 * order the server writes them.
	 */
	public boolean handle(Packet p)
	{
		RecordManager rm = RecordManager.getInstance("SK2010JKL");
		boolean flag = true;
		short msgType = p.getHeader();
		switch (msgType)
		{
		case 2:
			short codeReg = p.readShort();
			String infoReg = p.readString();
			CtrlManager.openWaittingPopUpBox(infoReg);
			switch (codeReg)
			{
			case 1003:
				RecordData aRecord = rm.getRecord();
				aRecord.accountName = this.accountName;
				aRecord.accountPassWord = this.accountPassWord;
				// -1 clears any stored role, so a new account has no last role.
				aRecord.lastRoleId = -1;

				rm.save();
				this.loginState = LOGIN_TRY_IT;
			}

			break;
		case 5:
			short codeLogin = p.readShort();
			String infoLoing = p.readString();
			System.out.println("str::::" + infoLoing);
			switch (codeLogin)
			{
			case 1006:
				CtrlManager.getInstance();
				CtrlManager.openWaittingPopUpBox("账号不存在！");
				this.loginState = LOGIN_ACCOUNT_NOT_EXISTS;
				break;
			case 1008:
				CtrlManager.getInstance();
				CtrlManager.openWaittingPopUpBox("密码错误！");
				break;
			case 1005:
				CtrlManager.getInstance();
				CtrlManager.openWaittingPopUpBox("登录成功！");
				break;
			case 1007:
				CtrlManager.getInstance();
				CtrlManager.openWaittingPopUpBox("账号错误！");
			}

			break;
		case 7:
			int accountId = p.readInt();
			int verifyCode = p.readInt();

			int result = p.readShort();
			// These two fields are read only to move past them, so the fields after them are read
			// at the right place.
			p.readString();
			p.readShort();
			switch (result)
			{
			case 8:
				// storePassWord is never changed here, so the password is always saved. The else
				// branch would store the name with an empty password.
				if (this.storePassWord)
				{
					RecordData aRecord = rm.getRecord();
					aRecord.accountName = this.accountName;
					aRecord.accountPassWord = this.accountPassWord;
					rm.save();
				} else
				{
					RecordData aRecord = rm.getRecord();
					aRecord.accountName = this.accountName;
					aRecord.accountPassWord = "";
					rm.save();
				}

				MyCanvas.LOG_IN_GAME_SERVER_SUCCESS = true;
				ActorSelScreen screen = (ActorSelScreen) CtrlManager.getInstance().openFile(CtrlManager.ACTORSELSCREEN);
				// Passes the id and verify code from this packet to the actor screen opened on the
				// line above.
				ActorSelScreen.requestActor(accountId, verifyCode);
				try
				{
					Thread.sleep(500L);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				MyCanvas.accountId = accountId;
				break;
			case 9:
				CtrlManager.getInstance().clearPopup();
				CtrlManager.openWaittingPopUpBox("服务器满员人数达到上限!");
			}

			// Runs for every result except 9, including ones with no case of their own.
			if (result != 9)
				CtrlManager.getInstance().clearPopup();
			break;
		case 10:
			// The number of players ahead of this one in the queue, shown inside the popup text.
			int index = p.readInt();
			CtrlManager.getInstance().clearPopup();
			CtrlManager.getInstance().openConfirmPopUpBox(this, "登录排队",
					"你前面有NEWLINE" + index + "名玩家NEWLINE排队等待登录，请稍候。", (byte) 3,
					CtrlManager.makeMyConfirmEvent((byte) 1), "", "取消", -1, 1, 1);
			break;
		default:
			flag = false;
		}

		return flag;
	}

	/**
	 * The id is not used: every caller gets the same three-line rule text, in the widget's own
	 * colour, with lines split by the NEWLINE marker.
	 */
	private void updateDescription(int id)
	{
		this.description.clean();
		StringBuilder sb = new StringBuilder();
		sb.append(AdvancedString.color(this.description.txtColor));
		sb.append("账号长度：3到10个字符").append("NEWLINE");
		sb.append("组成：数字、英文及符号").append("NEWLINE");
		sb.append("密码长度：6到16个字符");
		this.description.addString(sb.toString());
		// Marks the screen for redraw so the new text shows.
		touchDirty();
	}
}
