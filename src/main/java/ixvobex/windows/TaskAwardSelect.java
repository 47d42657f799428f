/*
 * Lets the player pick one reward item for a finished task and sends that choice to the server.
 * setTaskID has to run after onInit, because it fills the grid fetched there. The stored item list
 * then backs both the grid cells and the index lookups in notifyEvent, so cell i always shows
 * element i of itemVector.
 */
package ixvobex.windows;

import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.util.Const;

import java.util.Vector;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.GameItem;

public class TaskAwardSelect extends ScreenBase {

	private Grid aGrid;
	private Vector itemVector;
	private int taskID, npcID;
	private int npcDialogSize;
	
	public TaskAwardSelect(){
		super();
	}
	public final int UID_CUSTOMSCREEN1 = 2300; 	public final int UID_IMAGEBOX2 = 2301; 
	public final int UID_IMAGEBOX3 = 2302; 	public final int UID_STATIC4 = 2303; 
	public final int UID_IMAGEBOX5 = 2304; 	public final int UID_IMAGEBOX7 = 2306; 
	public final int UID_IMAGEBOX8 = 2307; 	public final int UID_GRID9 = 2305; 

	public boolean onInit() {
		useDirtyRect = false;
		fullScreen = false;

		aGrid = (Grid)(getCtrl(UID_GRID9));
		aGrid.setGridIndex(3);
		aGrid.setDrawPopBox(true);

		// The control with id 99999 is hidden whenever no game script exists or the current one
		// has finished.
		if (MyCanvas.gscript == null || MyCanvas.gscript.isOver())
		{
			((Static)(getCtrl(99999))).hide();
		}
		return super.onInit();
	}

	public void notifyEvent(byte ev,ItemBase obj) {
		if (obj.getID() == 10424)
		{
			// The selected cell index is also the index into itemVector; an index at or past its
			// end means no item is chosen, and a prompt is shown instead.
			int index = aGrid.getcurGridIndex();
			if(index < itemVector.size()){
				GameItem aItem = (GameItem)itemVector.elementAt(index);
				//请求领取任务
				RequestMaker.sendFinishTask(taskID,(byte)1,aItem.itemLowID);
				if(MyCanvas.gscript != null){
					MyCanvas.gscript.onTaskEvent(taskID, 4);
				}
				//寻路消失
				MyCanvas.player.reSetPointPath();
				//取消模态
				CtrlManager.getInstance().openFile(-1);
				// A further NPC request and its loading screen follow only when the count is still
				// above zero after this decrement.
				npcDialogSize --;
				if(npcDialogSize > 0){
					RequestMaker.sendRequestNpc(npcID);
					short[] waitingFile = new short[]{
							2802
					};
					CtrlManager.startLoading("", waitingFile);
				}
			}else{
				CtrlManager.openWaittingPopUpBox("请选中奖劢的物品");
			}
		} else if (obj.getID() == UID_IMAGEBOX8) {
			// 选择不领取该物品
			CtrlManager.getInstance().showScreenBack();
		}else if(ev == 2){
			//查看物品
			int index = aGrid.getcurGridIndex();
			if(index < itemVector.size()){
				GameItem aItem = (GameItem)itemVector.elementAt(index);
				
				RequestMaker.sendLookUpAwardItem(aItem.itemLowID);
				CtrlManager.getInstance().startLoading("查看物品奖劢", new short[]{2961});
			}
		}
	}

	public void loadGridItem() {
		aGrid.clear();
		for(int i = 0; i < itemVector.size(); i++){
			GameItem aItem = (GameItem)itemVector.elementAt(i);
			// Only item types 1 and 9 get a tint from Const.colorValArray by quality; every other
			// type passes -1. The item itself is stored as the cell's data.
			if(aItem.getItemType() == 1 || aItem.getItemType() == 9)
			    aGrid.setData(i, aItem.itemImageIndex, MyCanvas.getItemSpriteName(aItem.itemType), aItem.itemNum, aItem.makeBubbleString(), Const.colorValArray[aItem.itemQuality], aItem);
			else
				aGrid.setData(i, aItem.itemImageIndex, MyCanvas.getItemSpriteName(aItem.itemType), aItem.itemNum, aItem.makeBubbleString(), -1, aItem);
		}
	}

	public void setTaskID(int taskID, int npcID, Vector itemVector, int npcDialogSize){
		this.npcDialogSize = 0;
		this.taskID = taskID;
		this.npcID = npcID;
		this.itemVector = itemVector;
		loadGridItem();
	}

}
