/*
 * Builds one SkillData record per row of the static skill table and hands them out by index.
 * loadSkillLua walks the skill rows in order. Columns 0, 1, 2 and 5 of a row are 1-based indexes
 * into skill_action, skill_effects, skill_buf and skill_move, where 0 means none. Column 3 is
 * skipped, and columns 4, 6 and 7 give the serial, auto-fight and server-spell settings. Records
 * go into the shared static skillDb Vector, so slot equals row index. loadSkillLua must run before
 * addNormalAttackData or getSkillData.
 */
package ixvobex.game;

import java.util.Vector;

public class SkillData { //技能数据对象，用于装载Lua技能数据
	/**
	 * The type, range and aim constants are distinct powers of two, so they can be combined as bit
	 * flags.
	 */
	public static final int TYPE_DMG=0x01;
	public static final int TYPE_ASSIST=0x02;
	public static final int TYPE_BUFFSKILL=0x04;
	public static final int TYPE_FIREDMG=0x08;
	public static final int TYPE_ICEDMG=0x10;
	public static final byte SKILL_RANGE_TYPE_SINGLE=0x01;//单体
	public static final byte SKILL_RANGE_TYPE_SCOPE=0x02;//范围
	public static final byte SKILL_RANGE_TYPE_CONNECTION=0x04;//连锁
	//=============================================
	public static final byte SKILL_AIM_TYPE_EMENY=0x01;//敌人
	public static final byte SKILL_AIM_TYPE_ME=0x02;//自已
	public static final byte SKILL_AIM_TYPE_MYTEAM=0x04;//友卑（我方）
	public static final byte SKILL_AIM_TYPE_CORPSE=0x08;//尸体
	public static final byte SKILL_AIM_TYPE_CUSTOMIZE=0x10;//自订目擞
	//=============================================
	public int skillBufferID;//技能效果ID
	public int skillHitEffectID;
	public String skillHitEffectName="";	//被击特效,	击中特效
	public boolean skillHitOnSelf;			//击中目标,受击者与释放者关系,	攻击目标
	public int skillHurtEffectID;
	public String skillHurtEffectName="";	//命中特效,	伤害特效
	public int skillEffectType;				//效果类型
	public boolean skillScreenEffect;		//屏幕效果
	//
	public String skillBufferName="";
	public int skilBufferType;
	
