/*
 * Text-entry control that draws its own text, password mask and cursor, and collects new text
 * either from a platform input screen or from a multi-tap phone keypad. On touch screens, update
 * publishes the limit, type and starting text through Global and opens the input activity with
 * this object as its InputListener. The typed text comes back through processInput, which
 * validates it by type, stores it and notifies the item listener. The keypad path runs getKeyNum,
 * then delayKey and the stopwatch sw. The timing set there decides in draw whether the last
 * password character is still shown in clear. newCtrl builds an instance from a layout file.
 */
package ixvobex.ui;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.OFileReader;
import com.jalrofen.sking.util.StopWatch;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;

/**
 * 输入文本类
 */
public class Edit extends ItemBase implements InputListener {
    /**
     * Multi-tap groups: each array is the cycle of characters one keypad key produces, with the
     * digit first; getKeyNum maps key codes 1–10 onto zeroNum through nineNum.
     */
    private static String[] zeroNum = {"0"};
    private static String[] oneNum = {"1"};
    private static String[] twoNum = {"2", "A", "a", "B", "b", "C", "c"};
    private static String[] threeNum = {"3", "D", "d", "E", "e", "F", "f"};
    private static String[] fourNum = {"4", "G", "g", "H", "h", "I", "i"};
    private static String[] fiveNum = {"5", "J", "j", "K", "k", "L", "l"};
    private static String[] sixNum = {"6", "M", "m", "N", "n", "O", "o"};
    private static String[] sevenNum = {"7", "P", "p", "Q", "q", "R", "r", "S", "s"};
    private static String[] eightNum = {"8", "T", "t", "U", "u", "V", "v"};
    private static String[] nineNum = {"9", "W", "w", "X", "x", "Y", "y", "Z", "z"};
    private int txtFocusColor = 0xffffff;
    /**
     * Group used by the previous delayKey call, compared by reference so that pressing the same
     * key again cycles instead of appending.
     */
    private String[] lastStr = null;
    /**
     * Cursor position in characters: setEditString sets it to the text length, getKeyNum advances
     * it, and moveMouse clamps it to the range 0 to the length.
     */
    private int moveMouse = 0;
    /**
     * 鼠标是否画出的标志
     */
    private boolean isDrawMouse = false;
    /**
     * Time of the last multi-tap keystroke, measured against the delayKey window (2000 ms from
     * getKeyNum).
     */
    private long start = System.currentTimeMillis();
    /**
     * 1-based position of the next character to take from the current multi-tap group.
     */
    private byte index = (byte) 1;

    /**
     * Restarted on every keypad press; draw shows the last password character in clear while this
     * reads under 2000 ms.
     */
    private StopWatch sw = StopWatch.getInstance();

    private StopWatch sw1 = StopWatch.getInstance();

    /**
     * 整个编辑框的输入字符串
     */
    private String editString;

    /**
     * 编辑框中的字符限制个数
     */
    private int charInputLimit;

    /**
     * 输入模式说明
     */

    private String inputDecript;

    /**
     * 初始化的输入是否是空的
     */
    public boolean initWithEmptyString = true;

    /**
     * 输入类型:任意，数字，密码，不能为空等..
     */
    private int inputTxtType;
    /**
     * 构造编辑框类的方法
     *
     * @param srcTxt     默认显示的字符串
     * @param inputTitle 输入的说明
     * @param charLimit  限制输入的字符数
     * @param txtType    输入字符类型
     * @param w          宽
     * @param h          高
     * @param m          模式
     */
    public Edit(String srcTxt, String inputTitle, int charLimit, int txtType, int w, int h, int m) {
        super(w, h, m, -1);
        editString = srcTxt;
        charInputLimit = charLimit;
        inputDecript = inputTitle;
        inputTxtType = txtType;
        sw1.startTime();
        mode |= 0x40000; //启用一些输入的设置
    }

    /**
     * 设置输入类型的
     *
     * @param type
     */
    public void setInputType(int type) {
        inputTxtType = type;
    }

    /**
     * Any nonzero key marks the item for redraw, even on non-touch devices.
     */
    @Override
    public void update(int nKey, int clickKey, int nKeyx, int nKeyYs, int fxDeltatTime) {
        if (nKey != 0) {
            touchDirty();
        }
        if (Const.touchScreen) {
            // Non-negative touch coordinates hand editing to the platform input activity; the
            // result arrives asynchronously through processInput, because this object is passed as
            // the listener.
            if (nKeyx > -1 && nKeyYs > -1) //当被点亮时
            {
                Utils.println("char input limit::::" + charInputLimit);
                Utils.println("char input type::::" + inputTxtType);
                Global.charInputLimit = charInputLimit;
                Global.inputTxtType = inputTxtType;
                // The default true opens the input screen blank; false pre-fills it with the
                // current text.
                if (initWithEmptyString)
                    Global.initContent = "";
                else
                    Global.initContent = getString();
                Global.gGameActivity.startInputActivity(this, new String[]{"", ""});
                // The field stays empty until processInput delivers the new text. With an empty
                // string the cursor position is left unchanged.
                setEditString("");
            }
        }
    }


