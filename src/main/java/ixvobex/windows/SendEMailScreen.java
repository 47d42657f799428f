/*
 * Lets the player compose a mail with recipient, title, body text, a silver-coin amount and one
 * attached item, then sends it in two round trips. The send key validates the inputs and asks the
 * server whether the recipient's mailbox is full. SendMailModel is fed by handle and notifies
 * update, which then either sends the mail using the ids the model received or closes the screen.
 * The body is edited in a separate input activity and comes back through processInput. The
 * attachment slot is filled by setInsertItem or cleared by tapping the grid.
 */
package ixvobex.windows;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.ScrollTextEx;
import com.jalrofen.sking.ui.TextEx;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.GameItem;
import ixvobex.model.SendMailModel;
import ixvobex.ui.Edit;
import ixvobex.ui.InputListener;

/**
 * 发送邮件界面
 */
public class SendEMailScreen extends ScreenBase implements InputListener {
	/**
	 * Edits in order: title, recipient name, coin amount; entries stay null until onInit fills
	 * them.
	 */
	private Edit aEdit[];
	private Grid aGrid;
	private TextEx aTextEx;
	private GameItem aItem;
	private SendMailModel aSendMailModel;
	/**
	 * Mail body as last entered, kept apart from aTextEx, which may also show placeholder text.
	 */
	private String context;
	// CustomScreen
	public final int UID_CUSTOMSCREEN2 = 3100;
	// Static
	public final int UID_STATIC3 = 3101;
	// Static
	public final int UID_STATIC4 = 3102;
	// Static
	public final int UID_STATIC5 = 3103;
	// Static
	public final int UID_STATIC6 = 3104;
	// Grid
	public final int UID_GRID7 = 3110;
	// ScrollTextEx
	public final int UID_SCROLLTEXTEX8 = 3113;
	// Edit
	public final int UID_EDIT9 = 3108;
	// Edit
	public final int UID_EDIT10 = 3109;
	// Edit
	public final int UID_EDIT11 = 3111;
	// ImageBox
	public final int UID_IMAGEBOX12 = 3105;
	// ImageBox
	public final int UID_IMAGEBOX13 = 3114;
	// ImageBox
	public final int UID_IMAGEBOX14 = 3115;
	// ImageBox
	public final int UID_IMAGEBOX15 = 3106;
	// ImageBox
	public final int UID_IMAGEBOX16 = 3107;
	// TextEx
	public final int UID_TEXTEX17 = 3112;

	public SendEMailScreen() {
		aEdit = new Edit[3];
		context = "";
	}

	@Override
	public boolean onInit() {
		int id[] = new int[]{UID_EDIT9, UID_EDIT10, UID_EDIT11};
		TextEx tex = (TextEx) getCtrl(UID_TEXTEX17);
		tex.clean();
		// Fields are cleared through getCtrl before being cached, so reopening the screen starts
		// with empty inputs.
		for (int i = 0; i < aEdit.length; i++) {
			((Edit) getCtrl(id[i])).setEditString("");
		}
		useDirtyRect = true;
		for (int i = 0; i < aEdit.length; i++) {
			aEdit[i] = (Edit) getCtrl(id[i]);
		}
		aGrid = (Grid) getCtrl(UID_GRID7);
		aTextEx = (TextEx) getCtrl(UID_TEXTEX17);
		ScrollTextEx stex = (ScrollTextEx) getCtrl(UID_SCROLLTEXTEX8);
		stex.addText("邮件标题最多10个字符。", -1);
		aTextEx.clean();
		aTextEx.addString("请输入邮件内容!");
		aTextEx.setMode(0x40000, true);
		aTextEx.editable = true;
		aSendMailModel = new SendMailModel();
		// Registering as observer is what makes update run when the model changes state.
		aSendMailModel.addObserver(this, false);
		return super.onInit();
	}

