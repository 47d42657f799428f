/*
 * Holds one skill's display information: its ID, prior-level ID, icon index, current level, name
 * and trigger type. Each constant group (cost kind, profession, target, skill type) uses
 * sequential codes 1 to 4. These are not distinct bits: SKILL_USED_SP, 3, equals MP 1 OR AP 2. So,
 * unlike SkillData's flags, they work as single values rather than combinable flags.
 */
package ixvobex.game;

public class SkillScreenData { //技能数据对象，用于装载Lua技能数据
	//=============================================
	public static final int SKILL_USED_MP = 0X01;			// MP点消耗(单位:点数)
	public static final int SKILL_USED_AP = 0X02;			// AP点消耗(单位:点数)
	public static final int SKILL_USED_SP = 0X03;			// SP点消耗(单位:点数)
	public static final int SKILL_USED_HP = 0X04;			// HP点消耗(单位:点数)
	//============================================
	public static final int SKILL_NEED_PROFESSION_SOLDIERS = 0X01;			// 士兵使用技能
	public static final int SKILL_NEED_PROFESSION_ELEMENTALIST = 0X02;				// 元法师
	public static final int SKILL_NEED_PROFESSION_ARCHER = 0X03;				// 弓箭手
	public static final int SKILL_NEED_PROFESSION_GENERAL = 0X04;				// 通用技能
	//=============================================
	public static final int SKILL_TARGET_OURS = 0X01;			// 选择 队友使用技能
	public static final int SKILL_TARGET_MYSELF = 0X02;				// 选择 本人使用技能
	public static final int SKILL_TARGET_EMENY = 0X03;			// 选择 敌人使用技能
	public static final int SKILL_TARGET_PLAYERS = 0X04;			// 选择 玩家使用技能
	//=============================================
	public static final int SKILL_TYPE_SINGLE = 0X01;			// 单体技能
	public static final int SKILL_TYPE_SCOPE = 0X02;				// 范围技能
	public static final int SKILL_TYPE_CONNECTION = 0X03;				// 连锁技能
	//=============================================
	
	public int skillID;//技能ID
	public int skillLastLevel;//上级ID
	public int skillImageIndex;//技能图标索引
	public int skillCurLevel;//技能等级
	public String skillName;//技能名称
	public int skillTriggerType;//触发类型  1，主动技能 2,被动技能
	
	
}
