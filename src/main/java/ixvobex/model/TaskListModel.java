/*
 * Builds the task list from server packets and notifies observers, setting state to
 * STATE_LOAD_LIST for the three list packets (2955, 2968, 2964) or STATE_LOAD_PURPOSE when the
 * targets of one task arrive (2957). List packets append to taskVector, and 2955 and 2964 also
 * size aTaskDetailSubData to their task count. Header 2966 removes one task by ID.
 */
package ixvobex.model;

import com.jalrofen.sking.network.Packet;

import java.util.Vector;

import ixvobex.game.TaskDetailSubData;
import ixvobex.game.TaskListData;

public class TaskListModel extends AbstractModel{
	
	public static final int STATE_LOAD_LIST = 0;
	public static final int STATE_LOAD_PURPOSE = 1;
	
	/**
	 * Never cleared here, so successive list packets accumulate entries.
	 */
	public Vector taskVector = new Vector(15);
	public Vector[] aTaskDetailSubData;
	public int state;
	/**
	 * Slot of aTaskDetailSubData that a 2957 packet fills; handle never changes it, so it must be
	 * set within the array's bounds first.
	 */
	public int index;

	@Override
	public boolean handle(Packet packet){
		boolean processed = false;
		int header = packet.getHeader();
		
		switch(header){
		case 2955 :
			int taskNum = packet.readByte();
			// A count of zero leaves the previous array in place.
			if(taskNum > 0){
				aTaskDetailSubData = new Vector[taskNum];
			}
			for(int i = 0; i < taskNum; i++){
				TaskListData aTaskListData = new TaskListData();
				int taskID = packet.readInt();
				aTaskListData.taskID = taskID;
				aTaskListData.taskMainType = packet.readByte();
				String taskName = packet.readString();
				aTaskListData.taskName = taskName;
				aTaskListData.needRoleLevel = packet.readByte();
				aTaskListData.taskState = packet.readByte();
				
				taskVector.addElement(aTaskListData);
			}
			state = STATE_LOAD_LIST;
			notifyObservers();
			break;
		case 2968 : {
			int size = packet.readShort();
			for(int i = 0; i < size; i++) {
				TaskListData aTaskListData = new TaskListData();
				aTaskListData.taskMainType = packet.readByte();
				aTaskListData.taskName = packet.readString();
				aTaskListData.needRoleLevel = packet.readByte();
				aTaskListData.npcMapId = packet.readInt();
				aTaskListData.npcX = packet.readShort();
				aTaskListData.npcY = packet.readShort();
				// Entries from this packet carry an NPC location instead of an ID, and their state
				// is always 2.
				aTaskListData.taskState = 2;
				taskVector.addElement(aTaskListData);
			}
			state = STATE_LOAD_LIST;
			notifyObservers();
			break;
		}
		case 2957 :
			byte popuseNum = packet.readByte();
			// The slot's vector is created only for at least one target; otherwise the done entry
			// below creates it if needed, and with neither it stays as it was.
			if(popuseNum > 0){
				aTaskDetailSubData[index] = new Vector();
			}
			for(int i = 0; i < popuseNum; i++){
				TaskDetailSubData aTaskSubData = new TaskDetailSubData();
				aTaskSubData.purposeName = packet.readString();
				aTaskSubData.mapID = packet.readInt();
				aTaskSubData.mapName = packet.readString();
				aTaskSubData.doneCoordinateX = packet.readShort();
				aTaskSubData.doneCoordinateY = packet.readShort();
				aTaskDetailSubData[index].addElement(aTaskSubData);
			}
			byte isTaskDone = packet.readByte();
			if(isTaskDone != 0){
				if(aTaskDetailSubData[index] == null){
					aTaskDetailSubData[index] = new Vector();
				}
				TaskDetailSubData aTaskSubData = new TaskDetailSubData();
				aTaskSubData.purposeName = packet.readString();
				
				aTaskSubData.mapID = packet.readInt();
				aTaskSubData.mapName = packet.readString();
				aTaskSubData.doneCoordinateX = packet.readShort();
				aTaskSubData.doneCoordinateY = packet.readShort();
				aTaskDetailSubData[index].addElement(aTaskSubData);
			}
			state = STATE_LOAD_PURPOSE;
			notifyObservers();
			break;
		case 2964:
			int taskNum1 = packet.readByte();
			if(taskNum1 > 0){
				aTaskDetailSubData = new Vector[taskNum1];
			}
			for(int i = 0; i < taskNum1; i++){
				TaskListData aTaskListData = new TaskListData();
				int taskID = packet.readInt();
				aTaskListData.taskID = taskID;
				aTaskListData.taskMainType = packet.readByte();
				String taskName = packet.readString();
				aTaskListData.taskName = taskName;
				aTaskListData.needRoleLevel = packet.readByte();
				// Entries from 2964 have no state byte, so taskState keeps its default.
				taskVector.addElement(aTaskListData);
			} 
			state = STATE_LOAD_LIST;
			notifyObservers();
			break;
		case 2966: {
			int taskId = packet.readInt();
			deleteTask(taskId);		
			break;
		}
		default:
			return processed;
		}
		return true;
	}
	
	/**
	 * Removes only the first entry with this ID and notifies observers even when none matched.
	 */
	private void deleteTask(int taskId) {
		for(int i = 0; i < taskVector.size(); i++ ) {
			TaskListData td = (TaskListData) taskVector.elementAt(i);
			if(td.taskID == taskId) {
				taskVector.removeElementAt(i);
				break;
			}
		}
		notifyObservers();
	}
	
}
