/*
 * Constants shared by input controls: text type values, used both as bit flags and by equality in
 * Edit; input-method modes; and chat channel codes.
 */
package ixvobex.ui;

/**
 * 输入框
 */
public class InputForm {
    /** 密码类型 */
    public static final int INPUT_TXT_TYPE_PASSWORD = 4;

    /** 数字类型 */
    public static final int INPUT_TXT_TYPE_NUMERIC = 2;

    /** 任意类型 */
    public static final int INPUT_TXT_TYPE_ANY = 1;

    /** 竖排小写输入法 */
    public static final int INPUT_TXT_TYPE_LOWSCREEN = 8;

    /**
     * Shares the value 8 with INPUT_TXT_TYPE_LOWSCREEN, so neither equality nor bit tests can tell
     * the two apart.
     */
    public static final int INPUT_TXT_TYPE_CANT_ALL_SPACE = 8;

    /** 输入方式、所有字符集合 */
    public static final int MODE_ALLCHOOSE = 0;

    /** 输入方式单个独立的输入框 */
    public static final int MODE_SINGELCHOOSE = 1;

    /** 输入方式只需要操作数字类型： 方向键前后操作 和 确认键。 */
    public static final int MODE_FRONTCHOOSE = 2;

    /** 前面是所有大小写，中间是数字，后面是邀请码 */
    public static final int MODE_FRONTCHOOSE_CONVISION_CODE = 3;

    /** 世界聊天*/
    public static final byte WORLD_CHAT = 1;

    /** 队伍聊天*/
    public static final byte TEAM_CHAT = 2;

    /** 当前区域聊天*/
    public static final byte AREA_CHAT = 3;

    /** 帮派聊天*/
    public static final byte FATION_CHAT = 4;

    /** 系统消息*/
    public static final byte SYS_CHAT = 5;

    /** 私人消息*/
    public static final byte PERSON_CHAT = 0;
}
