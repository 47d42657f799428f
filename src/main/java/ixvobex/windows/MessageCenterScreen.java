/*
 * Shows a list of message titles from the shared message-center model. The player can accept or
 * refuse the selected message through a confirm popup, and can toggle whether group and trade
 * requests are received. onInit must run before any event, because it looks up the list and
 * pop-menu controls and fills them from the model. update then refreshes the list whenever the
 * model is passed in. Toggles flip flags on the model, mirror them into the pop-menu rows and
 * button images, and push the settings to the server.
 */
package ixvobex.windows;

import com.jalrofen.sking.ui.Button;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.model.MessageCenterModel;
import ixvobex.model.MessageModel;

public class MessageCenterScreen extends ScreenBase {
	public MessageCenterScreen() {
		tradeButton = null;
		groupButton = null;
		socialButton = null;
		staticPage = null;
		messageList=null;
		popMenu=null;
	}

	public boolean onInit() {
		super.onInit();
		this.fullScreen = false;
		this.useDirtyRect = true;
		staticPage = (Digit) this.getCtrl(UID_STATICPAGE);
		messageList = (StringList) this.getCtrl(UID_STRINGLISTINFO);
		popMenu=(StringList)this.getCtrl(UID_POP_MENU);
		// Rows 0 and 1 of the pop menu hold the group and trade labels. setSelPos picks the row
		// that the following setString writes, and processPopMenu reuses the same two-step
		// pattern.
		popMenu.setSelPos(0);
		popMenu.setString(model.receiveGroup?"组队已开启":"组队已屏蔽");
		popMenu.setSelPos(1);
		popMenu.setString(model.receiveTrade?"交易已开启":"交易已屏蔽");
		popMenu.setPerfectHeight4PopMenu();
		popMenu.hide();
		// Image index 0 marks an enabled setting and 1 a blocked one, matching the model flag.
		ImageBox button =  (ImageBox)this.getCtrl(10394);
		button.imgIndex = model.receiveGroup? 0:1;
		button =  (ImageBox)this.getCtrl(10395);
		button.imgIndex = model.receiveTrade? 0:1;
		setFocusedId(UID_STRINGLISTINFO);
		// Filling the list here relies on messageList having been fetched above.
		update(model);
		this.getCtrl(10393).setMode(262144, true);
		this.getCtrl(10394).setMode(262144, true);
		this.getCtrl(10395).setMode(262144, true);
		return true;
	}
	public void notifyEvent(byte _event, ItemBase e) {
		if (e.getID() == 10393 &&  _event == 7 ) {
			CtrlManager.getInstance().openFile(-1);
		}else if (e.getID() == 10394 && _event == 7 ) {
			processPopMenu(0);
		} else if (e.getID() == 10395 && _event == 7) {
			processPopMenu(1);
		} else	if (e == messageList) {
			if (_event == 1) {
				onMessageListSelected();
			}
		} else {
			// An event from any other control is treated as an answer from the confirm popup. The
			// message is looked up again from the current selection, not kept from when the popup
			// opened.
			int index = messageList.getSelIndex();
			MessageModel msg = model.getCurrentPageMessage(index);
			// Accept codes are 9, 10, 11 and 14, and refuse codes are 15, 16, 17 and 20. These
			// match msg.type+9 and msg.type+15 as passed to the popup in onMessageListSelected, so
			// a type 1 message yields 10 and 16.
			if (_event == 9) {
				model.onAcceptMessage(msg);
			} else if (_event == 15) {
				model.onRefuseMessage(msg);
			} else if (_event == 10) {
				model.onAcceptMessage(msg);
			} else if (_event == 11) {
				model.onAcceptMessage(msg);
			} else if (_event == 14) {
				model.onAcceptMessage(msg);
			} else if (_event == 16) {
				model.onRefuseMessage(msg);
			} else if (_event == 17) {
				model.onRefuseMessage(msg);
			} else if (_event == 20) {
				model.onRefuseMessage(msg);
			}
		}

	}

	public void update(Object observeable) {
		if (observeable instanceof MessageCenterModel) {
			updateUi();
		}
	}

	/**
	 * 用模型当前页的消息标题刷新消息列表。
	 */
	private void updateUi() {
		// An empty vector and a count of zero both clean the list.
		if (!model.messageVector.isEmpty()) {
			int messageNum = model.getNumMessages(0);
			String[] text = new String[messageNum];

			for (int i = 0; i < messageNum; i++) {
				text[i] = model.getCurrentPageMessage(i).title;
			}
			if (messageNum > 0) {
				messageList.addStringArray(text);
				messageList.setSelPos(0); // default
			} else {
				messageList.clean();
			}
		} else {
			messageList.clean();
		}

	}

	private void onMessageListSelected() {
		// A null message from the model means there is nothing to show, so a notice popup opens
		// instead of the confirm box.
		model.exitFreshTime();
		int index = messageList.getSelIndex();
		MessageModel msg = model.getCurrentPageMessage(index);
		if(msg==null){
			CtrlManager.getInstance().openWaittingPopUpBox("没有任何消息!");
		}else{
			CtrlManager.getInstance().openConfirmPopUpBox(this, msg.title, msg.content, (byte)(msg.type+9), (byte)(msg.type+15));
			}
	}
	private void processPopMenu(int _key){
		// Marks the screen for repaint, since useDirtyRect is on and the labels and images change
		// below.
		touchDirty();
		switch(_key){
		case 0:
			model.receiveGroup=!model.receiveGroup;
			popMenu.setSelPos(0);
			popMenu.setString(model.receiveGroup?"组队已开启":"组队已屏蔽");
			ImageBox button =  (ImageBox)this.getCtrl(10394);
			button.imgIndex = model.receiveGroup? 0:1;
			break;
		case 1:
			model.receiveTrade=!model.receiveTrade;
			popMenu.setSelPos(1);
			popMenu.setString(model.receiveTrade?"交易已开启":"交易已屏蔽");
			button =  (ImageBox)this.getCtrl(10395);
			button.imgIndex = model.receiveTrade? 0:1;
			break;
		}
		// Runs after the switch for either key; an unknown key sends the settings unchanged.
		model.sendServerPlayerSettig();
	}

	public final int UID_CUSTOMSCREEN1 = 5300;

	public final int UID_STRINGLISTINFO = 5301;

	public final int UID_IMAGEBOX33 = 5302;

	public final int UID_IMAGEBOX31 = 5303;

	public final int UID_IMAGEBOX32 = 5304;

	public final int UID_STATICTITLE = 5305;

	public final int UID_IMAGEBOX18 = 5306;

	public final int UID_IMAGEBOX20 = 5307;

	public final int UID_IMAGEBOX19 = 5308;

	public final int UID_IMAGEBOX21 = 5309;

	public final int UID_STATICPAGE = 5310;

	public final int UID_IMAGEBOX35 = 5311;

	public final int UID_IMAGE_OK = 5312;
	
	public final int UID_IMAGE_BACK = 5313;
	public final int UID_POP_MENU=5314;

	private Button tradeButton;

	private Button groupButton;

	private Button socialButton;
	
	private Digit staticPage;

	/**
	 * Obtained from MessageCenterModel.getInstance(); every method here reads and writes flags and
	 * messages through this field.
	 */
	MessageCenterModel model = MessageCenterModel.getInstance();

	private StringList messageList;
	private StringList popMenu;
}
