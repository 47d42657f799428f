package ixvobex;

/**
 * 24-bit 0xRRGGBB values with no alpha byte.
 */
public class Color {
	
	/**
	 * NPC board color
	 */
	public static final int NPC_BOARDER = 0xE4BC74;
	/**
	 * NPC command text color
	 */
	public static final int NPC_COMMAND_TXT = 0x282829;
	/**
	 * NPC content text color
	 */
	public static final int NPC_CONTENT_TXT = 0x785542;
	/**
	 * NPC task sign text color
	 */
	public static final int NPC_TASK_SIGN_TXT = 0xC44133;

}
