/*
 * Shows the player's titles, split across four tabs, with a detail text box and buttons to equip
 * or remove a title. Packets go to a TitleModel created in onInit. The model notifies update,
 * where titleState chooses the refresh: 1 rebuilds the current tab's list, 2 shows the selected
 * title's detail, and 3 redraws the selected row and the current title name. Each branch then
 * resets titleState to 0. A tab's titles are requested only when the model has none cached for it,
 * starting with type 1 in onInit. Row color shows whether a title is read and whether it has been
 * obtained.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TabList;
import com.jalrofen.sking.ui.TextEx;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.model.TitleModel;

public class TitleScreen extends ScreenBase {
	
	/**
	 * Control ids of the layout. The code here uses the tab list, the grid, the detail text box,
	 * static 33 and image box 15.
	 */
	public	final	int		UID_CUSTOMSCREEN1=2600;//640480
 	public	final	int		UID_IMAGEBOX2=2601;//className
 	public	final	int		UID_IMAGEBOX3=2602;//召唤王
 	public	final	int		UID_STATIC4=2603;//称号
 	public	final	int		UID_TABLIST5=2609;//tabLlst
 	public	final	int		UID_IMAGEBOX6=2604;
 	public	final	int		UID_IMAGEBOX7=2605;//称号
 	public	final	int		UID_IMAGEBOX8=2606;//点击
 	public	final	int		UID_IMAGEBOX9=2607;
 	public	final	int		UID_GRID33=10464;
 	public	final	int		UID_IMAGEBOX11=2614;//称号名称
 	public	final	int		UID_TEXTEX12=2611;//文本数据详情
 	public	final	int		UID_IMAGEBOX13=2608;
 	public	final	int		UID_IMAGEBOX14=2612;
 	public	final	int		UID_IMAGEBOX15=2613;
 	public	final	int		UID_STATIC33=2616;
 		private TitleModel			aTitleModel;
 	private	TextEx		 		aTextEx;
 	private StringList			titleList;
 	private TabList				aTabList;
 	private Static				curTitleName;
 	/**
 	 * Clears the detail and name controls, shows the player's current title, and requests tab type
 	 * 1, with loading waiting on reply 4007.
 	 */
 	public boolean onInit(){
 		
 		
 		((TextEx)getCtrl(UID_TEXTEX12)).clean();
 		((Static)getCtrl(UID_STATIC33)).setText("");
 		aTabList = (TabList)getCtrl(UID_TABLIST5);
		aTabList.setImage(aTabList.width, 4, new String[]{"任务","区域","竞技","系统"}, new byte[]{13,11,9,3});
		aTextEx = (TextEx) getCtrl(UID_TEXTEX12);
 		titleList = (StringList) getCtrl(UID_GRID33);
 		
 		titleList.clean();
 		curTitleName = (Static)getCtrl(UID_STATIC33);
 		
 		setTitleName(MyCanvas.player.titleName);
 		aTextEx.clean();
 		titleList.focusColor = 0x361F31;
 		titleList.init();
 		aTitleModel = new TitleModel();
 		aTitleModel.addObserver(this, false);
 		RequestMaker.sendGetTitleList((byte)1);
 		CtrlManager.startLoading("请求", new short[]{ 4007 });
 		return super.onInit( );
 	}
 	
 	private void activeMenu( ) {
 	}
 	
 	private void disactiveMenu( ) {
 		
 	}
 	
 	
 	/**
 	 * Tab index i maps to request type i+1, so the first tab asks for type 1. With data cached,
 	 * each row's name comes from allTitleName(index)[i], while color and availability come from
 	 * titleData[i]. The loop therefore expects titleData to hold at least len entries in the same
 	 * order. A row marked read gets color 1281349, otherwise 0, and a title not yet obtained
 	 * (available 0) always gets 10526880.
 	 */
 	private	void moveTab(){
		
		int index = aTabList.getCurIndex();
		aTextEx.clean();
 		if (aTitleModel.allTitleName(index) == null ) {
 			titleList.clean();
 			RequestMaker.sendGetTitleList((byte)(index+1));
 			CtrlManager.startLoading("请求", new short[]{ 4007 });
 			
 		}else {
 			
			titleList.clean();
			int len = aTitleModel.allTitleName(index).length;
			aTitleModel.setCurrentType(index);
			for (int i = 0; i < len; i++) {
 				String str = aTitleModel.allTitleName(index)[i].titleName;
 				int color = aTitleModel.titleData[i].isRead;
 				int w = txtFont.stringWidth(str);
 				color = color == 1 ? 1281349 : 0;
 				if (aTitleModel.titleData[i].available == 0) {
 					color = 10526880;
 				}
 				AdvancedString ad = AdvancedString.createAdvancedString(AdvancedString.color( color) + str, w);
 				titleList.addAdvancedString(ad);
				
 			}
		}
 		
	}
   
 	/**
 	 * Rebuilds one row's text with the same color rule as moveTab, so the row picks up any change
 	 * in read or availability state.
 	 */
 	public	void setTitleGrid(int curIndex){
 		String str = aTitleModel.titleData[curIndex].titleName;
		int color = aTitleModel.titleData[curIndex].isRead;
		int w = txtFont.stringWidth(str);
		color = color == 1 ? 1281349 : 0;
		if (aTitleModel.titleData[curIndex].available == 0) {
			color = 10526880;
		}
		AdvancedString ad = AdvancedString.createAdvancedString(AdvancedString.color( color) + str, w);
		titleList.setAdvancedString(ad);
 	}
 	
 	/**
 	 * Image box 15 closes the screen for any event type. Button 10154 equips the selected title
 	 * only if it has been obtained, and stores curIndex so the model's reply can refer to that
 	 * row. Event 2 warns when the tab has no titles, and event 23 switches tabs.
 	 */
 	public void notifyEvent(byte eventType, ItemBase obj) {
 		if (obj.getID() == UID_IMAGEBOX15) {
			CtrlManager.getInstance().showScreenBack();
		}
 		else if (eventType == 7) {

			if (obj.getID() == 10162) {
				CtrlManager.getInstance().showScreenBack();
			}
			if (obj.getID() == 10154) {
				// 更换
				int detailIndex = getCurTitleNameIndex();
				if (aTitleModel.titleData[detailIndex].available != 0) {
					aTitleModel.curIndex = detailIndex;
					RequestMaker.sendChangeTitleName(aTitleModel.titleData[detailIndex].titleID, aTitleModel.titleData[detailIndex].isRead);
					CtrlManager.getInstance().startLoading("更换称号", new short[]{4001});
				} else {
					CtrlManager.openWaittingPopUpBox("称号还未获得");
				}
			}
			if (obj.getID() == 10155) {
				RequestMaker.sendDelTitleName();
			}
		} else if (eventType == 1) {
			lookTitleDetail();
		} else if (eventType == 2) {
			if ( aTitleModel.allTitleName(aTabList.getCurIndex()) == null){
				CtrlManager.getInstance().openWaittingPopUpBox("暂无称号!");
			}
		} else if (eventType == 23) {
			moveTab();
		}

	}

	private void processMenu( )
	{
	}
	
 	//获得获得哪个称号
 	private int getCurTitleNameIndex(){
 		return titleList.getSelIndex();
 		 
 	}
 	//查看称号  
 	private void lookTitleDetail(){
 		// Cached detail is shown at once, and the row is redrawn to reflect its state. Otherwise
 		// the detail is requested, and loading waits on 4005, after which the model sets
 		// titleState 2 and this runs again.
 		if (aTitleModel.titleData != null) {
 			int detailIndex = getCurTitleNameIndex();
 			if (aTitleModel.titleData[detailIndex].detailString != null) {
 				String str = aTitleModel.titleData[detailIndex].detailString;
 				setTitleGrid(detailIndex);
 				aTextEx.clean();
 				aTextEx.addString(str);
 			} else {
 				aTitleModel.curIndex = detailIndex;
 				RequestMaker.sendCheckTitleDetail(aTitleModel.titleData[detailIndex].titleID, aTitleModel.titleData[detailIndex].isRead);
 				CtrlManager.getInstance().startLoading("查看详情", new short[]{4005});
 			}
 			
 		}
 	}
 	
 	public void update(Object observeable) {
		if (aTitleModel.titleState == 1) {
			moveTab();
			aTitleModel.titleState = 0;
		}else if (aTitleModel.titleState == 2) {
			lookTitleDetail();
			aTitleModel.titleState = 0;
		}else if ( aTitleModel.titleState == 3) {
			setTitleGrid(getCurTitleNameIndex());
			setTitleName(MyCanvas.player.titleName);
			aTitleModel.titleState = 0;
		}
 		
	}
 	
 	/**
 	 * A null name shows a placeholder text instead.
 	 */
 	public void setTitleName(String str){
 		if (str != null) {
 			curTitleName.setText(str);
 		} else {
 			curTitleName.setText("暂无称号显示");
 		}
 	}
 	
 	
 	/**
 	 * Before onInit creates the model, no packet is claimed.
 	 */
 	public boolean handle(Packet p) {
 		return aTitleModel != null ? aTitleModel.handle(p) : false;
 		
 	}


}