    public String getString() {
        return editString;
    }

    /**
     * 设置大字符限制数
     *
     * @param limit 字符限制
     */
    public void setCharLimit(int limit) {
        charInputLimit = limit;
    }

    public void setEditString(String str) {
        editString = str;
        // Only non-empty text moves the cursor to the end; null or empty keeps the previous
        // position.
        if (editString != null && !editString.equals("")) {
            moveMouse = editString.length();
        }

    }

    /**
     * 画出编辑框
     *
     * @param g 画笔对象
     */
    @Override
    public void draw(Graphics g) {
        super.draw(g);
        //画出边框
        boolean b = false;
        // Borders whose boxType is neither 0 nor 5 are drawn before the text so the text lies on
        // top; the others are drawn last, at the end of draw.
        if (border != null) {
            if (border.boxType != 0 && border.boxType != 5) {
                super.drawBorder(g);
                b = true;
            }
        }

        g.setFont(txtFont);

        if (!isFocused()) {
            g.setColor(txtColor);
        } else {
            g.setColor(txtFocusColor);
        }

        // Local copy shadows the field, shifted past the border width plus 3 pixels of padding.
        int px = this.px;
        px += borderW + 3;

        // Bit test against the password flag (4), so any type value containing that bit is masked.
        if ((inputTxtType & InputForm.INPUT_TXT_TYPE_PASSWORD) != 0) {
            int nLen = editString.length();
            String strPwd = "";

            // The pre-decrement yields one star fewer than the text length, e.g. "abc" gives "**",
            // leaving room for the last character.
            while (--nLen > 0) {
                strPwd += '*';//	"*" 密码的显示掩码
            }

            // Within two seconds of a keypad press, the stars are followed by the real last
            // character, e.g. "abc" draws "**" then "c" at px + 2 + 2 × star width.
            if (sw.isStarted() && sw.getTime() < 2000) {
                //画密码框里的点
                g.drawString(strPwd, px + 2, py + (height - txtFont.getHeight()) / 2, 0);

                //找出最后一个字符
                if (editString.length() != 1 && !editString.equals("")) {

                    // A non-negative txtBorderColor selects outlined text; -1 or below draws plain
                    // text.
                    if (txtBorderColor > -1) {
                        String s = editString.substring(editString.length() - 1,
                                editString.length());
                        int i = px + 2
                                + txtFont.charWidth('*') * strPwd.length();
                        int py = this.py;
                        Utils.drawStringWithBorder(g, s, i,
                                (height - txtFont.getHeight()) / 2 + py,
                                txtFont, txtColor, txtBorderColor,
                                0);
                    } else {
                        g.drawString(editString.
                                substring(editString.length() - 1,
                                        editString.length()),
                                px + 2
                                        + txtFont.charWidth('*') *
                                        strPwd.length(),
                                py + (height - txtFont.getHeight()) / 2,
                                0);
                    }
                } else {
                    // A one-character password is drawn in clear as is, since the star string is
                    // empty.
                    g.drawString(editString, px + 2,
                            py + (height - txtFont.getHeight()) / 2,
                            0);
                }
                //画光标
                if (isDrawMouse && this.isFocused()) {
                    if (editString != null && !editString.equals("")) {
                        // Cursor sits after moveMouse − 1 stars plus the width of the visible last
                        // character.
                        g.drawRect(
                                px + 2 + (moveMouse - 1) *
                                        txtFont.charWidth('*') +
                                        txtFont.charWidth(
                                                editString.charAt(
                                                        editString.
                                                                length() -
                                                                1)), py + 2,
                                1, height - 5);
                    } else {
                        g.drawRect(px + 2, py + 1, 1,
                                height - 2);
                    }
                }

            } else {
                // Outside the reveal window the missing star is added back, so non-empty text
                // shows exactly one star per character.
                if (editString.length() > 0) {
                    strPwd += '*';
                }
                g.drawString(strPwd, px + 2, py + (height - txtFont.getHeight()) / 2, 0);
                if (isDrawMouse && this.isFocused()) {
                    if (editString != null && !editString.equals("")) {
                        g.drawRect(px + 2 + (moveMouse) *
                                txtFont.charWidth('*'), py + 2,
                                1, height - 5);
                    } else {
                        g.drawRect(px + 5, py + 2,
                                1, height - 5);
                    }
                }
            }
        } else {
            if (txtBorderColor > -1) {
                Utils.drawStringWithBorder(g, editString, px,
                        py + (height - txtFont.getHeight()) / 2, txtFont,
                        txtColor, txtBorderColor, 0);
            } else {
                g.drawString(editString, px,
                        py + (height - txtFont.getHeight()) / 2,
                        0);
            }

            //画光标
            if (isDrawMouse && this.isFocused()) {
                if (editString != null && !editString.equals("")) {
                    // For plain text the cursor is placed at the full string width, independent of
                    // moveMouse.
                    g.drawRect(px + 2 +
                            txtFont.stringWidth(editString),
                            py + 2, 1, height - 5);
                } else {
                    g.drawRect(px + 5, py + 2, 1,
                            height - 5);
                }
            }
        }
        //计算机数字键盘的光标
        if (inputTxtType == InputForm.INPUT_TXT_TYPE_NUMERIC && isDrawMouse && this.isFocused()) {
            if (editString != null && !editString.equals("")) {
                g.drawRect(px + 2 + moveMouse *
                        txtFont.charWidth('8'), py + 2, 1, height - 5);
            } else {
                g.drawRect(px + 5, py + 2, 1,
                        height - 5);
            }
        }

        if (!b) {
            super.drawBorder(g);
        }
    }

