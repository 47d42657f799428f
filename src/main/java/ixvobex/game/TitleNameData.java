package ixvobex.game;

/**
 * 角色称号数据
 * 
 */
public class TitleNameData {
	/** 称号id */
	public int titleID;
	/**
	 * Null until assigned, unlike the byte and int fields, which start at 0.
	 */
	public String titleName;
	/** 称号类型 */
	public byte titleType;
	/** 称号是否可用 */
	public byte available;
	/** 称号属性描述 */
	public String detailString;
	/** 是否已查看过 */
	public byte isRead;
}
