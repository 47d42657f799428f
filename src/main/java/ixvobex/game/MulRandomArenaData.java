/*
 * Holds one arena session's counters, with the kill, chain-kill and defeat counts as strings, the
 * two silver rewards and a timer. It also holds HUD layout offsets that are computed once, when
 * the object is built, from the HUD sprite's module 16 and the panel font. showResult turns the
 * two rewards into a confirmation popup.
 */
package ixvobex.game;

import com.jalrofen.sking.util.Const;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;

public class MulRandomArenaData {
	
	public int timer = -1;
	public String killCount = "0";
	public String chainKillCount = "0";
	public String killedCount = "0";
	public int killingGainMoney = 0;
	public int killedGainMoney = 0;
	
	/**
	 * These initializers run at construction, so the MyCanvas instance, its hudSprite and
	 * panelFont must already exist before this class is instantiated.
	 */
	public int iconHalfModuleHeight = MyCanvas.getInstance().hudSprite.GetModuleHeight(16)/2;
    public int drawNumPx = Const.SCREEN_WIDTH - (MyCanvas.panelFont.getFontHeight() * 3);
    public int drawPx = drawNumPx - MyCanvas.panelFont.getFontHeight() - MyCanvas.getInstance().hudSprite.GetModuleWidth(16);
    public int drawNumPy = iconHalfModuleHeight - (MyCanvas.panelFont.getFontHeight()/2);
    public byte ifShow=0;//活动管理中领了奖励是否显示再次领取按钮
    /** 显示活动奖励 **/
    public void  showResult(){        
        // Each reward line is joined with the literal "NEWLINE" marker, and the total is the plain
        // sum, e.g. 120 + 30 gives 150.
        int totalGain = killingGainMoney + killedGainMoney;
        CtrlManager.getInstance().openConfirmPopUpBox(
            null, 
            "活动奖励", 
            "击败数兑换银币" + killingGainMoney + "NEWLINE" +
            "败北数兑换银币" + killedGainMoney + "NEWLINE" +
            "总共获得银币" + totalGain,
            "确定", "",
            0, 3, 0);
    }
}
