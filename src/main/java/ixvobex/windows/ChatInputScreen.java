/*
 * Collects one chat line from the player, validates it and sends it on a world, area, private,
 * guild or team channel. onInit must run first: it binds the screen's controls by id, which
 * initialize then configures for the chosen channel before loading the banned-word list.
 * notifyEvent handles the buttons. The insert buttons open a picker screen that calls back into
 * setItemString, setTaskString or setFaceString. Each of those stores a code and appends a marker
 * to the edit text, and getString swaps the markers for the codes when the message is built.
 */
package ixvobex.windows;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Button;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.util.Utils;

import java.io.IOException;
import java.io.InputStream;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.ui.Edit;
import ixvobex.ui.InputListener;

public class ChatInputScreen extends ScreenBase {
    public static final int INPUT_TXT_TYPE_ANY = 1;
    public static final int INPUT_TXT_TYPE_NUMERIC = 2;
    public static final int INPUT_TXT_TYPE_PASSWORD = 4;
    /**
     * Values of these byte codes are the type argument passed to RequestMaker.sendChatMsg, chosen
     * in notifyEvent from chatType and the world/area selection.
     */
    public static final byte AREA_CHAT = 3;
    public static final byte FATION_CHAT = 4;
    public static final byte PERSON_CHAT = 0;
    public static final byte SYS_CHAT = 5;
    public static final byte TEAM_CHAT = 2;
    /**
     * Static, so the world (0) or area (1) choice outlives this screen and is restored the next
     * time initialize runs with channel 0.
     */
    private static int lastChannel = 0;
    public static final byte WORLD_CHAT = 1;
    public static byte type = -1;
    Edit chatContentEdit = null;
    /**
     * Holds the channel passed to initialize: 0 is world/area, 1 private, 2 guild, 3 team.
     */
    private int chatType;
    private String[] cmdMenuName = new String[]{"插入物品", "插入任务", "插入表情", "返回"};

    String[] maskKeyWords;
    Static targetNameStatic = null;
    ImageBox worldCheckerImage = null;
    Static worldStatic = null;
    ImageBox areaCheckerImage = null;
    Static areaStatic = null;
    Button sendButton = null;
    Button insertFaceButton = null;
    Button insertItemButton = null;
    Button insertTaskButton = null;
    Button closeButton = null;
    Static attachStatic = null;
    /**
     * Each stays null until its picker calls back, and notifyEvent refuses a second insert of the
     * same kind once it is set.
     */
    private String itemStr;
    private String taskStr;
    private String faceStr;
    private String achievementStr;
    private InputListener listener;
    private int inputType;
    /**
     * Only filled for private chat, so every other channel sends an empty receiver name.
     */
    private String receiveName = "";

    public boolean onInit() {
        this.targetNameStatic = (Static) this.getCtrl(104091);
        this.targetNameStatic.setText("");
        this.attachStatic = (Static) this.getCtrl(10433);
        this.chatContentEdit = (Edit) this.getCtrl(903);
        // This limit is provisional; initialize overwrites it with its limitCharCount argument.
        this.chatContentEdit.setCharLimit(30);
        this.chatContentEdit.setMode(262144, true);
        this.chatContentEdit.initWithEmptyString = false;
        this.worldCheckerImage = (ImageBox) this.getCtrl(10409);
        this.worldCheckerImage.setMode(262144, true);
        this.worldStatic = (Static) this.getCtrl(10410);
        this.areaCheckerImage = (ImageBox) this.getCtrl(10411);
        this.areaCheckerImage.setMode(262144, true);
        this.areaStatic = (Static) this.getCtrl(10412);
        this.sendButton = (Button) this.getCtrl(10413);
        this.sendButton.setMode(262144, true);
        this.insertFaceButton = (Button) this.getCtrl(10406);
        this.insertFaceButton.setMode(262144, true);
        this.insertItemButton = (Button) this.getCtrl(10407);
        this.insertItemButton.setMode(262144, true);
        this.insertTaskButton = (Button) this.getCtrl(10408);
        this.insertTaskButton.setMode(262144, true);
        this.closeButton = (Button) this.getCtrl(10351);
        this.closeButton.setMode(262144, true);
        return super.onInit();
    }

