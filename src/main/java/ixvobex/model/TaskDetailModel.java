/*
 * Decodes two task packets into public fields that observers read after notification. Header 2959
 * fills a full task detail: header fields, one target entry per sub-goal plus an optional hand-in
 * location, then rewards. Header 2812 reads the same header fields and rewards, then builds one
 * path-finding record from the first target location and the hand-in map and passes it to the
 * canvas and, if present, the script. getMainType turns a main type code into a short bracketed
 * tag for display.
 */
package ixvobex.model;

import com.jalrofen.sking.network.Packet;

import java.util.Vector;

import ixvobex.MyCanvas;
import ixvobex.game.GameItem;
import ixvobex.game.TaskDetailSubData;

public class TaskDetailModel extends AbstractModel{
	public int curTaskID;				//当前的任务id.
	public byte curTaskState;				//当前此任务的状态.
	public byte taskMainType;
	public String taskName;
	public byte taskLevel;
	public String taskDescription;
	public short gold;
	public int exp;
	public short prestige;
	public byte taskDone;
	public byte isDoneTask;
	public byte isSelAward;
	/**
	 * Both vectors only grow here: handle adds entries but never clears them, so a second packet
	 * appends to the entries of the first.
	 */
	public Vector aTaskDetailSubData = new Vector();
	public Vector ItemVector = new Vector();
	