	@Override
	public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime) {
		super.update(key, clickKey, nKeyx, nKeyy, fxTime);
	}

	@Override
	public void draw(Graphics g) {
		super.draw(g);
		aGrid.drawPopBox(g);
	}

	/**
	 * Prefills recipient, title and body; this must run after onInit, because aEdit and aTextEx
	 * are only bound there.
	 */
	public void init(String name , String title , String content) {
		aEdit[1].setEditString(name);
		aEdit[0].setEditString(title);
		aTextEx.addString(content);
		context = content;
	}

	@Override
	public void keyPressed(int clickKey) {
		if (clickKey == 18) {
			String str = aEdit[1].getString();
			if (str == null || str.equals("")) {
				CtrlManager.getInstance();
				CtrlManager.openWaittingPopUpBox("请输入玩家姓名");
				return;
			}
			String titelstr = aEdit[0].getString();
			if (titelstr == null || titelstr.equals("")) {
				CtrlManager.getInstance();
				CtrlManager.openWaittingPopUpBox("请输入邮件标题");
				return;
			}
			// A mail needs at least one of body text, an attachment or a positive coin amount;
			// empty text, no item and an amount of 0 is rejected.
			if(context.length() <= 0 && aItem == null && aEdit[2].getNumberString() <= 0){
				CtrlManager.getInstance();
				CtrlManager.openWaittingPopUpBox("请输入邮件内容.");
				return;
			}
			// The coin amount may not exceed the local player's silver coins.
			if(aEdit[2].getNumberString() > MyCanvas.player.getProperty().silverCoin){
				CtrlManager.getInstance();
				CtrlManager.openWaittingPopUpBox("没有足够的银币。");
				return;
			}
			// Only the recipient's mailbox is checked here; the mail itself is sent from update
			// once the model reports state 1.
			RequestMaker.sendCheckMailIsFull(str);
			CtrlManager.getInstance();
			CtrlManager.startLoading("发送邮件", new short[] { 4152 });
			return;
		}
		if (clickKey == 19) {
			// 返回
			CtrlManager.getInstance().showScreenBack();
			return;
		}
	}

	/**
	 * @param eventType
	 *            事件类型
	 * @param obj
	 *            事件来源
	 */
	@Override
	public void notifyEvent(byte eventType, ItemBase obj) {
		if (eventType == 18) {
			touchDirty();
		}
		if (eventType == 7) {
			if (obj.getID() == 10397) { // 发送
				keyPressed(18);
			}
			if (obj.getID() == 10399) { // 取消
				CtrlManager.getInstance().showScreenBack();
			}
		}
		if (eventType == 15) {
			// Drops the placeholder text so it is not handed to the input activity as the starting
			// body.
			if (context.equals("请输入邮件内容.")) {
				context = "";
			}
			Global.charInputLimit = 128;
			Global.inputTxtType = 1;
			Global.initContent = context;
			// Input is capped at 128 characters; the entered text returns through processInput.
			Global.gGameActivity.startInputActivity("添加内容", "! 限制字符为:" + 128, 128 , 1, MyCanvas.getInstance(), this, 0, 2, null, false);
		} else if (eventType == 2) {
			// Tapping the grid toggles the attachment: an empty slot opens the item picker, and a
			// filled one drops the item.
			if(!aGrid.isGridData()){
				final ChatInsertAnyOne cia = (ChatInsertAnyOne)CtrlManager.getInstance().openFile(CtrlManager.CHAT_INSERT_ANYONE);
				cia.setPreviousScreen(this);
				cia.setState((byte) 2, "插入附件");
				cia.load();
			} else {
				aItem = null;
				aGrid.delGridData(0);
			}
		}
	}

	public void setInsertItem(final GameItem aGameItem) {
		aItem = aGameItem;
		aGrid.delGridData(0);
		AdvancedString ad = AdvancedString.createAdvancedString(aItem.itemName , txtFont.stringWidth(aItem.itemName) + 10);
		// Slot 0 is the only attachment slot used, and it is cleared first so the new item
		// replaces any earlier one.
		aGrid.setData(0, aItem.itemImageIndex, MyCanvas.getItemSpriteName(aItem.getItemType()), aItem.itemNum, ad, -1 , aItem);
	}

	public void setReceiveName(final String str) {
		aEdit[1].setEditString(str);
	}

	@Override
	public void processInput(String txt, int param1) {
		context = txt;
		aTextEx.clean();
		aTextEx.addString(txt);
		touchDirty();
	}

	@Override
	public boolean handle(Packet packet) {
		// Returns false before onInit, when no model exists yet.
		return aSendMailModel != null ? aSendMailModel.handle(packet) : false;
	}

	@Override
	public void update(Object observeable) {
		// State 1 sends the mail with the model's code and receive ids, passing item place -1 when
		// nothing is attached. Resetting to 0 stops a later notification from sending it twice.
		// State 2 leaves the screen.
		if (aSendMailModel.stateSendMail == 1) {
			RequestMaker.sendMail(aSendMailModel.codeID, aSendMailModel.receiveID, aEdit[1].getString(), aEdit[0].getString(), context, aEdit[2].getNumberString() , ((aItem != null) ? aItem.itemPlace : (byte) -1));
			CtrlManager.getInstance();
			CtrlManager.startLoading("发送邮件", new short[] { 4154 });
			aSendMailModel.stateSendMail = 0;
		} else if (aSendMailModel.stateSendMail == 2) {
			CtrlManager.getInstance().showScreenBack();
		}
    }
}
