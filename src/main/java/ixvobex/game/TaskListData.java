package ixvobex.game;

public class TaskListData {
	/** task id */
	public int taskID;
	/** task name */
	public String taskName;
	/** Task main type */
	public byte taskMainType;
	/** Task state */
	public byte taskState;
	
	/**
	 * Byte field, so a required level can only be -128 to 127.
	 */
	public byte needRoleLevel;
	
	public int npcMapId;
	public short npcX;
	public short npcY;
}