	/**
	 * Award type tags read in the reward loops; each tag decides which payload follows it in the
	 * packet.
	 */
	public static final byte AWARD_GOLD = 1;
	public static final byte AWARD_EXP = 2;
	public static final byte AWARD_ITEM = 3;
	public static final byte AWARD_BUFF = 4;
	public static final byte AWARD_SKILL = 5;
	public static final byte AWARD_PRESTIGE = 6;
	public static final byte AWARD_SELECT_ITEM = 7;

	
	@Override
	public boolean handle(Packet packet){
		boolean processed = false;
		int header = packet.getHeader();
			switch(header){
			case 2959: {
				isDoneTask = packet.readByte();
				curTaskID = packet.readInt();
				taskMainType = packet.readByte();
				taskName = packet.readString();
				taskLevel = packet.readByte();
				curTaskState = packet.readByte();
				taskDescription = packet.readString();
				// j is the number of sub-goals; each starts with a type byte and a state byte, and
				// the type decides the rest of its layout.
				byte j = packet.readByte();
				for(int i=0; i<j; i++) {
					TaskDetailSubData aTaskSubData = new TaskDetailSubData();
					aTaskSubData.taskType = packet.readByte();
					aTaskSubData.taskState = packet.readByte();
					// Type 8 carries only a target count; types 1 and 2 add a name, done and total
					// counts as bytes, and a map with coordinates; types 32 and 4 carry the same
					// fields without counts; other types read nothing more.
					if(aTaskSubData.taskType == 8){
						aTaskSubData.totalNum = packet.readShort();
					}
					else if(aTaskSubData.taskType == 1 ||  
							aTaskSubData.taskType == 2 ){
						aTaskSubData.purposeName = packet.readString();
						aTaskSubData.doneNum = packet.readByte();
						aTaskSubData.totalNum = packet.readByte();
						aTaskSubData.mapID = packet.readInt();
						aTaskSubData.mapName = packet.readString();
						aTaskSubData.doneCoordinateX = packet.readShort();
						aTaskSubData.doneCoordinateY = packet.readShort();
					}					
					else if(aTaskSubData.taskType == 32){
						aTaskSubData.purposeName = packet.readString();
						aTaskSubData.mapID = packet.readInt();
						aTaskSubData.mapName = packet.readString();
						aTaskSubData.doneCoordinateX = packet.readShort();
						aTaskSubData.doneCoordinateY = packet.readShort();
					}
					else if(aTaskSubData.taskType == 4){
						aTaskSubData.purposeName = packet.readString();
						aTaskSubData.mapID = packet.readInt();
						aTaskSubData.mapName = packet.readString();
						aTaskSubData.doneCoordinateX = packet.readShort();
						aTaskSubData.doneCoordinateY = packet.readShort();
					}
					aTaskDetailSubData.addElement(aTaskSubData);	
				}
				//全局需求的任务完成即是以地点作为完成条件
				taskDone = packet.readByte();
				// A nonzero flag means a hand-in location follows; it is appended after the
				// sub-goals as one more entry with no type set.
				if(taskDone != 0){
					TaskDetailSubData aTaskDoneSubData = new TaskDetailSubData();
					aTaskDoneSubData.purposeName = packet.readString();
					aTaskDoneSubData.mapID = packet.readInt();
					aTaskDoneSubData.mapName = packet.readString();
					aTaskDoneSubData.doneCoordinateX = packet.readShort();
					aTaskDoneSubData.doneCoordinateY = packet.readShort();
					aTaskDetailSubData.addElement(aTaskDoneSubData);
				}
				byte taskAwardNum = packet.readByte();
				// Gold, experience and prestige overwrite their field on each tag, while items
				// append to ItemVector; a select-item tag also sets isSelAward to 1, which nothing
				// here resets.
				for(int i = 0; i < taskAwardNum; i++){
					byte awardType = packet.readByte();
					switch(awardType){
					case AWARD_GOLD :
						gold = packet.readShort();
						break;
					case AWARD_EXP :
						exp = packet.readInt();
						break;
					case AWARD_ITEM :
						GameItem aItem = new GameItem();
						aItem.readTaskItem(packet);
						ItemVector.addElement(aItem);
						break;
					case AWARD_PRESTIGE:
						prestige = packet.readShort();
						break;
					case AWARD_SELECT_ITEM:
						isSelAward = 1;
						GameItem aItem1 = new GameItem();
						aItem1.readTaskItem(packet);
						ItemVector.addElement(aItem1);
						break;
					}
				}
				notifyObservers();
				break;
			}
			case 2812: {
				curTaskID = packet.readInt();
				taskMainType = packet.readByte();
				// This short type is kept only in the path-finding record; taskMainType stays a
				// byte field.
				short taskType = packet.readShort();
				taskName = packet.readString();
				taskLevel = packet.readByte();
				curTaskState = packet.readByte();
				taskDescription = packet.readString();
				byte taskAwardNum = packet.readByte();
				for(int i = 0; i < taskAwardNum; i++){
					byte awardType = packet.readByte();
					switch(awardType){
					case AWARD_GOLD :
						gold = packet.readShort();
						break;
					case AWARD_EXP :
						exp = packet.readInt();
						break;
					case AWARD_ITEM :
						GameItem aItem = new GameItem();
						aItem.readTaskItem(packet);
						ItemVector.addElement(aItem);
						break;
					case AWARD_PRESTIGE:
						prestige = packet.readShort();
						break;
					case AWARD_SELECT_ITEM:
						isSelAward = 1;
						GameItem aItem1 = new GameItem();
						aItem1.readTaskItem(packet);
						ItemVector.addElement(aItem1);
						break;
					}
				}
				TaskDetailSubData taskSubData = new TaskDetailSubData();
				taskSubData.taskId = curTaskID;
				taskSubData.taskName = taskName;
				taskSubData.taskMainType = taskMainType;
				taskSubData.taskType = taskType;
				// With a count of zero, mapID and the target coordinates stay at their defaults.
				byte taskPopuseNum = packet.readByte();
				// 只读取第一个目标的位置
				if(taskPopuseNum > 0){
					taskSubData.mapID = packet.readInt();
					taskSubData.doneCoordinateX = packet.readShort();
					taskSubData.doneCoordinateY = packet.readShort();
				}
				taskSubData.mapID2 = packet.readInt();
				// A submit map of 0 means no hand-in point, so no coordinates are read and both
				// are set to 0.
				if(taskSubData.mapID2 != 0) {
					taskSubData.submitCoordinateX = packet.readShort();
					taskSubData.submitCoordinateY = packet.readShort();
				} else {
					taskSubData.submitCoordinateX = 0;
					taskSubData.submitCoordinateY = 0;
				}
				if(MyCanvas.gscript != null) {
					MyCanvas.gscript.recordTaskData(curTaskID,taskSubData);
				}
				MyCanvas.getInstance().addTaskFindPathData(taskSubData);
				notifyObservers();
				break;
			}
			default:
				return processed;
			}
			return true;
	}
	
	/**
	 * Maps codes 1 to 10 to a one-character tag in brackets; any other code gives an empty string.
	 */
	public static String getMainType(byte type)
	{
		String str="";
		switch(type)
		{
			case 1:
				str="[主]";
				break;
			case 2:
				str="[支]";
				break;	
			case 3:
				str="[阵]";
				break;
			case 4:
				str="[职]";
				break;
			case 5:
				str="[日]";
				break;
			case 6:
				str="[金]";
				break;
			case 7:
				str="[称]";
				break;
			case 8:
				str="[会]";
				break;
			case 9:
				str="[副]";
				break;
			case 10:
				str="[隐]";
				break;
			default:
				break;
		}
		return str;
	}

}
