/*
 * Implements the exit prompt screen. Touches are turned into key codes by processTouch, and keys
 * 17, 18 and 19 are routed into notifyEvent together with the matching control. Only UID_STATIC11
 * triggers an action: it returns to the running game, or otherwise stops the socket and opens the
 * logo screen.
 */
package ixvobex.windows;

import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.util.Utils;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;

public class ExitLogoScreen extends ScreenBase{
    public ExitLogoScreen(){
        super();
    }

    public boolean onInit(){
        return true;
    }

    public final int UID_CUSTOMSCREEN209 = 7100;
    public final int UID_BUTTON321 = 2402;
    public final int UID_BUTTON322 = 2404;
    public final int UID_IMAGEBOX44 = 10112;
    public final int UID_STATIC11 = 10118;

    /**
     * Returns 17 only when the point lies strictly inside UID_STATIC11's rectangle, so a control
     * at px 10 with width 100 accepts x from 11 to 109, and edge points give 0. A y of -1 means
     * there is no pointer.
     */
    private int processTouch(int nKeyx, int nKeyy)
    {
        if (nKeyy != -1)
        {
            if (nKeyy < getCtrl(UID_STATIC11).py + getCtrl(UID_STATIC11).height && nKeyy > getCtrl(UID_STATIC11).py)
            {
                if (nKeyx < getCtrl(UID_STATIC11).px + getCtrl(UID_STATIC11).width && nKeyx > getCtrl(UID_STATIC11).px)
                {
                    return 17;
                }
            }
        }
        return 0;
    }

    public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime)
    {
        // A touch is converted only when no key code came in, and the converted code then goes
        // through the same switch and on to super.update.
        if (clickKey == 0 && Utils.isPointerPressed(nKeyx, nKeyy))
        {
            clickKey = processTouch(Utils.getPointerX(nKeyx), Utils.getPointerY(nKeyy));
        }
        switch(clickKey)
        {
        case 17:
            ExitLogoScreen.this.notifyEvent((byte) 0, getCtrl(UID_STATIC11));
            break;
        case 18:
            ExitLogoScreen.this.notifyEvent((byte) 0, getCtrl(UID_BUTTON321));
            break;
        case 19:
            ExitLogoScreen.this.notifyEvent((byte) 0, getCtrl(UID_BUTTON322));
            break;
        }
        super.update(key, clickKey, nKeyx, nKeyy, fxTime);
    }

   public void notifyEvent(byte eventType, ItemBase obj)
   {
      if(obj.getID() == UID_BUTTON321)
      {
      }
      else if(obj.getID() == UID_BUTTON322)
      {
      }
      else if(obj.getID() == UID_STATIC11)
      {
          // While a game is running, the screen returns to it. Otherwise any socket is stopped
          // before the logo screen opens.
          if (MyCanvas.getInstance().isGaming()) {
              CtrlManager.getInstance().showScreenBack2();
          }else {
              if (MyCanvas.socket != null) {
                  MyCanvas.socket.stop();
              }
              

              CtrlManager.getInstance().openFile(CtrlManager.LOGOSCREEN);
          }
      }
   }
}