    @Override
    public void processInput(String input, int data) {


        // Exact equality: password (4) and CANT_ALL_SPACE (8) require Utils.isNumOrLetter.
        // Rejected text becomes "" and a popup is shown, but the field is still overwritten and
        // the listener still notified.
        if (inputTxtType == InputForm.INPUT_TXT_TYPE_PASSWORD || inputTxtType == InputForm.INPUT_TXT_TYPE_CANT_ALL_SPACE) {
            if (!Utils.isNumOrLetter(input)) {
                input = "";
                CtrlManager.openWaittingPopUpBox("用户名和密码只支持数字和字母，请重新输入");
            }

        } else if (inputTxtType == InputForm.INPUT_TXT_TYPE_NUMERIC) {
            // Any non-digit empties the input, e.g. "12a3" becomes "", and the loop then ends
            // because the new length is 0.
            for (int i = 0; i < input.length(); i++) {
                if (input.charAt(i) < '0' || input.charAt(i) > '9') {
                    input = "";
                    CtrlManager.openWaittingPopUpBox("此处只支持数字，请重新输入");
                }
            }

        }
        // Replaces the whole text; charInputLimit is not checked here and reaches only the input
        // activity through Global in update.
        editString = input;
        this.touchDirty();

        if (this.listener != null) {
            // Event code 18 tells the item listener the text changed.
            listener.notifyEvent((byte) 18, this);
        }
    }


    /**
     * 清空字符串的方法
     */
    public void clearSting() {
        // The cursor position is not reset.
        editString = "";

    }

    /**
     * 获得数字的 int 值
     *
     * @return 返回 int
     */
    public int getNumberString() {
        // Blank or whitespace-only text gives 0; otherwise Integer.parseInt on the trimmed text
        // throws NumberFormatException for non-digits or values outside int range.
        if (editString.trim().compareTo("") != 0)
            return Integer.parseInt(editString.trim());
        else
            return 0;
    }


    /**
     * 分配一个编辑框控件的 CTRL id
     *
     * @param idUI
     * @param classflag
     * @param fread
     */
    public static ItemBase newCtrl(int idUI, byte classflag, OFileReader fread) {
        // Constructor arguments are placeholders overwritten from the file. Reads must keep this
        // order: base item data in newCtrl(sb, …), the char limit, one discarded UTF string, then
        // the type flags.
        Edit sb = new Edit("", "", 10, 0, 0, 0, 0);
        newCtrl(sb, idUI, classflag, fread);

        int nCharLimit = fread.readInteger();
        sb.setCharLimit(nCharLimit);

        fread.readUTF();
        int nType = fread.readInteger();
        // First matching bit wins: 0x10 numeric, then 0x8 any, 0x2 password, 0x4 not-all-spaces;
        // e.g. 0x12 gives numeric. With none set the type stays 0 from the constructor.
        if ((nType & 0x10) != 0) // 只能输入数字
        {
            sb.setInputType(InputForm.INPUT_TXT_TYPE_NUMERIC);
        } else if ((nType & 0x8) != 0) // 所以可输可字符可数字) 大小写
        {
            sb.setInputType(InputForm.INPUT_TXT_TYPE_ANY);

        } else if ((nType & 0x2) != 0) //密码串
        {
            sb.setInputType(InputForm.INPUT_TXT_TYPE_PASSWORD);

        } else if ((nType & 0x4) != 0) //不能是全空格的
        {
            sb.setInputType(InputForm.INPUT_TXT_TYPE_CANT_ALL_SPACE);
        }

        // Alignment bits also take the first match in this order; no alignment bit gives the same
        // mode as 0x20.
        if ((nType & 0x20) != 0) {
            //左对齐
            sb.setMode(67108864, true);
        } else if ((nType & 0x40) != 0) {
            //右对齐
            sb.setMode(33554432, true);
        } else if ((nType & 0x80) != 0) {
            //中间对齐
            sb.setMode(16777216, true);
        } else if ((nType & 0x100) != 0) {
            //顶部对齐
            sb.setMode(Integer.MIN_VALUE, true);
        } else if ((nType & 0x200) != 0) {
            //垂直居中
            sb.setMode(4194304, true);
        } else if ((nType & 0x400) != 0) {
            //下对齐
            sb.setMode(512, true);
        } else {
            //默认左对齐
            sb.setMode(67108864, true);
        }

        // Multiline is independent of the type and alignment choices and can combine with them.
        if ((nType & 0x1) != 0) //允许多行
        {
            sb.setMode(1, true);
        }

        sb.setEditString("");
        sb.init();

        return sb;
    }

