/*
 * Holds the player's saved settings and account details and converts them to and from a binary
 * stream. write and read walk the fields in the same fixed order. The nested GameSetting writes
 * its own part in the middle, and several of its fields are appended after it. Any new field must
 * go at the same position in both methods, or every later field is read from the wrong bytes.
 */
package ixvobex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RecordData {
	public static final String RECORD_NAME = "SK2010JKL";
	public long    playTimeInMs			= 0L;
	public int	totalBytes				= 0;
	public boolean	showDebugInfo			= false;
	public String	lastServerName			= "";
	public int lastServerId = -1;
	public int lastRoleId = -1;
	public String accountName = "";
	public String accountPassWord = "";
	public boolean savePassword = true;
	public int shortcutLineIndex = 0;
	/**
	 * read and write do not cover this field, so it always starts from this default.
	 */
	public String lastMapName = "皮斯村";
	public GameSetting gameSetting = new GameSetting();
	public boolean showJiaoXueOnce = true;
	public byte showSkillScreenHelpCount = 0;
	public byte showTaskScreenHelpCount = 0;
	public byte showMakeScreenHelpCount = 0;
	public byte showStoreScreenHelpCount = 0;
	/**
	 * The bag-guide script id lives inside gameSetting and is saved as a short near the end of the
	 * record.
	 */
	public short getGameSettingBGScriptID() {
		return gameSetting.bagGuildingScriptId;
	}
	
	public void setGameSettingBGScriptID(short bgID) {
		gameSetting.bagGuildingScriptId = bgID;
	}
	
	public RecordData(){
		reset();
	}

	/**
	 * An IOException stops reading at the failing field. Fields before it keep the loaded values,
	 * the rest keep what they held, and the error is only printed.
	 */
	public void read(DataInputStream dataInputStream){
		try{
			playTimeInMs = dataInputStream.readLong();
			totalBytes = dataInputStream.readInt();
			showDebugInfo = dataInputStream.readBoolean();
			lastServerName = dataInputStream.readUTF();
			accountName = dataInputStream.readUTF();
			accountPassWord = dataInputStream.readUTF();
			savePassword = dataInputStream.readBoolean();
			// GameSetting reads its own block here, between savePassword and shortcutLineIndex.
			gameSetting.read(dataInputStream);
			shortcutLineIndex = dataInputStream.readInt();
			lastServerId = dataInputStream.readInt();
			lastRoleId = dataInputStream.readInt();
			showJiaoXueOnce = dataInputStream.readBoolean();
			showSkillScreenHelpCount = dataInputStream.readByte();
			showTaskScreenHelpCount = dataInputStream.readByte();
			showMakeScreenHelpCount = dataInputStream.readByte();
			showStoreScreenHelpCount = dataInputStream.readByte();
			gameSetting.fontQuality = dataInputStream.readInt();
			gameSetting.radarRate = dataInputStream.readInt();
			// These GameSetting fields are stored outside gameSetting.read, so they must stay in
			// the same order as the matching writes below.
			gameSetting.guildScriptId = dataInputStream.readShort();
			gameSetting.smartGuidingScriptLevelUpId = dataInputStream.readShort();
			gameSetting.smartGuidingScriptMapId = dataInputStream.readShort();
			gameSetting.netType = dataInputStream.readByte();
			gameSetting.fps = dataInputStream.readByte();
			
			gameSetting.bagGuildingScriptId = dataInputStream.readShort();
			
			gameSetting.displayPetName = dataInputStream.readBoolean();
			
			gameSetting.soundVolume = dataInputStream.readInt();
		}
		catch(IOException e){
			e.printStackTrace();
			System.out.println("read error!");
		}
	}

	/**
	 * Mirrors read field for field. A failed write is only printed, leaving the stream with just
	 * the fields written so far.
	 */
	public void write(DataOutputStream dataOutputStream){
		try{
			dataOutputStream.writeLong(playTimeInMs);
			dataOutputStream.writeInt(totalBytes);
			dataOutputStream.writeBoolean(showDebugInfo);
			dataOutputStream.writeUTF(lastServerName);
			dataOutputStream.writeUTF(accountName);
			dataOutputStream.writeUTF(accountPassWord);
			dataOutputStream.writeBoolean(savePassword);
			gameSetting.write(dataOutputStream);
			dataOutputStream.writeInt(shortcutLineIndex);
			dataOutputStream.writeInt(lastServerId);
			dataOutputStream.writeInt(lastRoleId);
			dataOutputStream.writeBoolean(showJiaoXueOnce);
			dataOutputStream.writeByte(showSkillScreenHelpCount);
			dataOutputStream.writeByte(showTaskScreenHelpCount);
			dataOutputStream.writeByte(showMakeScreenHelpCount);
			dataOutputStream.writeByte(showStoreScreenHelpCount);
			dataOutputStream.writeInt(gameSetting.fontQuality);
			dataOutputStream.writeInt(gameSetting.radarRate);
			dataOutputStream.writeShort(gameSetting.guildScriptId);
			dataOutputStream.writeShort(gameSetting.smartGuidingScriptLevelUpId);
			dataOutputStream.writeShort(gameSetting.smartGuidingScriptMapId);
			dataOutputStream.writeByte(gameSetting.netType);
			dataOutputStream.writeByte(gameSetting.fps);
			dataOutputStream.writeShort(gameSetting.bagGuildingScriptId);
			dataOutputStream.writeBoolean(gameSetting.displayPetName);
			dataOutputStream.writeInt(gameSetting.soundVolume);
		}
		catch(IOException e){
			e.printStackTrace();
			System.out.println("save failed.");
		}
	}
	
	/**
	 * Clears only play time, byte count and the last server; account, settings and help counters
	 * keep their values.
	 */
	public void reset(){
		playTimeInMs		= 0L;
		totalBytes			= 0;
		lastServerName		= "";
		lastServerId = -1;
	}
}
