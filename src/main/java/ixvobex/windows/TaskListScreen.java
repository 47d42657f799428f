/*
 * Shows the player's task list in one of four modes (current, insert into chat, shared from
 * another player, acceptable). setState picks the mode, sends the matching list request and starts
 * a loading wait. When the model notifies, update(Object) rebuilds the rows or expands one task.
 * Key presses and taps open a small popup menu, and processSelList acts on the chosen entry. In
 * normal mode a tapped task either requests its goal details or toggles goal sub-rows inserted
 * under it. A confirmed give-up keeps the model's task vector, its per-task goal array and the
 * form rows aligned.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ItemBaseForm;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.NPC;
import ixvobex.game.TaskDetailSubData;
import ixvobex.game.TaskListData;
import ixvobex.model.FindPathModel;
import ixvobex.model.TaskDetailModel;
import ixvobex.model.TaskListModel;
import ixvobex.ui.InputForm;

public class TaskListScreen
	extends ScreenBase
{
	/**
	 * Holds the task rows. onInit places it with the size and position of list control 126, which
	 * is then hidden so the form draws in its place.
	 */
	private ItemBaseForm aItemBaseForm;

	/**
	 * Shows the "selected/total" counter that update writes each frame.
	 */
	private Digit aDigit;

	/**
	 * Popup action menu. While isDrawSelList is true, the form gets no input and the menu is drawn
	 * over it.
	 */
	private StringList selList;
	private boolean isDrawSelList;
	public static final int STATE_NORMAL = 0;
	public static final int STATE_INSERT = 1;
	public static final int STATE_SHARE_TASK = 2;
	public static final int STATE_ACCEPT_TASK = 3;
	/**
	 * Mode set by setState. It selects the title, the request sent, the menu entries and the row
	 * icon frame.
	 */
	private int state;
	/**
	 * Goal sub-rows currently inserted under one task row, or null when no row is expanded.
	 */
	private ItemBase[] subList;

	public final int UID_CUSTOMSCREEN117 = 2100;
	public final int UID_IMAGEBOX118 = 2101;
	public final int UID_IMAGEBOX122 = 2105;
	public final int UID_IMAGEBOX124 = 2109;
	public final int UID_IMAGEBOX125 = 2110;
	public final int UID_STRINGLIST126 = 2108;
	public final int UID_IMAGEBOX120 = 2107;
	public final int UID_IMAGEBOX119 = 2106;
	public final int UID_IMAGEBOX121 = 2104;
	public final int UID_STATIC123 = 2102;
	public final int UID_DIGIT23 = 2103;
	public final int UID_STRINGLIST23 = 2111;
	public final int UID_STRINGLIST24 = 2112;

	/**
	 * Row whose goals are expanded, or -1. loadSubMainList compares it with the current row to
	 * choose between expanding and collapsing.
	 */
	private int oldIndex = -1;
	/**
	 * Next ID for a main task row. createText uses it and then increments it.
	 */
	private int baseID = 2113;
	private int lastFocusID = 0;
	/**
	 * Next ID for a goal sub-row. loadSubMainList resets it to 2150 before each rebuild.
	 */
	private int selID = 2150;
	int helpTimer = 0;
	boolean showHelp = true;
	private TaskListModel aTaskListModel;
	public TaskListScreen()
	{

	}

	public boolean onInit()
	{
		selList = (StringList) this.getCtrl(UID_STRINGLIST23);
		aDigit = (Digit) this.getCtrl(UID_DIGIT23);

		// Post-increment means counts 0 and 1 enable help, so it shows only on the first two
		// openings.
		enableHelp = MyCanvas.getInstance().showTaskScreenHelpCount++ < 2;
		helpContent = AdvancedString
			.createAdvancedString(
					"上下键：切换任务NEWLINE"
				+ "中键：任务寻路NEWLINE"
				+ "左软键：查看放弃NEWLINE"
				+ "右软键：关闭界面",
				Const.UI_RES_SCREEN_WIDTH - 60);
		ItemBase refItem = getCtrl(UID_STRINGLIST126);
		aItemBaseForm = new ItemBaseForm(refItem.width, refItem.height, this,
				refItem.px, refItem.py);
		aTaskListModel = new TaskListModel();
		// Registers this screen so update(Object) runs when the model changes.
		aTaskListModel.addObserver(this, false);
		this.getCtrl(UID_STRINGLIST126).hide();
		this.getCtrl(UID_STRINGLIST24).hide();

		return super.onInit();
	}

	public void createText(String text)
	{
		// Adds one main row to the end of the form. The row is not added to the screen's control
		// list, so removeCtrls on it only matters for rows that were.
		Static aStatic = new Static(text, 358, 40, 1048576, -1,
				true);
		aStatic.setID(baseID);

		aStatic.txtBorderColor = 0xeadbc0;
		aStatic.focusColor = -1;
		aStatic.drawSelectBar = true;
		aItemBaseForm.addItemBase(aStatic, baseID - 1);
		baseID++;
	}

	public ItemBase insertText(String text)
	{
		// Builds a goal sub-row that is indented by locate(28) and coloured apart from task rows.
		// It is not added to the form; loadSubMainList collects and inserts these rows.
		Static aStatic = new Static(AdvancedString.locate(28) + text, 358, 40,
				0, -1, true);
		aStatic.txtColor = 0x414e85;
		aStatic.setID(selID++);
		aStatic.txtBorderColor = 0xc7bda9;
		aStatic.bkColor = 0xf4eddd;
		aStatic.focusColor = -1;
		aStatic.drawSelectBar = true;
		return aStatic;
	}

	public void activeSelList()
	{
		// Saves the focused row ID so that closing the menu with the back key restores focus
		// there.
		lastFocusID = aItemBaseForm.getCurFocusItemBsae().getID();
		activeCtrl(UID_STRINGLIST23, true);
		isDrawSelList = true;
	}

	public void disactiveSelList()
	{
		isDrawSelList = false;
		disactiveCtrl(UID_STRINGLIST23);
	}

	private void loadSelList()
	{
		// Fills the menu for the current mode. Width comes from the first entry only, height is
		// entries times line height, and the menu is centred. For example, a 100-pixel-wide menu
		// on a 240-pixel screen gets px 70.
		selList.clean();
		String[] menu = null;
		if (state == STATE_NORMAL)
		{
			menu = new String[] { "查看任务", "放弃任务" };
		}
		else if (state == STATE_INSERT)
		{
			menu = new String[] { "查看任务", "插入" };
		}
		else if(state == STATE_SHARE_TASK)
		{
			menu = new String[] { "查看任务", "接任务" };
		}
		else if(state == STATE_ACCEPT_TASK)
		{
			menu = new String[] { "寻路"};
		}
		selList.width = txtFont.stringWidth(menu[0]) + selList.getOffsetBorderH();
		selList.height = selList.LINEHEIGHT * menu.length
				+selList.getOffsetBorderH();
		selList.px = (Const.UI_RES_SCREEN_WIDTH - selList.width) / 2;
		selList.py = (Const.UI_RES_SCREEN_HEIGHT - selList.height) / 2;
		selList.init();
		selList.addStringArray(menu);
		activeSelList();
	}

	public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime)
	{
		int i = 0;
		boolean bClick = false;
		if (aItemBaseForm != null)
		{
			if (!isDrawSelList)
			{
				// The form handles input only while the menu is hidden. A true result means the
				// form consumed the input, so the base screen update is skipped.
				bClick = aItemBaseForm.update(key, clickKey, nKeyx, nKeyy);
			}
			// Adds 1 when rows exist so the first row shows as 1. The total drops by one while a
			// row is expanded. For example, three rows with the second selected gives "2/3".
			i = aItemBaseForm.getLineIndex()+ ((aItemBaseForm.getSize()>0)?1:0);
			i = Utils.sClampInt(0, i, i);
			
			aDigit.setText(i +"/"+(aItemBaseForm.getSize()+((aItemBaseForm.getInsertIndex()>0)?-1:0)));
		}

		if (bClick == false)
		{
			super.update(key, clickKey, nKeyx, nKeyy, fxTime);
		}
	}

	public void draw(Graphics g)
	{
		super.draw(g);
		aItemBaseForm.drawItemBases(g);
		if (isDrawSelList == true)
		{
			selList.draw(g);
		}
	}

	public void keyPressed(int clickKey)
	{
		// When the menu is hidden, it opens only if rows exist and goal data is loaded, or in
		// accept mode. When it is shown, the same key runs the highlighted entry through event 1.
		if (clickKey == 18)
		{
			if (!selList.isVisible())
			{
				if(aItemBaseForm.getSize() > 0
						&& (aTaskListModel.aTaskDetailSubData != null || state == STATE_ACCEPT_TASK))
				{
					loadSelList();
				}
			}
			else
			{
				notifyEvent((byte) 1, selList);
			}
		}
		else if (clickKey == 19)
		{
			// With the menu hidden this leaves the screen, returning to the chat input in insert
			// mode. With it shown, it closes the menu and restores the saved focus.
			if (!isDrawSelList)
			{
				if (state != STATE_INSERT)
				{
					CtrlManager.getInstance().openFile(-1);
				}
				else
				{
					returnInputForm();
				}
			}
			else
			{
				disactiveSelList();
				aItemBaseForm.setItemBsaeFocus(lastFocusID);
			}
		}
	}

	public void notifyEvent(byte eventType, ItemBase obj)
	{
		if (eventType == 7 && obj.getID() == 10435)
		{
			setTaskInsert(0);
			returnInputForm();
		}
		else if (eventType == 7 && obj.getID() == 10434)
		{
			selList.getSelString();
			TaskListData td = (TaskListData) aTaskListModel.taskVector
					.elementAt(aItemBaseForm.getLineIndex());
			// Opens the detail screen for the highlighted row. In share mode it passes the other
			// player's ID, otherwise 0.
			TaskDetailScreen tds = ((TaskDetailScreen) CtrlManager.getInstance()
					.openFile(CtrlManager.TASK_DETAIL_SCREEN));
			tds.setPreviousScreen(this);
			int taskID = td.taskID;
			tds.fromTaskListToDetail(state == STATE_SHARE_TASK?targetPlayerId:0,taskID);
		}
		else if (eventType == 7 && obj.getID() == 10139)
		{
			if (state != STATE_INSERT)
			{
				CtrlManager.getInstance().openFile(-1);
			}
			else
			{
				returnInputForm();
			}
		}
		else if (eventType == 1)
		{
			if (selList.isVisible())
			{
				processSelList();
			}
		}
		else if (eventType == 3)
		{
			// give-up confirmed
			int taskID = ((TaskListData) aTaskListModel.taskVector
					.elementAt(aItemBaseForm.getLineIndex())).taskID;
			// Sends the give-up, clears the player's path and drops the path target task before
			// local removal.
			RequestMaker.sendGiveUpTask(taskID);
			MyCanvas.player.reSetPointPath();
			FindPathModel.getInstance().targetTaskID = 0;
			// Removes the task and shifts the per-task goal array left so each index still matches
			// its row, then nulls the freed last slot. For example, with length 5 and row 1
			// removed, slots 2–4 move to 1–3 and slot 4 becomes null.
			aTaskListModel.taskVector.removeElementAt(aItemBaseForm
					.getLineIndex());
			System.arraycopy(aTaskListModel.aTaskDetailSubData, aItemBaseForm.getLineIndex() + 1,
					aTaskListModel.aTaskDetailSubData, aItemBaseForm.getLineIndex(),
					aTaskListModel.aTaskDetailSubData.length - aItemBaseForm.getLineIndex() - 1);
			aTaskListModel.aTaskDetailSubData[aTaskListModel.aTaskDetailSubData.length - 1] = null;

			// If the removed row is the expanded one, its goal sub-rows are removed too and the
			// expansion state is reset.
			if (aItemBaseForm.getLineIndex() == (aItemBaseForm
					.getInsertIndex() - 1))
			{
				removeCtrls(new ItemBase[] { aItemBaseForm.elementAt(aItemBaseForm.getLineIndex()) });
				aItemBaseForm.delItemBaes(aItemBaseForm.getLineIndex());
				aItemBaseForm.removeItemBase(subList);
				removeCtrls(subList);
				subList = null;
				oldIndex = -1;
				aItemBaseForm.setInsertIndex(0);
			}
			else
			{
				removeCtrls(new ItemBase[] { aItemBaseForm.elementAt(aItemBaseForm.getLineIndex()) });
				aItemBaseForm.delItemBaes(aItemBaseForm.getLineIndex());
			}
		}
		else if(eventType == 7 && state == STATE_ACCEPT_TASK)
		{
			if(aItemBaseForm.getSize() > 0)
			{
				TaskListData td = (TaskListData) aTaskListModel.taskVector
				.elementAt(aItemBaseForm.getLineIndex());
				// Accept mode: sets a path to the row's NPC and closes the screen.
				FindPathModel.getInstance().findPath(td.npcMapId,td.npcX,td.npcY,true);
				CtrlManager.getInstance().openFile(-1);
			}
		}
		else if(eventType == 7 && state == STATE_SHARE_TASK)
		{
			// A tap on a row opens its menu (查看任务, 接任务) as the confirm key does.
			keyPressed(18);
		}
		else if (eventType == 7 && state == STATE_NORMAL
				&& aItemBaseForm.getSize() > 0)
		{
			// Normal mode. If the row's goals are not loaded yet, it records the row in the model
			// and requests them. update(Object) expands the row once the model reports state 1.
			if (aTaskListModel.aTaskDetailSubData == null) { return; }
			if (aTaskListModel.aTaskDetailSubData[aItemBaseForm.getLineIndex()] == null)
			{
				int taskID = ((TaskListData) aTaskListModel.taskVector
						.elementAt(aItemBaseForm.getLineIndex())).taskID;
				aTaskListModel.index = aItemBaseForm.getLineIndex();
				RequestMaker.sendTaskPopuse(taskID);
				CtrlManager.getInstance().startLoading("",new short[]{2957});
			}
			else
			{
				if (aItemBaseForm.getLineIndex() == aItemBaseForm
						.getInsertIndex() - 1)
				{
					// Gives the offset into the expanded row's goals. For example, with insert
					// index 3 and selection index 4 the offset is 1, which is the second goal. A
					// valid offset paths to that goal; otherwise the tap toggles the expansion.
					int t = aItemBaseForm.getSelIndex()- aItemBaseForm.getInsertIndex();
					if(t >= 0 && t < aItemBaseForm.getInsertItemBaseLen())
					{
					Vector aVector = aTaskListModel.aTaskDetailSubData[aItemBaseForm
							.getLineIndex()];
					if (aVector.size() > 0)
					{
						TaskDetailSubData data = (TaskDetailSubData) aVector
								.elementAt(aItemBaseForm.getSelIndex()
										- aItemBaseForm.getInsertIndex());
						FindPathModel.getInstance().findPath(
								data.mapID, data.doneCoordinateX,
								data.doneCoordinateY,true);
						CtrlManager.getInstance().openFile(-1);
					} }
					else
					loadSubMainList();
				}
				else
				{
					loadSubMainList();
				}
			}
		}
	}

	public void removeCtrls(ItemBase[] subList)
	{
		// Removes each given row from the screen's controls. The caller also removes them from the
		// form.
		for (int i = 0; i < subList.length; i++)
		{
			removeCtrl(subList[i]);
		}
	}

	public void loadSubMainList()
	{
		// Acts as a toggle. A different row discards any old sub-rows and builds new ones from the
		// cached goals. The same row collapses and clears the expansion state.
		int curIndex = aItemBaseForm.getLineIndex();
		selID = 2150;
		if (oldIndex != curIndex)
		{
			int len = aTaskListModel.aTaskDetailSubData[aItemBaseForm
					.getLineIndex()].size();
			if (subList != null)
			{
				aItemBaseForm.removeItemBase(subList);
				removeCtrls(subList);
			}
			subList = new ItemBase[len];
			String[] listContent = new String[len];
			int strWidth = 0;
			for (int i = 0; i < len; i++)
			{
				TaskDetailSubData data = (TaskDetailSubData) aTaskListModel.aTaskDetailSubData[curIndex]
						.elementAt(i);
				if (data.purposeName != null
						|| data.purposeName.equals("") == false)
				{
					listContent[i] = AdvancedString.setClipImage(
							"uires/wenhao14", 4);
					String tempStr = data.purposeName + "[" + data.mapName
							+ data.doneCoordinateX + ":" + data.doneCoordinateY
							+ "]";
					// Keeps at most 17 characters. A 20-character label becomes its first 17
					// characters plus "...".
					if (tempStr.length() > 17)
					{
						tempStr = tempStr.substring(0, 17) + "...";
					}
					listContent[i] += tempStr;
					listContent[i] += AdvancedString
							.locate(Const.UI_RES_SCREEN_WIDTH - 43);
					listContent[i] += AdvancedString.setClipImage(
							"uires/_renwuxunlu41", 1); // 寻路
					if (strWidth < txtFont.stringWidth(listContent[i]))
					{
						strWidth = txtFont.stringWidth(listContent[i]);
					}
					subList[i] = insertText(listContent[i]);
				}
			}
			// Records the expanded row so a second tap on it collapses it, then inserts the
			// sub-rows after it.
			oldIndex = curIndex;
			aItemBaseForm.insertItemBase(subList, curIndex);
		}
		else
		{
			oldIndex = -1;
			aItemBaseForm.setInsertIndex(0);
			if (subList != null)
			{
				aItemBaseForm.removeItemBase(subList);
				removeCtrls(subList);
			}
			subList = null;
		}
	}

	public void processSelList()
	{
		disactiveSelList();
		String str = selList.getSelString();
		TaskListData td = (TaskListData) aTaskListModel.taskVector
				.elementAt(aItemBaseForm.getLineIndex());

		// Branches on the menu text, so these strings must match those set in loadSelList.
		if (str.equals("查看任务"))
		{
			TaskDetailScreen tds = ((TaskDetailScreen) CtrlManager.getInstance()
					.openFile(CtrlManager.TASK_DETAIL_SCREEN));
			tds.setPreviousScreen(this);
			int taskID = td.taskID;
			tds.fromTaskListToDetail(state == STATE_SHARE_TASK?targetPlayerId:0,taskID);
		}
		else if (str.equals("放弃任务"))
		{
			String name = td.taskName;
			// This only asks for confirmation. The removal happens in notifyEvent's eventType 3
			// branch.
			CtrlManager.getInstance().openConfirmPopUpBox(this, "放弃任务",
					"你确定放弃" + name + "?");
		}
		else if (str.equals("插入"))
		{
			setTaskInsert(0);
			returnInputForm();
		}
		else if(str.equals("接任务"))
		{
			// Accepts the shared task by sending this player's ID, the sharer's ID and the task
			// ID, then waits for the reply.
			RequestMaker.sendAcceptTaskShare(MyCanvas.player.id , targetPlayerId ,
					td.taskID);
			CtrlManager.startLoading(null, (short) 2966);
		}
		else if(str.equals("寻路"))
		{
			if(aItemBaseForm.getSize() > 0)
			{
				TaskListData td1 = (TaskListData) aTaskListModel.taskVector
				.elementAt(aItemBaseForm.getLineIndex());
				FindPathModel.getInstance().findPath(td1.npcMapId,td1.npcX,td1.npcY,true);
				CtrlManager.getInstance().openFile(-1);
			}
		}
	}

	public void setTaskInsert(int index)
	{
		// Builds a tagged task string carrying level, main type, name and ID, plus a plain display
		// label. Both go to the parent chat screen.
		TaskListData data = (TaskListData) aTaskListModel.taskVector
				.elementAt(aItemBaseForm.getLineIndex());
		String str = "[TASK_START[" + (int) data.needRoleLevel + "]"
				+ TaskDetailModel.getMainType(data.taskMainType) + data.taskName
				+ "," + data.taskID + "/TASK_END]";
		parentScreen.setTaskString(str,
				"[" + (int) data.needRoleLevel + "]"
						+ TaskDetailModel.getMainType(data.taskMainType)
						+ data.taskName);
	}

	public void returnInputForm()
	{
		CtrlManager.getInstance().showScreenBack();
	}

	private void loadMainList()
	{
		// Clears all rows, then adds one row per task, or a single placeholder row when the list
		// is empty.
		aItemBaseForm.removeAll();
		if (aTaskListModel.taskVector.size() < 1)
		{
			createText("当前没有任务");
		}
		else
		{

			String[] str = new String[aTaskListModel.taskVector.size()];
			for (int i = 0; i < str.length; i++)
			{
				TaskListData aTaskListData = (TaskListData) aTaskListModel.taskVector
						.elementAt(i);
				str[i] = NPC.getNpcTaskType(aTaskListData.taskState);
				str[i] += AdvancedString.color(0xc44133)
						+ TaskDetailModel.getMainType(aTaskListData.taskMainType)
						+ "[" + aTaskListData.needRoleLevel + "]"
						+ AdvancedString.color(0x282829) + aTaskListData.taskName
						+ AdvancedString.locate(Const.UI_RES_SCREEN_WIDTH - 43)
						+ AdvancedString.setClipImage("uires/_renwuxunlu41",
								state == STATE_ACCEPT_TASK?1:0); // 寻路
				createText(str[i]);
			}
		}
	}

	public void update(Object observeable)
	{
		if (observeable == aTaskListModel)
		{
			// Model state 0 rebuilds the list and state 1 expands the recorded row. The state is
			// reset to 0 afterwards so each notification is handled once.
			if (aTaskListModel.state == 0)
			{
				loadMainList();
				aTaskListModel.state = 0;
			}
			else if (aTaskListModel.state == 1)
			{
				loadSubMainList();
				aTaskListModel.state = 0;
			}
		}
	}

	public boolean handle(Packet p)
	{
		return aTaskListModel.handle(p);
	}

	InputForm inputForm = null;

	ChatInputScreen parentScreen = null;
	public void setState(int s,int targetPlayerId)
	{
		// Stores the mode and target player, then sets the title, sends the mode's list request
		// and starts loading. Rows appear only after the model notifies.
		state = s;
		this.targetPlayerId = targetPlayerId;
		if (state == STATE_INSERT)
		{
			this.title = "插入任务";
			RequestMaker.sendAddTaskList();
			CtrlManager.startLoading(null, (short) 2955);
		}else if(state == STATE_SHARE_TASK)
		{
			this.title = "共享任务";
			RequestMaker.sendRequestTaskShare(MyCanvas.player.id, targetPlayerId);
			CtrlManager.startLoading(null, (short) 2964);
		}else if(state == STATE_ACCEPT_TASK)
		{
			this.title = "可接任务";
			RequestMaker.sendRequestTaskAcceptList(MyCanvas.player.id);
			CtrlManager.startLoading(null, (short) 2968);
		}
		else
		{
			this.title = "当前任务";
			RequestMaker.sendAddTaskList();
			CtrlManager.startLoading(null, (short) 2955);
		}
	}
	
	/**
	 * The other player's ID in share mode, which is -1 until setState sets it.
	 */
	private int targetPlayerId = -1; //共享任务 对方ID
	public int getState()
	{
		return state;
	}

	public void setInputFormContext(InputForm inputForm)
	{
		this.inputForm = inputForm;
	}

	/**
	 * Sets the chat screen that setTaskInsert sends the chosen task string to.
	 */
	void setInputFormContext(ChatInputScreen parent)
	{
		parentScreen = parent;
	}
}