    /**
     * 退格删除的方法
     *
     * @param str   返回的字符串
     * @param count 光标的位置
     * @return 返回字符串
     */
    public String deleteString(String str, int count) {
        // Only a count of 0 or below is used, returning ""; otherwise the last character is
        // dropped whatever count is, e.g. ("abc", 2) gives "ab".
        if (count <= 0) {
            return "";
        }

        return str.substring(0, str.length() - 1);
    }

    /**
     * 移动光标的方法
     *
     * @param clickKey 键盘的key值
     */
    public void moveMouse(int clickKey) {
        // Key codes 5 and 7 are ignored entirely; 15 deletes the last character and 16 moves
        // right, then the cursor is clamped to the text.
        if (clickKey != 5 && clickKey != 7) {
            switch (clickKey) {
                case 15://向左退格的方法
                    editString = deleteString(editString, moveMouse);
                    break;
                case 16://右移
                    moveMouse += 1;
                    break;
                default:
                    break;
            }

            if (moveMouse < 0) {
                moveMouse = 0;
            } else if (moveMouse >= editString.length()) {
                moveMouse = editString.length();

            }
        }
    }

    /**
     * 获得输入类型
     *
     * @return
     */
    public int getTxtInput() {
        return inputTxtType;
    }

    /**
     * 计算时间的方法
     *
     * @param constant  限制时间
     * @param numString 输入的数字或字母
     */
    public void delayKey(int constant, String[] numString) {
        // Multi-tap: the same group within the window replaces the last character with the next in
        // the cycle, otherwise the group's first character is appended. For twoNum, three quick
        // presses give "2", "A", "a"; the eighth wraps to "2".
        long currentTime = System.currentTimeMillis();
        long interal = currentTime - start;

        if (interal <= constant && lastStr == numString) {
            if (index <= numString.length) {
                // The count passed is length − 1, so a single-character text gives 0 and
                // deleteString returns "", replacing the only character.
                editString = deleteString(editString, editString.length() - 1);
                start = currentTime;
                editString += numString[index - 1];
                index++;
            } else {
                index = 1;
                editString = deleteString(editString, editString.length() - 1);
                start = currentTime;
                editString += numString[index - 1];
                index++;
            }
        } else {
            // A different key or an expired window starts a new cycle at the group's first
            // character.
            start = System.currentTimeMillis();
            index = 1;
            if (index <= numString.length) {
                editString += numString[index - 1];
                start = currentTime;
                index++;
            }
        }
        lastStr = numString;
    }

    /**
     * 数字键盘的判断
     *
     * @param digitalNum 要判断的数字键盘
     */
    public void getKeyNum(int digitalNum) {
        // Advanced before dispatch and taken back in default, so codes outside 1–10 leave the
        // cursor unchanged.
        moveMouse += 1;
        switch (digitalNum) {

            case 1:
                // Key code n selects the group for digit n − 1, here code 1 for "0".
                delayKey(2000, zeroNum);
                // Restarting sw after each press opens the two-second password reveal in draw.
                sw.startTime();
                break;
            case 2:
                delayKey(2000, oneNum);
                sw.startTime();
                break;
            case 3:
                delayKey(2000, twoNum);
                sw.startTime();
                break;
            case 4:
                delayKey(2000, threeNum);
                sw.startTime();
                break;
            case 5:
                delayKey(2000, fourNum);
                sw.startTime();
                break;
            case 6:
                delayKey(2000, fiveNum);
                sw.startTime();
                break;
            case 7:
                delayKey(2000, sixNum);
                sw.startTime();
                break;
            case 8:
                delayKey(2000, sevenNum);
                sw.startTime();
                break;
            case 9:
                delayKey(2000, eightNum);
                sw.startTime();
                break;
            case 10:
                delayKey(2000, nineNum);
                sw.startTime();
                break;
            default:
                moveMouse -= 1;
                break;
        }
    }


}