	public int skillID;//技能ID
	//技能表。
	public static byte[][] skill={
		{16,27,0,0,0,0,1,0},
		{1,1,1,0,1,0,1,0},
		{2,2,2,0,1,0,1,0},
		{3,3,0,0,0,0,0,0},
		{3,4,3,0,1,0,1,0},
		{3,5,4,0,1,0,0,0},
		{3,6,0,0,0,0,0,0},
		
		{0,7,5,0,1,0,0,1},
		{4,8,0,0,0,0,1,0},
		{3,9,6,0,1,0,0,0},
		{5,10,7,0,1,1,1,0},
		{6,11,9,0,1,0,1,0},	
		{7,12,0,0,0,0,0,0},
		
		{8,13,10,0,1,0,1,0},
		{7,14,11,0,1,0,0,0},
		{0,15,12,0,1,0,0,0},
		{9,16,7,0,1,0,1,0},
		{10,17,13,0,1,0,0,0},
		{11,18,14,0,1,0,1,0},
		{12,19,15,0,1,0,1,0},
		{13,20,0,0,0,0,0,0},
		
		{14,21,16,0,1,0,1,0},
		{13,22,17,0,1,0,0,0},
		{12,23,18,0,1,0,1,0},
		{0,24,19,0,1,0,0,1},
		{15,25,0,0,0,0,1,0},
		{13,26,20,0,1,0,0,0},
		{0,0,22,0,1,0,1,0},
		
		{0,28,0,0,0,0,1,0},
		{0,29,11,0,1,0,0,0},
		{0,30,0,0,0,0,0,0},
		{0,31,0,0,0,0,0,0}
		};
	//攻击动作附件表。
	public static byte[][] skill_action={
		{0,11},//1攻击动作
		{0,13},//技能1 //2
		{0,17},//技能2 //3
		{0,16},//技能3 //4
		{0,8},//技能4 //5
		{11,9},//技能5 //6
		{0,11},//技能6 //7
		{0,10},//技能7 //8
		{12,12},//技能8 //9
		{0,13},//技能9 //10
		{0,15},//技能10//11
		{13,15},//技能11//12
		{0,17},//技能12//13
		{0,16},//技能13//14
		{14,16},//技能14//15
		{18,0},//技能15//16
		{15,0},//法师连续跑技能//17
		{18,0}//战士连续跑技能//18
	};
	//攻击动作特效附件表：1.击中特效名称 2.击中特效ID 3.是否作用于自身 4.受击特效名称
	//5.受击特效ID 6.效果类型 7.屏幕效果
	public static String[][] skill_effects={
		{"",				"0",	"0",	"effect_1",			"3",	"0",	"0"},		//普通攻击（技能点释放）0
		{"effect_8",		"0",	"0",	"",			"0",	"0",	"0"},		//1
		{"effect_24",		"0",	"1",	"",			"0",	"0",	"0"},		//2
		{"effect_39",		"0",	"0",	"",			"0",	"3",	"1"},		//3
		{"effect_55",		"0",	"1",	"effect_52",		"0",	"0",	"0"},		//4
		{"effect_42",		"0",	"1",	"",			"0",	"0",	"0"},		//5
		{"effect_41",		"0",	"1",	"",			"0",	"0",	"0"},		//6
		{"effect_26",		"0",	"0",	"effect_7",			"0",	"3",	"1"},		//7
		{"effect_43",		"0",	"1",	"",			"0",	"0",	"1"},		//8
		{"effect_57",		"0",	"0",	"effect_7",		"0",	"2",	"0"},		//9
		{"",		"0",	"0",	"effect_33",		"1",	"0",	"0"},		//盾兵普攻10
		{"effect_35",		"0",	"1",	"",			"0",	"0",	"0"},		//11 冲锋技能
		{"effect_68",		"1",	"0",	"",			"0",	"2",	"1"},		//12狂暴，血怒 震怒
		{"effect_38",		"0",	"1",	"",			"0",	"0",	"0"},		//13 强击，刺杀
		{"",		"0",	"1",	"effect_13",		"4",	"0",	"0"},		//14盾兵地毯式打击
		{"effect_37",		"0",	"0",	"effect_34",		"0",	"9",	"1"},		//15盾兵群体攻击（技能点）
		{"",				"0",	"1",	"",			"0",	"0",	"0"},		//16 魔兵攻击地毯攻击
		{"effect_49",		"0",	"0",	"",			"0",	"0",	"0"},		//火球轰炸（在对方身上）17
		{"",				"0",	"0",	"effect_9",			"0",	"0",	"1"},		//17
		{"effect_48",		"0",	"1",	"",			"0",	"0",	"0"},		//火球流星17
		{"",				"0",	"0",	"effect_58",		"1",	"0",	"1"},		//18打开flame_circle
		{"effect_48",		"0",	"1",	"",			"0",	"0",	"0"},		//打flame_circle
		{"",	"0",	"0",	"effect_4",		"0",	"0",	"1"},		//甩闪电（在对方身上）19
		{"effect_67",		"0",	"1",	"",			"0",	"0",	"0"},		//闪电落地19
		{"effect_61",		"0",	"0",	"effect_54",		"2",	"3",	"0"},		//symol of flame20
		{"effect_53",		"0",	"1",	"",			"0",	"0",	"0"},		//炎爆术20
		{"",				"0",	"0",	"effect_1",			"1",	"0",	"0"},		//理疗术 21
		{"effect_30",				"0",	"0",	"effect_1",			"1",	"0",	"0"},		//疗伤术 22
		{"effect_54",				"0",	"1",	"",			"1",	"0",	"0"},		//疗伤术 恢复MP22
		{"effect_20",				"0",	"1",	"",			"1",	"0",	"0"},		//疗伤术 恢复HP22
		{"effect_27",				"0",	"1",	"",			"1",	"0",	"0"}		//疗伤术 恢复AP22

		};
	
