/*
 * Holds the client's display, chat, radar and sound options, and saves a subset of them with write
 * and read. Both methods use the same fixed field order, so a field added to one must be added at
 * the same place in the other. Options outside that subset, such as soundVolume, fps and the guide
 * script ids, start from their defaults on each new instance.
 */
package ixvobex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GameSetting {

	/**
	 * Low detail uses the largest value, 4, against 1 for high.
	 */
	public static final int RADAR_RATE_LOW = 4;
	public static final int RADAR_RATE_MID = 2;
	public static final int RADAR_RATE_HIGH = 1;
	public static final int FQ_LOW = 0;
	public static final int FQ_MID = 1;
	public static final int FQ_HIGH = 2;

	/** 网络环境 */
	public byte netType = 0;
	
	/** 游戏引导脚本ID */
	public short guildScriptId = 1;
	
	/** 背包引导脚本ID */
	public short bagGuildingScriptId = -1;
	/** 为提升脚本ID */
	public short smartGuidingScriptLevelUpId = 1;
	/** 为场景引导脚本初始化 */
	public short smartGuidingScriptMapId = 1;

	/** 同屏人数 */
	public int numMaxPlayersOnScreen = 5;
	/**
	 * When nonzero, write saves this instead of numMaxPlayersOnScreen, and read loads it back into
	 * numMaxPlayersOnScreen.
	 */
	public int temp_numMaxPlayersOnScreen = 0;

	/** 显示对手会武标记 */
	public boolean displayOpponentBattle = true;

	/** 显示对手名称 */
	public boolean displayOpponentName = true;

	/** 显示我的名称 */
	public boolean displayMyName = false;
	
	/** 显示宠物名称 */
	public boolean displayPetName = false;

	/** 场景动画开关 */
	public boolean enableScenenAnimation = true;

	/** 小地图透明效果开关 */
	public boolean enableTransparencyMinimap = true;

	/** 小地图缩放倍率 */
	public int minimapScale = 2;
	
	/** 底部消息开关 */
	public boolean enableBottomChatMsg = true;
	
	/** 底部消息缓存大小 */
	public int chatBufferSize = 30;
	private static final int CHATNUM =30;

	/** 频道开启 */
	public byte[] chatChannel = { 1, 1, 1, 1 };
	
	/** 全局透明度开关 */
	public boolean enableTransparency = true;
	
	/** 雷达 */
	public boolean enableRadar = true;
	
	/**字体质量 */
	public int fontQuality = FQ_MID;
	
	/**雷达探测照频率 */
	public int radarRate = RADAR_RATE_LOW;
	
	/** fps */
	public byte fps = MyCanvas.FPS;
	
	/** 声音大小 */
	public int soundVolume = 5;

	public GameSetting() {

	}

	public void write(DataOutputStream out) throws IOException {

		out.writeInt(temp_numMaxPlayersOnScreen ==0? numMaxPlayersOnScreen: temp_numMaxPlayersOnScreen);
		out.writeBoolean(displayOpponentBattle);
		out.writeBoolean(displayOpponentName);
		out.writeBoolean(displayMyName);
		out.writeBoolean(enableScenenAnimation);
		out.writeBoolean(enableTransparencyMinimap);
		// Written as one byte, so only the low 8 bits of the scale survive a round trip.
		out.writeByte(minimapScale);
		out.writeBoolean(enableBottomChatMsg);
		out.writeInt(chatBufferSize);
		out.writeBoolean(enableTransparency);
		out.writeBoolean(enableRadar);

		for (int i = 0; i < chatChannel.length; i++) {
			out.writeByte(chatChannel[i]);
		}

	}

	public void read(DataInputStream in) throws IOException {

		numMaxPlayersOnScreen = in.readInt();
		displayOpponentBattle = in.readBoolean();
		displayOpponentName = in.readBoolean();
		displayMyName = in.readBoolean();
		enableScenenAnimation = in.readBoolean();
		enableTransparencyMinimap = in.readBoolean();
		minimapScale = in.readByte();
		enableBottomChatMsg = in.readBoolean();
		chatBufferSize = in.readInt();
		// A stored size of zero or less is replaced by 30.
		if (chatBufferSize <= 0) {
			chatBufferSize = CHATNUM;
		}
		enableTransparency = in.readBoolean();
		enableRadar = in.readBoolean();
		// Reads as many channel flags as the array holds, four by default, matching write.
		for (int i = 0; i < chatChannel.length; i++) {
			chatChannel[i] = in.readByte();
		}
	}

	/**
	 * 取得声音系数
	 */
	public float getSoundVolume() {
		float volume;
		// Only 5, 10 and 20 map to 0.3, 0.6 and full volume; any other value mutes, so the default
		// of 5 gives 0.3.
		switch (soundVolume) {
		case 5:
			volume = 0.3f;
			break;
		case 10:
			volume = 0.6f;
			break;
		case 20:
			volume = 1f;
			break;
		default:
			volume = 0f;
		}

		return volume;
	}

}