    /**
     * Must follow onInit, because it dereferences the controls bound there. Each call clears the
     * edit text and reloads the banned-word list.
     */
    public void initialize(String title, String staticText, int limitCharCount, int txtType, Object prevScreen, InputListener ilr, int channel, int ucchoose, String userName, boolean insertOther) {
        this.title = title;

        // On the world/area channel the world image's imgIndex doubles as the selection (0 world,
        // 1 area), and the area image always shows the opposite index.
        if (channel == 0) {
            this.worldCheckerImage.imgIndex = lastChannel;
            this.areaCheckerImage.imgIndex = 1 - lastChannel;
        } else if (channel == 1) {
            this.worldStatic.setText("私聊");
            this.worldCheckerImage.imgIndex = 0;
            this.areaCheckerImage.hide();
            this.areaStatic.hide();
            this.targetNameStatic.setText("发往：" + userName);
            this.receiveName = userName;
        } else if (channel == 2) {
            this.worldStatic.setText("公会");
            this.worldCheckerImage.imgIndex = 0;
            this.areaCheckerImage.hide();
            this.areaStatic.hide();
        } else if (channel == 3) {
            this.worldStatic.setText("队伍");
            this.worldCheckerImage.imgIndex = 0;
            this.areaCheckerImage.hide();
            this.areaStatic.hide();
        }

        this.inputType = txtType;
        this.chatType = channel;
        this.listener = ilr;
        this.chatContentEdit.setCharLimit(limitCharCount);
        this.chatContentEdit.setEditString("");
        this.chatContentEdit.setInputType(this.inputType);
        this.readMaskKeyWords("common/jingyu.txt");
    }

