/*
 * Holds integer constants for the HUD: sprite frame and module indices, an icon position, speed
 * values and panel font indices. In the shown code, HudPlayerHeadPanel reads the AP, MP and SP
 * font indices.
 */
package ixvobex.hud;

public class HudRes
{
    public static final int HUD_HEAD_START = 0;
    public static final int FRAME_TEAM_ICON = 0;
    public static final int FRAME_EMAIL_ICON = 4;
    public static final int FRAME_SOCIAL_ICON = 6;

    public static final int HUD_ICON_X = 2;
    public static final int HUD_ICON_SPEED = 50;
    public static final int HUD_DROP_ITEM_STRING_SPEED = 200;

    /**
     * Frame indices are offsets from HUD_HEAD_START, so moving this block only needs the base
     * changed; e.g. HUD_FRAME_TIME_PANEL is 0 + 25 = 25.
     */
    public static final int HUD_FRAME_RADAR_BORDER = HUD_HEAD_START + 4;
    public static final int HUD_FRAME_OPPONENT_HP_PANEL = HUD_HEAD_START + 24;
    public static final int HUD_FRAME_TIME_PANEL = HUD_HEAD_START + 25;
    public static final int HUD_FRAME_SKILL_PANEL = HUD_HEAD_START + 26;
    /**
     * The skill selection uses the same frame index as the skill panel, 26.
     */
    public static final int HUD_FRAME_SKILL_SEL = HUD_FRAME_SKILL_PANEL;

    public static final int MODOULE_SKILL_SEL = 8;
    public static final int MODOULE_EMAIL_ICON = 6;
    public static final int MODOULE_RADAR_EXCLAMATION_GRAY = 9;
    public static final int MODOULE_RADAR_EXCLAMATION_GREEN = 10;
    public static final int MODOULE_RADAR_QUESTION_GRAY = 11;
    public static final int MODOULE_RADAR_QUESTION_GREEN = 12;
    public static final int MODOULE_RADAR_PORTAL = 13;
    public static final int MODOULE_TEAM_LEADER = 14;
    public static final int MODOULE_RADAR_HERO = 15;
    public static final int MODOULE_KILL_COUNT_ICON = 16;
    public static final int MODOULE_CHAIN_KILL_COUNT_ICON = 17;
    public static final int MODOULE_KILLED_COUNT_ICON = 18;

    /**
     * Four consecutive font indices, 32 to 35.
     */
    public static final int PANEL_FONT_HP = 32;
    public static final int PANEL_FONT_MP = 33;
    public static final int PANEL_FONT_AP = 34;
    public static final int PANEL_FONT_SP = 35;

}
