/*
 * Keeps the skill screen data filled from server packets: header 2213 loads the whole skill list,
 * 2215 applies one skill's level-up, 2218 supplies a skill description and 2219 a message popup.
 * The level-up reply stores the changed skill's position in curIndex, and the description reply
 * writes into that same slot, so a 2218 lands on whichever skill curIndex last pointed to. state
 * tells observers whether the list was just loaded or a skill levelled up.
 */
package ixvobex.model;

import com.jalrofen.sking.graphics.GameTransImageInstance;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;

import ixvobex.CtrlManager;
import ixvobex.RequestMaker;
import ixvobex.game.SkillScreenData;

/**技能系统数据模型
 *
 */
public class SkillModel extends AbstractModel {
	
	public static final int STATE_INITIALIZAITION= 0;  //初始化状态.
	public static final int STATE_LEVELUP	= 1;    //升级状态.
	public int state;									//当前的状态.
	
	public SkillScreenData[] aSkillData;					//当前的技能数据.
	public int skillRemainingPoint;							//剩余的技能点数.
	public int skillTotalNum;								//技能总个数.
	public AdvancedString[] skillDescription=new AdvancedString[9];	//描述技能的数据.
	public int curIndex;									//当前所在的标签序列号(用来设置技能描述的).
	public GameTransImageInstance[] gameTransImgForSkill;

	@Override
	public boolean handle(Packet packet) {
		short header = packet.getHeader();	
		switch(header){
		case 2213:
			skillRemainingPoint = packet.readByte();
			byte size = packet.readByte();
			
			aSkillData = new SkillScreenData[size];
			gameTransImgForSkill = new GameTransImageInstance[10];
			for(int i=0; i<size; i++){
				int skillID = packet.readInt();
				byte curSkillLevel = packet.readByte();
				byte maxSkillLevel = packet.readByte();
				byte trigger = packet.readByte();
				String szName = packet.readString();
				short skillImgIndex = packet.readShort();
				aSkillData[i] = new SkillScreenData();
				aSkillData[i].skillID = skillID;
				aSkillData[i].skillCurLevel = curSkillLevel;
				aSkillData[i].skillLastLevel = maxSkillLevel;
				aSkillData[i].skillTriggerType=trigger;
				aSkillData[i].skillName = szName;
				aSkillData[i].skillImageIndex = skillImgIndex;
				// Skills at level 0 get a placeholder description and a 60x60 image marked in use;
				// learned skills have both slots cleared until a detail reply fills the
				// description.
				if(curSkillLevel>=1){
					skillDescription[i]=null;
					gameTransImgForSkill[i]=null;
				}
				else{						///设置描述信息的属性内容.
					skillDescription[i]= AdvancedString.createAdvancedString("此技能未觉醒", 100);
					gameTransImgForSkill[i]=new GameTransImageInstance(60, 60, 5,0,0xffffffff);
					gameTransImgForSkill[i].setUsed(true);
				}
			}
			
			state = STATE_INITIALIZAITION;
			notifyObservers();
			// Only when the first skill is learned is its detail requested, and loading waits for
			// either the detail (2218) or a message (2219).
			if(aSkillData.length > 0 && aSkillData[0].skillCurLevel>=1)
			{
				int skillID=aSkillData[0].skillID;
				RequestMaker.sendSkillDetail(skillID);	
				CtrlManager.startLoading(null,new short[]{2218,2219});
			}
			break;
		case 2215:
			int skill_id = packet.readInt();
			byte skillLevel=packet.readByte();
			skillRemainingPoint=packet.readByte();
			curIndex=setSkillLevel(skill_id,skillLevel);
			state = STATE_LEVELUP;
			notifyObservers();
			break;
		case 2218:
			packet.readInt();
			String detail= packet.readString();
			skillDescription[curIndex]=AdvancedString.createAdvancedString(detail, 220);
			notifyObservers();
			break;
		case 2219:
			String str= packet.readString();
		    CtrlManager.openWaittingPopUpBox(str);
			break;
		default:
			return false;
		}
		return true;
		}
	/**
	 * Linear search by ID; returns the matching position, or 0 when no skill matches, in which
	 * case nothing is updated but the caller still points curIndex at slot 0.
	 */
	public int setSkillLevel(int skillID,int level)
	{
		int size = aSkillData.length;
		int i;
		for(i=0;i<size;i++)
		{
			if(aSkillData[i].skillID == skillID)
			{
				aSkillData[i].skillCurLevel=level;
				return i;
			}
		}
		return 0;
	}
}
