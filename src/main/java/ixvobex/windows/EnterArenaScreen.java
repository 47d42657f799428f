/*
 * Implements a lazily created singleton dialog for entering the arena, with two selectable image
 * boxes and four number displays. onInit clears the numbers, holds off painting, and registers
 * with the shared ArenaModel. The model's observer callback then fills the numbers and allows
 * painting. Keys 13 and 14 cycle the selection with wraparound, and the confirm controls send an
 * arena request carrying the chosen index. destroy unregisters from the model and clears the
 * singleton, so the next getInstance builds a fresh screen.
 */
package ixvobex.windows;

import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;

import ixvobex.CtrlManager;
import ixvobex.RequestMaker;
import ixvobex.model.ArenaModel;

public class EnterArenaScreen extends ScreenBase
{
    private static EnterArenaScreen instance;

    public EnterArenaScreen()
    {
        super(0, 0, 0, -1);
    }

    public static EnterArenaScreen getInstance()
    {
        if(instance == null)
            instance = new EnterArenaScreen();
        return instance;
    }

    public boolean onInit()
    {
        // Texts are cleared through getCtrl because aDigit is only filled further down. The loop
        // relies on the four digit IDs being consecutive, from 3218 to 3221.
        for(int i = 0; i < aDigit.length; i++)
            ((Digit) getCtrl(UID_DIGIT21 + i)).setText("");
        // Painting stays off until update(Object) has received arena data.
        readyToPaint = false;

        // Relies on the two selectable boxes having consecutive IDs, 3205 and 3206.
        for(int i = 0; i < imgBoxSel.length; i++)
            imgBoxSel[i] = (ImageBox) getCtrl(UID_IMAGEBOX25 + i);

        for(int i = 0; i < aDigit.length; i++)
            aDigit[i] = (Digit) getCtrl(UID_DIGIT21 + i);
		aArenaModel.addObserver(this);

        setFocusedId(UID_IMAGEBOX25);
        return super.onInit();
    }

    /**
     * Wraps at both ends: with two boxes, moving -1 from 0 gives 1, and moving +1 from 1 gives 0.
     * The selected box shows frame 0 and gets focus, and the other shows frame 1.
     */
    private void moveImageBoxSel(int move)
    {
        curIndex += move;
        if(curIndex < 0)
            curIndex = imgBoxSel.length - 1;
        if(curIndex >= imgBoxSel.length)
            curIndex = 0;
        for(int i = 0; i < imgBoxSel.length; i++)
        {
            if(i == curIndex)
            {
                imgBoxSel[i].imgIndex = 0;
                setCtrlFocus(imgBoxSel[i]);
            }
            else
                imgBoxSel[i].imgIndex = 1;
        }
    }

    public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime)
    {
        boolean b = false;
        switch(clickKey)
        {

            case 13:
                moveImageBoxSel(-1);
                b = true;
                break;
            case 14:
                moveImageBoxSel(1);
                b = true;
                break;
        }
        // Keys 13 and 14 are consumed here and not passed to super.update, so the default handling
        // does not also act on them.
        if(!b)
            super.update(key, clickKey, nKeyx, nKeyy,fxTime);
    }

    public void notifyEvent(byte eventType, ItemBase obj)
    {
        if(eventType == 7)
        {
            if(obj.getID() == 10379)
            {
                CtrlManager.getInstance().openFile(-1);
            }
            if(obj.getID() == 10378)
            {
                // The selected box index is sent as a byte together with the model's arena_id, and
                // the dialog then closes.
                RequestMaker.sendRequestArena(aArenaModel.arena_id, (byte) curIndex);
                CtrlManager.getInstance().openFile(-1);
            }
        }
        // Runs for every event type, not only event 7. The accept box sends the request, except
        // for index 1, which only shows a notice, and UID_IMAGEBOX7 closes the dialog.
        switch(obj.getID())
        {
            case UID_IMAGEBOX6:
                if(curIndex == 1)
                    CtrlManager.getInstance().openWaittingPopUpBox("暂无此功能!");
                else
                {
                    RequestMaker.sendRequestArena(aArenaModel.arena_id, (byte) curIndex);
                    CtrlManager.getInstance().openFile(-1);
                }
                break;

            case UID_IMAGEBOX7:
                CtrlManager.getInstance().openFile(-1);
                break;

        }
    }

    public void destroy()
    {
        super.destroy();
        // Unregistering stops model changes from reaching a closed screen, and clearing instance
        // forces getInstance to build a new one.
        aArenaModel.removeObserver(this);
		instance = null;
    }

    public void update(Object observeable)
    {
        // Bit 1 of arenaState signals fresh data. The four values fill the digits in ID order, and
        // only that bit is cleared before painting is enabled.
        if((aArenaModel.arenaState & 1) != 0)
        {
            int[] digital = {aArenaModel.wastMoney, aArenaModel.fatigue, aArenaModel.getMoney, aArenaModel.score};

            for(int i = 0; i < aDigit.length; i++)
                aDigit[i].setText("" + digital[i]);

            aArenaModel.arenaState &= ~1;
            readyToPaint = true;
            return;
        }
    }


    public final int UID_CUSTOMSCREEN1 = 3200;
    public final int UID_IMAGEBOX2 = 3201;
    public final int UID_IMAGEBOX3 = 3202;
    public final int UID_STATIC4 = 3203;
    public final int UID_IMAGEBOX5 = 3222;
    public final int UID_IMAGEBOX6 = 3223;
    public final int UID_IMAGEBOX7 = 3224;
    public final int UID_STATIC8 = 3204;
    public final int UID_STATIC9 = 3207;
    public final int UID_STATIC10 = 3208;
    public final int UID_STATIC11 = 3209;
    public final int UID_IMAGEBOX13 = 3210;
    public final int UID_IMAGEBOX14 = 3211;
    public final int UID_STATIC15 = 3212;
    public final int UID_STATIC16 = 3213;
    public final int UID_STATIC18 = 3215;
    public final int UID_STATIC19 = 3216;
    public final int UID_STATIC20 = 3217;
    public final int UID_DIGIT21 = 3218;
    public final int UID_DIGIT22 = 3219;
    public final int UID_DIGIT23 = 3220;
    public final int UID_DIGIT24 = 3221;

    /**
     * Starts at 0 for each new instance, so the first box is selected by default.
     */
    private int curIndex;
    public final int UID_IMAGEBOX25 = 3205;
    public final int UID_IMAGEBOX26 = 3206;
    ArenaModel aArenaModel = ArenaModel.getInstance();
    private ImageBox[] imgBoxSel = new ImageBox[2];
    private Digit[] aDigit = new Digit[4];
}