	//技能Buf：1.BUFFER 特效 2.BUFFER ID 3.BUFFER 类型 4.效果
	public static String[][] skill_buf={
		{"effect_13",		"0",	"0",	""},			//晶甲盾
		{"effect_47",		"0",	"0",	""},
		{"effect_14",		"0",	"0",	"DIZ"},
		{"effect_52",		"0",	"0",	""},			//杀戮
		{"effect_63",		"0",	"0",	""},			//回旋
		{"effect_44",		"0",	"0",	""},			//连斩
		{"effect_63",		"1",	"0",	""},			//全体攻击:THE HURT IS IN LAUNCH_HIT
		{"effect_2",		"0",	"0",	""},			//灵力护盾
		{"effect_32",		"0",	"0",	""},			//晶甲护盾
		{"effect_13",		"9",	"0",	""},			//不屈
		{"effect_23",		"0",	"0",	""},			//噬序术
		{"effect_63",		"1",	"0",	""},			//全体攻击壶砍
		{"effect_24",		"0",	"0",	""},			//林驱术
		{"effect_63",		"0",	"0",	""},//连环攻击砍中怪物后召唤
		{"effect_50",		"0",	"0",	""},//灭序术
		{"effect_13",		"6",	"0",	""},//舍命护盾1
		{"effect_51",		"0",	"0",	""},//骷髅僵尸23
		{"effect_28",		"0",	"0",	""},//紧急灵阵第6秒
		{"effect_46",		"0",	"0",	""},//大火焚风范围AOE教化军24
		{"effect_53",		"1",	"0",	""},//大火焚风范围AOE教化军24
		{"effect_3",		"0",	"0",	""},//26狂热
		{"effect_21",		"0",	"0",	""},//大火焚风的残留
	};
	
	//=============================================
	public static byte[][] skill_move={
			{0,1,5},
			{0,0,5},
			{1,1,5},
	};
	
	/**
	 * Grows only through loadSkillLua, one record per skill row; addNormalAttackData replaces slot
	 * 0 without growing it.
	 */
	private static Vector skillDb = new Vector(32);
	public SkillData(){};
	public static SkillData getSkillData(int displayID){
		// Display ID 0x1389 is redirected to slot 0, the normal attack record; other IDs index
		// skillDb directly, and an ID at or past its size makes elementAt throw
		// ArrayIndexOutOfBoundsException.
		if(displayID==0x1389) displayID = 0;//普攻 特殊处理
		return (SkillData) skillDb.elementAt(displayID);
	}
	/**
	 * 添加普通攻击技能数据
	 * @param player
	 */
	public static void  addNormalAttackData(MyRole player){
		SkillData data = new SkillData();
		// Profession plus 15, minus 1 below, selects skill_action row profession+14; for
		// profession 1 that is row 15, whose first entry 18 becomes the chant action.
		int career=player.profession+15;
		data.skillChantActionID=skill_action[career-1][0];//职业对应的普通攻击动作
		
		// Shifting right by 8 divides the scope by 256 and drops the remainder, e.g. 20480 gives
		// 80, before narrowing to short.
		data.skillHitDistance= (short) (player.fxNormalAttackScope>>8);

		data.skillRangeType=SkillData.SKILL_RANGE_TYPE_SINGLE;
		data.skillAimType=SkillData.SKILL_AIM_TYPE_EMENY;
		
		data.skill_type=SkillData.TYPE_DMG;
		data.canGiveUpChant=true;
		data.skillChantTime=0;
		//
		data.startAutoFight=true;
		//
		data.skillBufferName="effect/";
		// A bare "effect/" with no name is what SkillEfx.setEffectAni skips, so these names spawn
		// no sprite there.
		data.skillHitEffectName="effect/";
		data.skillHurtEffectName="effect/";
		// setElementAt only replaces an existing slot and throws ArrayIndexOutOfBoundsException on
		// an empty Vector, so loadSkillLua must have run first.
		skillDb.setElementAt(data, 0);
		//=====================
	}
	public boolean skillNeedSpellByServer;	// 是否服务端发起
	public short skillChantTime;				// 施法时间
	public byte skill_type;					//技能类别
	public int skillChantActionID;			// 施法动作
	public boolean canGiveUpChant=false;
	public int skillHitActioinID;			// 攻击动作
	public short skillHitDistance;			// 攻击距离
	//
	public byte skillRangeType;				// 攻击范围
	public byte skillAimType;				// 攻击目标
	public short usedMP;					// 耗蓝值
	public boolean startAutoFight;			// 自动攻击连击
	public int skillIsSerial;				// 是否连续攻击
	/**
	 * These three come from the skill_move row picked by column 5: element 0 to skillNeedHitActor,
	 * 1 to skillNeedMoveTarget, 2 to skillSpeed; with column 5 at 0 they stay 0.
	 */
	public int skillNeedMoveTarget;			// 是否移动目标
	public int skillNeedHitActor;			// 是否移动攻击者
	public int skillSpeed;					// 移动速度
	
