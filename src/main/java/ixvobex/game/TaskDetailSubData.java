package ixvobex.game;

/**
 * The current have taskdata
 * 
 */
public class TaskDetailSubData {
	/**
	 * task main type
	 */
	public short taskMainType =-1;
	/**
	 * task type
	 * 1:item 2:monster 4:npc 8:gold 16:time 32:talk 64:invasion
	 *  128:use item 256:goto position
	 */
	public short taskType = -1;
	/**
	 * task state
	 */
	public byte taskState = (byte)-1;

	public String taskName;
	public String purposeName = "";
	public int mapID;
	public short doneCoordinateX;
	public short doneCoordinateY;
	public short submitCoordinateX;
	public short submitCoordinateY;
	public int mapID2;
	public int taskId;
	/** task number */
	public byte doneNum;
	public short totalNum;
	public String mapName;

	
	public String mapName2;
	
	/**
	 * @return Whether the task need trigger path finding
	 */
	public boolean triggerPathFinding() {
		// True only when neither the TASK_NPC (4) nor the TASK_TALK (32) bit is set and
		// taskMainType is not 9. For example, taskType 6 (monster plus npc) gives false.
		if((taskType & 0x4)==0) {
			if((taskType & 0x20)==0) {
				if(taskMainType!=9) {
					return true;
				}
			}
	    }
		return false;
	}
	
	/**
	 * Each constant is a single bit, so taskType can combine several with OR and is tested with
	 * AND.
	 */
	public static final short TASK_ITEM = 1;
	public static final short TASK_MONSTER = 2;
	public static final short TASK_NPC = 4;
	public static final short TASK_GOLD = 8;
	public static final short TASK_TIME = 16;
	public static final short TASK_TALK = 32;
	public static final short TASK_INVASTE = 64;
	public static final short TASK_USE_ITEM = 128;
	public static final short TASK_POSITION = 256;
	
}
