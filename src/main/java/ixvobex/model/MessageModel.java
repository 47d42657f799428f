/*
 * Plain record for one queued notification. type selects which reply accept and refuse send, and
 * fxActiveTimer counts its age until MessageCenterModel drops it.
 */
package ixvobex.model;

public class MessageModel
{
	public static final int TYPE_NONE = 0;
	public static final int TYPE_GROUP = 1;
	public static final int TYPE_TRADE = 2;
	public static final int TYPE_SOCIAL = 3;
	public static final int TYPE_MAIL = 4;
	public static final int TYPE_GUILDJOIN = 5;
	
	public int id = -1;	//  角色或者邮件ID
	public int guildId = -1; // 帮会ID
	public int type = 0;	   // 哪种消息类型
	public String title = "";  //标题
	public String content = "";//内容
	public boolean isRead = false;  //是否已读取 
	public int fxActiveTimer; // 从0开始计时，超时后销毁

}