	public static void loadSkillLua(){//加载技能表。
		try{
			//遍历技能表。 
			for(int i=0;i<skill.length;i++){
				// The record is added before its columns are decoded, so if decoding throws, a
				// partly filled record stays at this row's slot and later rows are never loaded.
				SkillData data = new SkillData();
				skillDb.addElement(data);
				//列索引
				int j=0;
				//攻击动作
				if(skill[i][j]>0){
					byte k = 0;
					// k is the 0-based row for the 1-based entry. Both branches advance j by one,
					// so the column position stays in step whether or not an entry is used.
					k=skill[i][j++];k--;
					data.skillChantActionID=skill_action[k][0];			
					// Cancelling is allowed when the chant action is 0 or k is 16 to 18; e.g.
					// value 3 gives k 2, row {0,17}: chant 0, cancellable, hit action 17.
					if(data.skillChantActionID==0x00 || (k>15 && k<19)){
						data.canGiveUpChant=true;	
					}else{
						data.canGiveUpChant=false;
					}						
					data.skillHitActioinID=skill_action[k][1];
				}else{
					j++;
				}
				//技能特效
				if(skill[i][j]>0){
					byte k = 0;
					k=skill[i][j++];k--;
					// The "effect/" prefix is added even to blank names. Example: value 4 selects
					// row 3, giving hit effect "effect/effect_39", ID 0, not on self, hurt effect
					// "effect/", type 3, screen effect on.
					data.skillHitEffectName="effect/"+skill_effects[k][0]; 		//被击特效
					// A non-numeric cell makes parseInt throw NumberFormatException, which ends
					// loading through the outer catch.
					data.skillHitEffectID=Integer.parseInt(skill_effects[k][1]);
					data.skillHitOnSelf=skill_effects[k][2].equals("0")==false;	//攻击目标
					
					data.skillHurtEffectName="effect/"+skill_effects[k][3];	//命中特效
					data.skillHurtEffectID=Integer.parseInt(skill_effects[k][4]);		
					data.skillEffectType=Integer.parseInt(skill_effects[k][5]);
					data.skillScreenEffect=skill_effects[k][6].equals("0")==false;		
				}else{
					j++;
				}
				//BUF特效
				if(skill[i][j]>0){
					byte k = 0;
					k=skill[i][j++];k--;
					// Value 3 selects skill_buf row 2, giving buffer "effect/effect_14", ID 0 and
					// type 0; column 3 of the row is not read.
					data.skillBufferName="effect/"+skill_buf[k][0];
					data.skillBufferID=Integer.parseInt(skill_buf[k][1]);
					data.skilBufferType=Integer.parseInt(skill_buf[k][2]);
				}else{
					j++;
				}
				//第4列未使用
				j++;
				//是否连续？
				data.skillIsSerial=skill[i][j++];
				//移动？
				if(skill[i][j]>0){
					byte k = 0;
					k=skill[i][j++];k--;
					// Value 1 selects skill_move row 0, {0,1,5}: hit actor 0, move target 1, speed
					// 5.
					data.skillNeedHitActor=skill_move[k][0];
					data.skillNeedMoveTarget=skill_move[k][1];
					data.skillSpeed=skill_move[k][2];

				}else{
					j++;
				}
				//是否自动连击
				data.startAutoFight=skill[i][j++]!=0;
				//是否服务端发起
				data.skillNeedSpellByServer=skill[i][j++]!=0;
		}
		}catch(Exception e){
			// Only a stack trace is printed; skillDb keeps the records added up to the failure.
			e.printStackTrace();
		}
}
}
