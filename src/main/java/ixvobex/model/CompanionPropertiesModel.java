/*
 * Holds a companion creature's stats and turns its coded quality and personality, plus the two
 * grade bytes, into display labels. handle consumes no packets and always returns false, so the
 * fields are filled by code elsewhere. getTitle joins the quality label and the two grade labels.
 */
package ixvobex.model;

import com.jalrofen.sking.network.Packet;

public class CompanionPropertiesModel extends AbstractModel {
	/**
	 * 灵兽ID
	 */
	public byte CompanionID;
	public byte modelId;
	public int growUpDegree;
	/**
	 * 仙气
	 */
	public int energyDegree;
	public int maxEnergyDegree;
	public int huoliDegree;
	public int maxHuoliDegree;
	/**
	 * 饱饮度
	 */
	public byte feedDegree;
	/**
	 * 品质
	 */
	public byte qulity;
	/**
	 * 资质
	 */
	public byte revolution;
	/**
	 * 资质百分比
	 */
	public short revolutionPercentage;
	public byte linxing;
	public short linxingPercentage;
	/**
	 * 属性点未分配
	 */
	public short pointUnAdded;
	public int physicalAtt;
	public int magicAtt;
	public int physicalDefence;
	public int magicDefence;
	public int HP ;
	public int hitRate;
	public int dodgeRate;
	public int critRate;
	public int antiCritRate;
	public byte personality;
	public short level;
	public int curExp;
	public int maxExp;
	public String name;
	public String catigories;
	public String title;
	public byte palette;

	public CompanionPropertiesModel() {

	}

	public boolean handle(Packet p) {
		return false;
	}

	/**
	 * Maps 1 to 6 to a quality label; any other value gives an empty string.
	 */
	public String getQulity() {
		String tempString = "";
		switch (qulity) {
			case 1: {
				tempString = "普通";
				break;
			}
			case 2: {
				tempString = "优秀";
				break;
			}
			case 3: {
				tempString = "杰出";
				break;
			}
			case 4: {
				tempString = "卓越";
				break;
			}
			case 5: {
				tempString = "完美";
				break;
			}
			case 6: {
				tempString = "究极";
				break;
			}

		}
		return tempString;
	}
	public String getPersonality() {
		String tempString = "";
		switch (personality) {
			case 1: {
				tempString = "凶猛";
				break;
			}
			case 2: {
				tempString = "睿智";
				break;
			}
			case 3: {
				tempString = "机敏";
				break;
			}
			case 4: {
				tempString = "憨厚";
				break;
			}
			case 5: {
				tempString = "乖巧";
				break;
			}
		}
		return tempString;
	}
	/**
	 * Groups grades in threes: 0 to 2 add nothing, while 3 to 5, 6 to 8 and 9 each add one
	 * character. Out-of-range values give an empty string.
	 */
	public String getLinXing() {
		String tempString = "";
		switch (linxing) {
			case 0:
			case 1:
			case 2: {
				tempString = "";
				break;
			}
			case 3:
			case 4:
			case 5: {
				tempString = "大";
				break;
			}
			case 6:
			case 7:
			case 8: {
				tempString = "魂";
				break;
			}
			case 9: {
				tempString = "炽";
				break;
			}
		}
		return tempString;
	}
	/**
	 * Uses the same three-wide bands as getLinXing, but here the 0 to 2 band still has a label.
	 */
	public String getRevolution() {
		String tempString = "";
		switch (revolution) {
			case 0:
			case 1:
			case 2: {
				tempString = "英灵";
				break;
			}
			case 3:
			case 4:
			case 5: {
				tempString = "魔将";
				break;
			}
			case 6:
			case 7:
			case 8: {
				tempString = "圣使";
				break;
			}
			case 9: {
				tempString = "神王";
				break;
			}
		}
		return tempString;
	
	}
	public String getTitle(){
		// Both grades at 0 means no title. Otherwise, e.g. qulity 2, linxing 4 and revolution 7
		// yield the quality label, then 大, then 圣使. With linxing 1 and revolution 0 the title is
		// the quality label plus 英灵.
		if(linxing==0&&revolution==0){
			return "";
		}
		return getQulity()+getLinXing()+getRevolution();
	}
}