    private void readMaskKeyWords(String path) {
        try {
            InputStream is = Global.gGameActivity.getAssets().open(path);
            // The whole asset is read in one call, sized by available().
            int len = is.available();
            byte[] temp = new byte[len];
            is.read(temp);
            is.close();

            // The file is decoded as GB2312 and split on commas. If reading fails, maskKeyWords
            // keeps whatever value it had before.
            this.maskKeyWords = Utils.splitString(new String(temp, "gb2312"), ',');
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

    }

    /**
     * Returns 0 when world is selected and 1 when area is selected; it only means anything when
     * chatType is 0.
     */
    private int cg_getSelectedIndex() {
        return this.worldCheckerImage.imgIndex;
    }

    private String text_getString() {
        return this.chatContentEdit.getString().length() > 0 ? this.chatContentEdit.getString() : "";
    }

    public void notifyEvent(byte eventType, ItemBase obj) {
        // Send path: pick the protocol type and header for the channel, then either forward a GM
        // command or run the rate, banned-word and size checks before sending.
        if (eventType == 7 && obj == this.sendButton) {
            byte type = 0;
            String szName = "";
            // Role-name header embedding the player's name and id; guild, team and world/area
            // messages get it after their channel tag, private messages omit it.
            String str = AdvancedString.color(52479) + "[ROLE_NAME_START" + MyCanvas.player.name + "," + MyCanvas.player.id + "/ROLE_NAME_END]" + ":";
            String txtColor = AdvancedString.color(16777215);

            switch (this.chatType) {
                case 0:
                    // Selection 0 gives type 1 (WORLD_CHAT) with tag "[世]"; selection 1 gives type
                    // 3 (AREA_CHAT) with tag "[区]".
                    switch (this.cg_getSelectedIndex()) {
                        case 0:
                            type = 1;
                            szName = "[世]";
                            break;
                        case 1:
                            type = 3;
                            szName = "[区]";
                    }

                    szName = szName + str;
                    // Remembered only when a send is attempted, not when the checker is merely
                    // toggled.
                    lastChannel = this.cg_getSelectedIndex();
                    break;
                case 1:
                    type = 0;
                    txtColor = AdvancedString.color(52479);
                    break;
                case 2:
                    type = 4;
                    szName = "[公]";
                    txtColor = AdvancedString.color(16776960);
                    szName = szName + str;
                    break;
                case 3:
                    type = 2;
                    szName = "[队]";
                    txtColor = AdvancedString.color(52479);
                    szName = szName + str;
            }

            if (this.text_getString().length() > 0) {
                // A leading "*" sends the rest as a GM command
                if (this.text_getString().substring(0, 1).equals("*") && this.text_getString().length() > 1) {
                    RequestMaker.sendChatGM(this.text_getString().substring(1, this.text_getString().length()));
                } else {
                    String message;
                    // Layout is color, channel tag and header, color again, then the body with its
                    // attachment markers resolved.
                    message = txtColor + szName + txtColor + this.getString(this.text_getString());

                    // If fewer than 5000 units have passed on the chat stopwatch since the last
                    // send, a popup appears and the screen stays open with the text intact.
                    if (MyCanvas.chatModel.sw.getTime() < 5000) {
                        CtrlManager.openWaittingPopUpBox("聊天发送间隔不能小于5秒!");
                        return;
                    } else {
                        // Both checks always run, so a message can raise both popups before the
                        // method returns.
                        String keyWord = checkChatContent(this.text_getString());
                        if (keyWord != null) {
                            CtrlManager.openWaittingPopUpBox("不能发送含有敏感词的内容：" + keyWord);
                        }
                        boolean lengthOk = this.checkChatContentLength(message);
                        if (!lengthOk) {
                            CtrlManager.openWaittingPopUpBox("聊天内容太大不能发送。");
                        }

                        if (keyWord == null && lengthOk) {
                            // The stopwatch restarts only on a successful send, so rejected
                            // messages do not reset the interval.
                            MyCanvas.chatModel.sw.startTime();
                            RequestMaker.sendChatMsg(type, this.receiveName, message);
                            // Flags the channel in the game settings, but only when chatType
                            // indexes within chatChannel.
                            if (this.chatType < MyCanvas.sGameSetting.chatChannel.length) {
                                MyCanvas.sGameSetting.chatChannel[this.chatType] = 1;
                            }
                            System.out.println("已发送聊天信息---------------");
                        } else {
                            return;
                        }
                    }
                }

                // Reached after a GM command or a successful send, and closes this screen.
                CtrlManager.getInstance().showScreenBack2();
            } else {
                CtrlManager.getInstance();
                CtrlManager.openWaittingPopUpBox("请输入有效字符!");
            }
        } else if (eventType == 7 && this.chatType == 0 && (obj == this.worldCheckerImage || obj == this.areaCheckerImage)) {
            this.worldCheckerImage.imgIndex = obj == this.areaCheckerImage ? 1 : 0;
            this.areaCheckerImage.imgIndex = 1 - this.worldCheckerImage.imgIndex;
        } else if (obj == this.closeButton && eventType == 7) {
            CtrlManager.getInstance().showScreenBack2();
        } else if (obj == this.insertItemButton && eventType == 7) {
            if (this.itemStr == null) {
                ScreenBase cb = CtrlManager.getInstance().getCurScreen();
                // The current screen is stored as the picker's previous screen, and this screen as
                // its context so the picker can call setItemString back.
                ChatInsertAnyOne cia = (ChatInsertAnyOne) CtrlManager.getInstance().openFile(CtrlManager.CHAT_INSERT_ANYONE);
                cia.setPreviousScreen(cb);
                cia.setState((byte) 0, "插入物品");
                cia.setInputContext(this);
                cia.load();
            } else {
                CtrlManager.openWaittingPopUpBox("已经插入了物品!");
            }
        } else if (obj == this.insertTaskButton && eventType == 7) {
            if (this.taskStr == null) {
                ScreenBase cb = CtrlManager.getInstance().getCurScreen();
                TaskListScreen tls = (TaskListScreen) CtrlManager.getInstance().openFile(CtrlManager.TASK_LIST_SCREEN);
                tls.setPreviousScreen(cb);
                // The task list is opened in a picking state and given this screen so it can call
                // setTaskString.
                tls.setState(1, -1);
                tls.setInputFormContext(this);
            } else {
                CtrlManager.openWaittingPopUpBox("已经插入了任务!");
            }
        } else if (obj == this.insertFaceButton && eventType == 7) {
            if (this.faceStr == null) {
                ScreenBase cb = CtrlManager.getInstance().getCurScreen();
                ChatInsertAnyOne cia = (ChatInsertAnyOne) CtrlManager.getInstance().openFile(CtrlManager.CHAT_INSERT_ANYONE);
                cia.setPreviousScreen(cb);
                cia.setState((byte) 1, "插入表情");
                cia.setInputContext(this);
                cia.load();
            } else {
                CtrlManager.openWaittingPopUpBox("已经插入了表情!");
            }
        }

    }

    private void text_setString(String text) {
        this.chatContentEdit.setEditString(text);
    }

    /**
     * Stores the code, appends marker "/01" to the edit text and adds the name plus a comma to the
     * attachment label. The task, face and achievement setters below do the same with "/03", "/02"
     * and "/04".
     */
    public void setItemString(String itemCode, String name) {
        this.itemStr = itemCode;
        this.text_setString(this.text_getString() + "/01");
        String attachText = this.attachStatic.getText();
        attachText = attachText + name + ",";
        this.attachStatic.setText(attachText);
    }

    public void setTaskString(String taskCode, String name) {
        this.taskStr = taskCode;
        this.text_setString(this.text_getString() + "/03");
        String attachText = this.attachStatic.getText();
        attachText = attachText + name + ",";
        this.attachStatic.setText(attachText);
    }

    public void setFaceString(String faceCode, String name) {
        this.faceStr = faceCode;
        this.text_setString(this.text_getString() + "/02");
        String attachText = this.attachStatic.getText();
        attachText = attachText + name + ",";
        this.attachStatic.setText(attachText);
    }

    public void setAchievement(String achievementCode, String name) {
        this.achievementStr = achievementCode;
        this.text_setString(this.text_getString() + "/04");
        String attachText = this.attachStatic.getText();
        attachText = attachText + name + ",";
        this.attachStatic.setText(attachText);
    }

    /**
     * Plain substring search that returns the first list entry found anywhere in the text, or null
     * when none is found.
     */
    private String checkChatContent(String strName) {
        String keyWord = null;

        for (int i = 0; i < this.maskKeyWords.length; ++i) {
            keyWord = this.maskKeyWords[i];
            if (strName.indexOf(keyWord) != -1) {
                return keyWord;
            }
        }

        keyWord = null;
        return keyWord;
    }

    private boolean checkChatContentLength(String strName) {
        // Bytes are counted in the platform default charset, so the 500 limit applies to the
        // encoded message including color codes and header, not to its characters.
        byte[] temp = strName.getBytes();
        return temp.length < 500;
    }

    // Replaces the first /01 (item), /02 (face), /03 (task) and /04 (achievement) markers with their attachments
    public String getString(String text) {
        // szName accumulates the output, and index marks the first character of text not yet
        // copied.
        String szName = "";
        int index = 0;
        boolean isOverLay01 = true;
        boolean isOverLay02 = true;
        boolean isOverLay03 = true;
        boolean isOverLay04 = true;

        // Each isOverLay flag turns false once its marker has been replaced, so later copies of
        // that marker stop matching and pass through as plain text.
        for (int i = 0; i < text.length(); ++i) {
            if (text.startsWith("/01", i) && isOverLay01) {
                int start = text.indexOf("/01", i);
                int end = start + 3;
                if (index <= start) {
                    // A marker whose code is still null is dropped: the text before it is copied
                    // but nothing replaces the marker.
                    szName = szName + text.substring(index, start);
                    if (itemStr != null) {
                        szName = szName + this.itemStr + "[CT" + 16777215 + "/CD]";
                        isOverLay01 = false;
                    }
                }

                // Skips past the three-character marker; the loop's ++i then resumes right after
                // it.
                index = end;
                i = end - 1;
            } else if (text.startsWith("/02", i) && isOverLay02) {
                int start = text.indexOf("/02", i);
                int end = start + 3;
                if (index <= start) {
                    szName = szName + text.substring(index, i);
                    if (faceStr != null) {
                        szName = szName + this.faceStr;
                        isOverLay02 = false;
                    }
                }

                index = end;
                i = end - 1;
            } else if (text.startsWith("/03", i) && isOverLay03) {
                int start = text.indexOf("/03", i);
                int end = start + 3;
                if (index <= start) {
                    szName = szName + text.substring(index, i);
                    if (this.taskStr != null) {
                        szName = szName + this.taskStr;
                        isOverLay03 = false;
                    }
                }

                index = end;
                i = end - 1;
            } else if (text.startsWith("/04", i) && isOverLay04) {
                int start = text.indexOf("/04", i);
                int end = start + 3;
                if (index <= start) {
                    szName = szName + text.substring(index, i);
                    if (this.achievementStr != null) {
                        szName = szName + this.achievementStr;
                        isOverLay04 = false;
                    }
                }

                index = end;
                i = end - 1;
            }
        }

        // Copies the tail after the last consumed marker. For example, "a/01b/01" with itemStr "X"
        // becomes "aX[CT16777215/CD]b/01".
        if (index < text.length()) {
            szName = szName + text.substring(index, text.length());
        }

        return szName;
    }
}
