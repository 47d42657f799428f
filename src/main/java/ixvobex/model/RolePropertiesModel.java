package ixvobex.model;

import com.jalrofen.sking.network.Packet;

/**
 * Plain holder of role attributes as public fields. Its own handle reads nothing, so no packet
 * fills these fields through this class.
 */
public class RolePropertiesModel extends AbstractModel
{

	public int id;				// 玩家id
	
	public int silverCoin; 		// 银币
	
	public byte level; 			// 等级
	
	public int exp; 			// 经验
	
	public int expMax; 			// 该等级升级所需经验
	
	public int hpMax; 			// 生命值上限
	
	public int hp; 				// 当前生命值
	
	public int mpMax; 			// 法力值上限
	
	public int mp; 				// 当前法力值
	
	public int atk; 			// 攻击力
	
	public int physicalDefense; // 物理防御
	
	public int magicDefense; 	// 魔法防御
	
	public int critRate; 		// 暴击率
	
	public int hitRate; 		// 命中率
	
	public int shanbiRate; 		// 闪避率
	
	public short physicalDefenseRate; // 物防减免率
	
	public short fireDefenseRate; // 法防减免率
	
	public short iceDefenseRate; // 冰法减免率
	
	public short thunderDefense; // 雷法减免率
	
	public short thunderAtk; 	// 雷击
	
	public short differentDefenseRate; // 异法减免率
	
	public short kangbaoRate; 	// 抗暴率
	
	public int socialitySuccess; // 新人榜
	
	public int socialityPrestige; // 威望
	
	public int socialityPopularity; // 人气
	
	public String socialityTitle; // 称号
	
	public int arenaScoreRank; 	// 竞技积分排名
	
	public int arenaLevelRank; 	// 竞技排行榜
	
	public int arenaScore; 		// 竞技积分
	
	public String socialityMate; // 配偶
	
	public String socialityMaster; // 师傅
	
	public byte fatigueRate; 	// 疲劳度
	
	public int fubenFatigue; 	// 副本疲劳度
	
	public int tournamentFatigue;// 竞技场疲劳度
	
	public int tournamentLevel; // 竞技场排行
	
	public byte suiteId; 		// 组合
	
	public int tournamentTotalTimes; // 竞技场总场次
	
	public int tournamentWinTimes; // 竞技场胜场次
	
	/**
	 * Always returns false, so this model never claims a packet header.
	 */
	@Override
	public boolean handle(Packet packet)
	{
	
		return false;
	}
	
	
	
}
