/*
 * Shows VIP recharge offers delivered by packet 0x1166 and lets the player buy one with yuanbao.
 * handle fills the list and the data table, and notifyEvent later reads the selected label back
 * from that table. A purchase is sent only when the player's yuanbao covers the stored cost.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;

import java.util.Hashtable;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;

public class VipChargeScreen extends ScreenBase {
	private StringList aStringList;
	private TextEx aTextEx;

	public final int UID_CUSTOMSCREEN1 = 0xe10;
	public final int UID_IMAGEBOX2     = 0xe11;
	public final int UID_IMAGEBOX3     = 0xe12;
	public final int UID_STATIC4       = 0xe13;
	public final int UID_TEXTEX5       = 0xe14;
	public final int UID_IMAGEBOX16    = 0xe15;
	public final int UID_IMAGEBOX17    = 0xe16;
	public final int UID_IMAGEBOX18    = 0xe17;
	public final int UID_STRINGLIST19  = 0xe18;

    /**
     * Each offer label maps to its menu id, and the label plus "yuanbao" maps to its cost. A
     * repeated label overwrites the earlier values but still adds a second list line.
     */
    Hashtable data = new Hashtable();

	public boolean onInit() {
		leftSoftKeyImageIndex = 1;
		aStringList = (StringList)this.getCtrl(UID_STRINGLIST19);
		aStringList.clean();
		aStringList.setbMove(true);
		aStringList.txtFocusColor = 0x534235;
		aStringList.txtBorderColor = 0xD3B574;
		aTextEx = (TextEx)this.getCtrl(UID_TEXTEX5);
		aTextEx.clean();


		// Hides the paging controls and fixes the page text at 1/1. The text area grows by one
		// small-font line, and init re-applies that size.
		Digit pageDigit  = (Digit)getCtrl(0x2787);
		pageDigit.setText("1/1");
		pageDigit.hide();
		getCtrl(0x2785).hide();
		getCtrl(0x2786).hide();
		aTextEx.height += Const.fontSmallHeight;
		aTextEx.init();

		title="ｖｉｐ充值";
		return super.onInit();
	}

	public void notifyEvent(byte eventType, ItemBase obj) {
		// Not chained to the next if, so event 7 also reaches the else below, where it does
		// nothing.
		if(eventType == 7 && obj.getID() == 10132){
			CtrlManager.getInstance().openFile(-1);
		}
		if(eventType == 24 ){
			CtrlManager.getInstance().openFile(-1);
		}
		else{
			if (eventType == 1 || eventType == 23) {
				Integer	menuId = (Integer)data.get(aStringList.getSelString());
				Integer yuanbaoCost = (Integer)data.get(aStringList.getSelString() + "yuanbao");
				// No cost entry means no label is selected or no offer has arrived, so nothing
				// happens.
				if(yuanbaoCost == null)
					return;
				int yc = yuanbaoCost.intValue();
				// With a cost of 50, a balance of 30 shows the shortfall popup, while a balance of
				// 50 sends the request and closes.
				if(MyCanvas.player.yuanbao < yc){
					CtrlManager.openWaittingPopUpBox("金币余额不足！");
				}
				else{
					RequestMaker.sendRequestVipRecharge(MyCanvas.player.id, menuId);
					CtrlManager.getInstance().openFile(-1);
				}
			}
		}
	}

	public boolean handle(Packet packet) {
		boolean handled = true;
		switch(packet.getHeader()) {
		case 0x1166:
		    {
			    int menuId;
			    String str;

				// Layout: a count byte, then per entry an int id, a label and the gold it costs,
				// then one trailing string for the text area.
				int count = packet.readByte();
			    for(int i=0; i<count; i++) {
					menuId = packet.readInt();
					str = packet.readString();
					data.put(str, new Integer(menuId));
					data.put(str + "yuanbao", new Integer(packet.readInt()));
					// Entries are appended without clearing, so a second packet adds to the
					// existing list.
					aStringList.addString(str);
			    }

			    str = packet.readString();
			    aTextEx.addString(str);
		    }
			break;
		default:
			// Other headers return false so the caller treats them as unhandled.
			handled = false;
		}
		return handled;
	}
}
