/*
 * Shows one task's title, description, goals and rewards, and drives accepting, finishing or
 * path-finding for it. A caller first picks the usage: setTaskID for an NPC dialog or
 * fromTaskListToDetail for the task list, and each sends a request. Reply packets reach the
 * TaskDetailModel through handle, and the model then calls update, which fills the text, digits
 * and reward grid. The confirm keys act on curTaskState, isSelAward and whether an NPC id was
 * given, while the goal list built by loadFindPath stays index-aligned with findVector for
 * path-finding.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.GameItem;
import ixvobex.game.TaskDetailSubData;
import ixvobex.model.FindPathModel;
import ixvobex.model.TaskDetailModel;
import ixvobex.windows.popbox.ConfirmPopUpBox;

public class TaskDetailScreen extends ScreenBase {

	private int state;	//描述该详情窗口的用法状态
	public static final int STATE_TASK_INFO = 0;	//该窗口处于点击NPC对话框中QUEST之后的状态
	public static final int STATE_TASK_DETAIL = 1;	//该窗口处于点击任务列表的QUEST之后的状态
	public static final int STATE_TASK_INSERT = 2;
	public static final int STATE_TASK_CHAT = 3;

	private Static awardStatic;     //奖励static
	private Digit awardGoldDigit;   //金钱
	private Digit awardExpDigit;    //经验
	private Digit awardSengWangDigit;	    //声望
	private TextEx titleTextEx;     //标题
	private Grid aGrid;             //物品
	private TextEx taskContent;     //任务描述
	private TextEx taskAward;	    //任务目标
	private StringList aStringList;	//寻路用的列表框
	/**
	 * Created anew in each onInit with this screen registered as its observer, so packets passed
	 * to handle end up in update.
	 */
	private TaskDetailModel aTaskDetailModel;

	public TaskDetailScreen() {
		super();
	}

	public TaskDetailModel getTaskDetailModel() {
		return aTaskDetailModel;
	}

	public final int UID_CUSTOMSCREEN1 = 2200; 	public final int UID_IMAGEBOX2 = 2202; 
	public final int UID_IMAGEBOX3 = 2201; 	public final int UID_TEXTEX4 = 2204; 
	public final int UID_TEXTEX5 = 2205; 	public final int UID_IMAGEBOX6 = 2206; 
	public final int UID_IMAGEBOX7 = 2207; 	public final int UID_IMAGEBOX8 = 2208; 
	public final int UID_TEXTEX9 = 2203; 	public final int UID_GRID42 = 2209; 
	public final int UID_IMAGEBOX22 = 2210; 	public final int UID_STRINGLIST61 = 2211; 
	/**
	 * Each init starts from empty award digits and text, a new model, and an inactive reward grid
	 * with the focus on the description.
	 */
	public boolean onInit() {
		((Digit)(getCtrl(10171))).setText("");
		((Digit)(getCtrl(10172))).setText("");
		((Digit)(getCtrl(10173))).setText("");
		((TextEx)(getCtrl(UID_TEXTEX4))).clean();
		((TextEx)(getCtrl(10105))).clean();
		super.onInit();

		awardStatic = (Static)(getCtrl(10169));
		awardGoldDigit = (Digit)(getCtrl(10171));
		awardExpDigit = (Digit)(getCtrl(10172));
		awardSengWangDigit = (Digit)(getCtrl(10173));
		titleTextEx = (TextEx)(getCtrl(10105));
		aGrid = (Grid)(getCtrl(UID_GRID42));
		aGrid.setDrawPopBox(true);
		taskContent = (TextEx)getCtrl(UID_TEXTEX4);
		taskAward = (TextEx)getCtrl(UID_TEXTEX5);
		taskContent.init();
		titleTextEx.clean();
		taskContent.clean();
		taskAward.clean();
		
		aStringList = (StringList)getCtrl(UID_STRINGLIST61);
		this.moveToTop(aStringList);
		aTaskDetailModel = new TaskDetailModel();
		aTaskDetailModel.addObserver(this,false);
		//物品格默认不激活
		disactiveCtrlGrid();
		setCtrlFocus(taskContent);
		showFinger = false;
		((Static)(getCtrl(99999))).setVisible(true);
		return true;
	}
	
	public void acitveStringList(){
		activeCtrl(UID_STRINGLIST61, true);
	}
	
	public void disactiveCtrlStringList(){
		disactiveCtrl(UID_STRINGLIST61);
	}
	
	public void activeGrid(){
		activeCtrl(UID_GRID42, true);
		showFinger = true;
	}
	
	public void disactiveCtrlGrid(){
		disactiveCtrl(UID_GRID42);
		showFinger = false;
	}
	
	/**
	 * Goals shown in aStringList, in the same order as its rows, so a selected row index picks its
	 * goal here.
	 */
	private Vector findVector = new Vector();
	public void draw(Graphics g){
		super.draw(g);
		// The grid's item pop box is drawn over the screen only while no other popup is open.
		if(CtrlManager.getInstance().getCurrentPopUp() == null){
			aGrid.drawPopBox(g);
		}
	}
	
	

	public void keyPressed(int key) {
		// Keys 18 and 17 act as confirm and key 19 as back; notifyEvent also maps taps on controls
		// 10370 and 10371 to keys 18 and 19.
		if(key == 18 || key == 17) {
			
			if(state ==  STATE_TASK_DETAIL || state ==  STATE_TASK_INFO){
				// Task state 1, or having no NPC id, means confirm only opens the goal list or, if
				// the list is already visible, walks to the selected goal.
				if(aTaskDetailModel.curTaskState == 1 || activeNpcID == 0){
					if(!aStringList.isVisible()){
						
						loadFindPath();
					}else{
						processStringList();
					}
				}else if(aTaskDetailModel.curTaskState == 2){
					// Accepting sends the add request and closes the screen stack before the
					// confirm popup opens. Below level 26, with path data known, the player is
					// offered path-finding; the data goes into ConfirmPopUpBox.confirmContext,
					// which case 104 in notifyEvent reads back.
					RequestMaker.sendAddTask(aTaskDetailModel.curTaskID);
					CtrlManager.getInstance().openFile(-1);
					TaskDetailSubData data = MyCanvas.getInstance().getTaskFindPathData(aTaskDetailModel.curTaskID);
					if(null != data && MyCanvas.player.level < 26){
						CtrlManager.openConfirmPopUpBox(this, data.taskName, "是否立即开始寻路？", CtrlManager.makeMyConfirmEvent((byte) 104), 
								CtrlManager.makeMyConfirmEvent((byte) 101)).setSoftKey("寻路", "取消");
						ConfirmPopUpBox.confirmContext = data;
					}
					FindPathModel.getInstance().reShowFindPathPoint(aTaskDetailModel.curTaskID, true);
					if(MyCanvas.gscript != null){
						MyCanvas.gscript.onTaskEvent(aTaskDetailModel.curTaskID, 1);
					}
				}else if(aTaskDetailModel.curTaskState == 3 && activeNpcID > 0){ //可领取
					// With no selectable award the finish request carries item id 0. Otherwise
					// TaskAwardSelect takes over with this NPC id and the model's item list, and
					// is linked back to this screen as its previous screen.
					if(aTaskDetailModel.isSelAward == 0){
						RequestMaker.sendFinishTask(aTaskDetailModel.curTaskID, aTaskDetailModel.isSelAward, 0);
						if(MyCanvas.gscript != null){
							MyCanvas.gscript.onTaskEvent(aTaskDetailModel.curTaskID, 4);
						}
						MyCanvas.player.reSetPointPath();
						CtrlManager.getInstance().openFile(-1);
					}else{
						ScreenBase screen = CtrlManager.getInstance().openFile(CtrlManager.TASK_AWARD_SWLECT);
						screen.setPreviousScreen(this);
						((TaskAwardSelect)screen).setTaskID(aTaskDetailModel.curTaskID, activeNpcID, aTaskDetailModel.ItemVector, 0);
					}
				}	
			}else if(state == STATE_TASK_INSERT){
				if(!aStringList.isVisible()){
					loadFindPath();
				}else{
					processStringList();
				}
			}else if(state == STATE_TASK_CHAT){
				CtrlManager.getInstance().showScreenBack();
			} 
		}
		else if(key == 19) {
			// Back first closes an open goal list, and puts the focus on the description when the
			// grid is showing. Otherwise state 0 closes everything and other states return to the
			// previous screen.
			if(aStringList.isVisible()){
				disactiveCtrlStringList();
				if(aGrid.isVisible()){
					setFocusedId(UID_TEXTEX4);
				}
			}else{
				if(state !=0){
					//从哪里来回哪里去
					CtrlManager.getInstance().showScreenBack();
				}else{
					CtrlManager.getInstance().openFile(-1);
				}
			}
		}
	}
	/**
	 * Only setTaskID sets this; while it is 0, confirm always goes to the goal list and a task in
	 * state 3 cannot be finished from here.
	 */
	private int activeNpcID = 0;
	public void notifyEvent(byte ev, ItemBase obj) {
		// Event 14 only marks the screen dirty; event 7 is handled as the key press for the tapped
		// control.
		if (ev == 14) {
			touchDirty();
		} else {
			if (ev == 7)
			{
				if (obj.getID() == 10370)
				{
					keyPressed(18);
				}
				if (obj.getID() == 10371)
				{
					keyPressed(19);
				}
			}
			if(ev == 2){
				if(aGrid.isVisible()){
					int index = aGrid.getcurGridIndex();
					if(index < aTaskDetailModel.ItemVector.size()){
						GameItem aItem = (GameItem)aTaskDetailModel.ItemVector.elementAt(index);
						// While detailString is null, a lookup request and a loading screen are
						// started; once it is set, the detail popup opens directly.
						if(aItem.detailString == null){
							RequestMaker.sendLookUpAwardItem(aItem.itemLowID);
							CtrlManager.getInstance().startLoading("查看物品奖劢", new short[]{2961});
						}else{
							CtrlManager.getInstance().openItemDetailPopUpBox(aItem.showGameItemDetail(), this);
						}
					}
				}
			}else if(ev == 1){
				processStringList();
			}else if(CtrlManager.isMyConfirmEvent(ev)){
				switch(CtrlManager.makeMyConfirmEvent(ev)){
				case 104:
					TaskDetailSubData data = (TaskDetailSubData)ConfirmPopUpBox.confirmContext;
					FindPathModel.getInstance().findPath(data.mapID, data.doneCoordinateX, data.doneCoordinateY, true);
					break;
				}
			}
		}
	}
	private void processStringList(){
		int index = aStringList.getSelIndex();
		// findVector holds only goals with a name, so this bounds check also covers an empty list.
		// On a hit the player walks to the goal's coordinates and the screens close.
		if(findVector.size() > index){
			TaskDetailSubData data = (TaskDetailSubData)findVector.elementAt(index);
			FindPathModel.getInstance().findPath(data.mapID, data.doneCoordinateX, data.doneCoordinateY, true);
			CtrlManager.getInstance().openFile(-1);
		}
	}
	/**
	 * Puts the screen in STATE_TASK_INFO with this NPC as the one that can complete the task, then
	 * requests the task details behind a loading screen.
	 */
	public void setTaskID(int npcID, int taskID, int size){
		state = STATE_TASK_INFO;
		activeNpcID = npcID;
		//向服务器请求该任务的详细信息
		RequestMaker.sendClickNpcMenu(MyCanvas.player.id, npcID, taskID);
		CtrlManager.getInstance().startLoading("请求任务详情", new short[]{
				2812,
				2959
		});
	}
	public void setState(int s){
		state = s;
	}
	//来自TaskListScreen的处理
	public void fromTaskListToDetail(int targetPlayerId,int taskID){
		RequestMaker.sendTaskDetail(targetPlayerId,taskID);
		CtrlManager.startLoading("请求任务详情", new short[]{
				2959,
		});
		// The state is set after the request, and activeNpcID is left as it was, so on an instance
		// where setTaskID never ran it stays 0 and confirm opens the goal list.
		state = STATE_TASK_DETAIL;
	}

	public void update(Object observeable) {
		if (observeable == aTaskDetailModel) {
			titleTextEx.clean();//任务标题
			titleTextEx.width = 420;
			titleTextEx.init();
			String str = AdvancedString.locate(100);
			// The title is locale string 100 followed by the level in brackets and the name, so
			// level 12 with name N gives that prefix plus "[12]N".
			str += "["+aTaskDetailModel.taskLevel+"]" + aTaskDetailModel.taskName;
			titleTextEx.addString(str);
			taskContent.clean();	//任务描述
			
				taskContent.addString(AdvancedString.color(5456437) + aTaskDetailModel.taskDescription);
				str = AdvancedString.color(5456437);
	
				// Goal lines are built into str after a colour code and separated by the NEWLINE
				// token. With no goals, the description box and control 10103 each grow by 120
				// instead.
				if(aTaskDetailModel.aTaskDetailSubData != null){
					if(aTaskDetailModel.aTaskDetailSubData.size() > 0){
						str += ("目标:"+ AdvancedString.color(16711680) + "NEWLINE");
					}else{
						taskContent.height += 120;
						taskContent.init();
						getCtrl(10103).height += 120;
					}
					for(int i = 0; i < aTaskDetailModel.aTaskDetailSubData.size(); i++){
						TaskDetailSubData data = (TaskDetailSubData)aTaskDetailModel.aTaskDetailSubData.elementAt(i);
						str += data.purposeName;
						// Type 8 appends only the total and types 1 and 2 append progress, so 3 of
						// 10 done gives "(3/10)"; other types show just the name.
						if (data.taskType == 8) {
							str += (data.totalNum);
						}
						else if (data.taskType == 1  
								|| data.taskType == 2  
								) {
							str +=("("+data.doneNum+"/"+data.totalNum+")");
						}
						str += "NEWLINE";
					}
				}
				
				//奖励描述信息
				if(aTaskDetailModel.isSelAward == 1){
					awardStatic.setText("任务奖励："+ "[可选]");
				}else{
					awardStatic.setText("任务奖励：");
				}
				awardGoldDigit.setText(String.valueOf(aTaskDetailModel.gold));
				awardExpDigit.setText(String.valueOf(aTaskDetailModel.exp));
				awardSengWangDigit.setText(String.valueOf(aTaskDetailModel.prestige));//相当于声望
				taskAward.clean();
				taskAward.addString(str);
				// With reward items the grid is filled and made active. Without them,
				// taskContent's up and down links are set to -1, since the grid stays inactive.
				if(aTaskDetailModel.ItemVector.size() > 0){
					loadGridItem();
					activeGrid();
					this.setFocusedId(taskContent.getID());
				}else{
					taskContent.upID = -1;
					taskContent.downID = -1;
				}
			
		}
	}

	public void loadGridItem() {
		aGrid.clear();
		for(int i = 0; i < aTaskDetailModel.ItemVector.size(); i++){
			GameItem aItem = (GameItem)aTaskDetailModel.ItemVector.elementAt(i);
			//按物品品质着色的名称AdvancedString
			int w = txtFont.stringWidth(aItem.itemName) + 10;
			String str = AdvancedString.color(Const.colorValArray[aItem.itemQuality]);
			AdvancedString ad = AdvancedString.createAdvancedString(str + aItem.itemName, w);
			aGrid.setData(i, aItem.itemImageIndex, MyCanvas.getItemSpriteName(aItem.itemType), aItem.itemNum, ad, (aItem.getItemType() == 1 || aItem.getItemType() == 9)?Const.colorValArray[aItem.itemQuality]:-1, aItem);
		}
	}
	
	public void loadFindPath(){
		aStringList.clean();
		int len = aTaskDetailModel.aTaskDetailSubData.size();
		findVector.removeAllElements();
		int strWidth = 0; 
		for(int i = 0; i < len; i++){
			TaskDetailSubData data = (TaskDetailSubData)aTaskDetailModel.aTaskDetailSubData.elementAt(i);
			// Goals with a null or empty name are skipped, which keeps list rows and findVector
			// aligned.
			if(data.purposeName != null && !data.purposeName.equals("")){
				String str = data.purposeName+"("+data.mapName+")";
				str += data.doneCoordinateX + "," + data.doneCoordinateY;
				int w = txtFont.stringWidth(data.purposeName+"("+data.mapName+")" + data.doneCoordinateX + "," + data.doneCoordinateY) + 15;
				if(strWidth < w){
					strWidth = w;
				}
				aStringList.addAdvancedString(AdvancedString.createAdvancedString(str, w));
				findVector.addElement(data);
			}
		}
		
		// The list is sized to the widest row plus borders and 4, and to one LINEHEIGHT per row,
		// then centred; for example, a 200-wide list on a 480-wide screen gets px 140.
		aStringList.width = aStringList.getOffsetBorderH() + strWidth + 4;
		aStringList.height = aStringList.LINEHEIGHT * findVector.size() + aStringList.getOffsetBorderH();
		//让它居中
		aStringList.px = (Const.UI_RES_SCREEN_WIDTH - aStringList.width) / 2;
		aStringList.py = (Const.UI_RES_SCREEN_HEIGHT - aStringList.height) / 2;
		aStringList.setMode(1024, true);
		aStringList.setPerfectHeight4PopMenuOnly();
		aStringList.init();
		acitveStringList();
	}
	
	public boolean handle(Packet p) {
		// Incoming packets are handed to the model, whose result tells the caller whether the
		// packet was consumed.
		return this.aTaskDetailModel.handle(p);
	}
}
