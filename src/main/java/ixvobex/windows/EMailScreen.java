/*
 * Implements the mail inbox screen. onInit picks up the list, menu and counter controls, registers
 * with a new MailModel, and asks the server for the mail list behind a loading indicator. When the
 * model notifies this screen through update(Object), loadMail rebuilds the rows and the
 * "selected/total" counter from the model's vector. A pop-up menu is opened and confirmed by key
 * 18 or event type 1, and its chosen label either opens another screen or sends a request. Delete
 * actions go through a confirm box whose answer comes back into notifyEvent as event 3 or
 * EVENT_DEL_ALL_READ_MAILS.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.ScrollTextEx;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.util.Const;

import ixvobex.CtrlManager;
import ixvobex.RequestMaker;
import ixvobex.game.MailData;
import ixvobex.model.MailModel;
import ixvobex.model.MessageCenterModel;

public class EMailScreen extends ScreenBase
{
   /**
    * Event code handed to the confirm box for clearing all read mails, so notifyEvent can tell
    * that answer apart from the single-delete confirmation, which arrives as event 3.
    */
   private static final byte EVENT_DEL_ALL_READ_MAILS = 5;
   private Digit aDigit;
   private StringList aMailList;
   protected MailModel aMailModel;
   private StringList menuString;
   public EMailScreen()
   {
   }

   public final int UID_CUSTOMSCREEN1 = 2800;
   public final int UID_IMAGEBOX2 = 2801;
   public final int UID_IMAGEBOX3 = 2802;
   public final int UID_STATIC4 = 2803;
   public final int UID_STRINGLIST9 = 2809;
   public final int UID_SCROLLTEXTEX10 = 2808;
   public final int UID_IMAGEBOX11 = 2813;
   public final int UID_IMAGEBOX12 = 2811;
   public final int UID_IMAGEBOX13 = 2812;
   public final int UID_STRINGLIST14 = 2810;
   public final int UID_IMAGEBOX88 = 2814;
   public final int UID_IMAGEBOX5 = 2804;
   public final int UID_IMAGEBOX6 = 2805;
   public final int UID_IMAGEBOX7 = 2806;
   public final int UID_IMAGEBOX8 = 2807;
   public final int UID_DIGIT89 = 2815;


   /**
    * Separator between the selected position and the total in the counter text, for example
    * "3/12".
    */
   String dev = "/";

   public boolean onInit()
   {
      useDirtyRect = true;
      
      aMailList = (StringList) getCtrl(UID_STRINGLIST9);
      // Emptied so that no rows are shown before the server's mail list arrives.
      aMailList.clean();
      
      menuString = (StringList)getCtrl(UID_STRINGLIST14);
      // Raised above the other controls so the pop-up menu draws over the mail list.
      moveToTop(menuString);
      
      aDigit = (Digit) getCtrl(UID_DIGIT89);
      
      ((ScrollTextEx) getCtrl(UID_SCROLLTEXTEX10)).txtBorderColor = 0xeadbc0;
      ((ScrollTextEx) getCtrl(UID_SCROLLTEXTEX10)).addText("[附]表示信有附件，[存]不会被系统删除和覆盖.", -1);
      
      // Each screen creates its own model and registers before sending the request, so the reply's
      // state change reaches update(Object).
      aMailModel = new MailModel();
      aMailModel.addObserver(this, false);
      
      RequestMaker.sendRequestMailList();
      CtrlManager.getInstance().startLoading("刷新邮件", new short[]{4156});
      
      return super.onInit();
   }

   /**
    * Rebuilds every row from the model's vector and then refreshes the counter. posx adds 16 per
    * icon plus the pixel width of the sender and title text. For an unread mail with an
    * attachment, posx is 16 + 16 + width("[sender]") + width(title). Icon frames of the _youjian16
    * strip are 0 read, 1 unread, 2 attachment and 3 stored.
    */
   public void loadMail()
   {
      int i, len, posx = 0;
      
      aMailList.clean();
      // Resets the selection, so after any reload the first row is selected again.
      aMailList.resetPos();
      
      if(aMailModel.aMailDataVector.size() > 0)
      {
         len = aMailModel.aMailDataVector.size();
         for(i = 0; i < len; i++)
         {
            MailData data = (MailData) aMailModel.aMailDataVector.elementAt(i);
            
            posx = 0;
            int read = 0;
            
            if(!data.isRead)
               read = 1;   // 新邮件
            String str = AdvancedString.setClipImage("uires/_youjian16", read); // 邮件显示
            posx += 16;
            
            if(data.hasMailItem)
            {
               str += AdvancedString.setClipImage("uires/_youjian16", 2); // 有附件
               posx += 16;
            }
            
            if(data.isStoreMail)
            {
               str += AdvancedString.setClipImage("uires/_youjian16", 3); // 存邮件
               posx += 16;
            }
            
            // Sender names of system mails are drawn in red and all others in brown.
            str +=data.mailSys? AdvancedString.color(0xff0000): AdvancedString.color(0x534235); // 系统信
            str += "[" + data.senderName + "]";
            
            posx += txtFont.stringWidth("[" + data.senderName + "]");
            str += AdvancedString.color(0x328a56); // 邮件标题
            str += data.mailName;
            
            posx += txtFont.stringWidth(data.mailName);
            
            
            // The summed posx is passed along with the markup string as the row's width.
            AdvancedString ad = AdvancedString.createAdvancedString(str, posx);
            
            aMailList.addAdvancedString(ad);
         }
         
      }
      
      // The total comes from mailCount, not from the vector size. With the first of 5 mails
      // selected the text is "1/5", and with no mails it is just "0".
      if(aMailList != null)
         {
         if(aMailModel.mailCount > 0)
            aDigit.setText((aMailList.getSelIndex() + 1) + dev + aMailModel.mailCount);
         else
            aDigit.setText(""+aMailModel.mailCount);
         }
      aDigit.touchDirty();
   }

   /**
    * With no mails the menu offers only new and refresh. For a stored mail the save entry is left
    * out. The width is taken from the first entry plus the border, and the height is LINEHEIGHT
    * times the entry count plus the border, so 4 entries give 4*LINEHEIGHT plus the border. The
    * menu is then centred on the screen.
    */
   private void activeMenuString()
   {
      String [] menu = {"新建邮件", "刷新邮件"};
      
      if(aMailModel.aMailDataVector.size() > 0)
      {
         // The list index is used directly as a vector index, which holds because loadMail adds
         // one row per element in vector order.
         MailData data = (MailData) aMailModel.aMailDataVector.elementAt(aMailList.getSelIndex());
         if(data.isStoreMail)
            menu = new String[]{"查看邮件", "回复邮件", "删除邮件","刷新邮件"};
         else
            menu = new String[]{"查看邮件", "回复邮件", "删除邮件","刷新邮件", "保存邮件"};
      }
      
      // 计算菜单位置 居中显示
      menuString.width = txtFont.stringWidth(menu[0]) + menuString.getOffsetBorderH();
      menuString.height = (menuString.LINEHEIGHT * menu.length) + menuString.getOffsetBorderH();
   
      // 居中显示
      menuString.setProps((Const.UI_RES_SCREEN_WIDTH -  menuString.width)/2, (Const.UI_RES_SCREEN_HEIGHT - menuString.height)/2, 0, 0);
      menuString.init();
      menuString.addStringArray(menu);
      menuString.resetPos();
      activeCtrl(UID_STRINGLIST14, true);
   }
   
   private void disactiveActiveString()
   {
      disactiveCtrl(UID_STRINGLIST14);
   }
   
   /**
    * Dispatches on the selected label text. Whatever entry ran, the menu is closed and focus
    * returns to the mail list.
    */
   private void processMenuString()
   {
      String str = menuString.getSelString();
      
      if(str.equals("新建邮件"))
      {
         SendEMailScreen ses = (SendEMailScreen) CtrlManager.getInstance().openFile(CtrlManager.SEND_EMAIL_SCREEN);
         ses.setPreviousScreen(this);
      }
      else if (str.equals("查看邮件"))
      {
         MailData aMailData = (MailData) aMailModel.aMailDataVector.elementAt(aMailList.getSelIndex());
         // The mail is marked read locally, one entry is dropped from the message-centre count,
         // and the list is rebuilt so the unread icon changes before the detail screen opens.
         if(!aMailData.isRead)
         {
            aMailData.isRead = true;    // 标记为读
            MessageCenterModel.getInstance().removeMail(-1);
            loadMail();
         }
         
         EMailDetailScreen s = (EMailDetailScreen) CtrlManager.getInstance().openFile(CtrlManager.EMAIL_DETAIL_SCREEN);
         s.setPreviousScreen(this);
         s.setEMailTitle(aMailModel);
         // The detail screen receives the model, and the mail's content is requested by its
         // mailID.
         RequestMaker.sendCheckMailInfo(aMailData.mailID);
         CtrlManager.getInstance().startLoading("查看邮件", new short[]{4158});
      }
      else if(str.equals("回复邮件"))
      {
         SendEMailScreen ses = (SendEMailScreen) CtrlManager.getInstance().openFile(CtrlManager.SEND_EMAIL_SCREEN);
         ses.setPreviousScreen(this);
         MailData aMailData = (MailData) aMailModel.aMailDataVector.elementAt(aMailList.getSelIndex());
         ses.setReceiveName(aMailData.senderName);
      }
      else if(str.equals("删除邮件"))
      {
         // Deletion waits for the user's answer, which comes back as notifyEvent event 3.
         CtrlManager.getInstance().openConfirmPopUpBox(this, "删除邮件", "你确定删除此邮件?");
      }
      else if(str.equals("刷新邮件"))
      {
         RequestMaker.sendRequestMailList();
         CtrlManager.getInstance().startLoading("刷新邮件", new short[]{4156});
      }
      else if(str.equals("保存邮件"))
      {
         MailData aMailData = (MailData) aMailModel.aMailDataVector.elementAt(aMailList.getSelIndex());
         // Stored mails are skipped, so no second store request is sent for them.
         if(!aMailData.isStoreMail)
         {
            RequestMaker.sendMailStore(aMailData.mailID);
            CtrlManager.getInstance().startLoading("保存此信", new short[]{4166});
         }
      }
      else if(str.equals("清除已读"))
      {
         CtrlManager.getInstance().openConfirmPopUpBox(this, "删除邮件", "你确定删除所有已读邮件吗?", EVENT_DEL_ALL_READ_MAILS);
      }
      disactiveActiveString();
      setFocusedId(UID_STRINGLIST9);
   }

   /**
    * super.update runs first so keys 13 and 14 have already moved the list selection, and the
    * counter then shows the new position.
    */
   public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime)
   {
      super.update(key, clickKey, nKeyx, nKeyy,fxTime);
      
      if(clickKey == 14 || clickKey == 13)
      {   
         if(aMailList != null)
         {
            if(aMailModel.mailCount > 0)
               aDigit.setText((aMailList.getSelIndex() + 1) + dev + aMailModel.mailCount);
            else
               aDigit.setText(""+aMailModel.mailCount);
         }
         aDigit.touchDirty();
      }
   }
   
   /**
    * Key 18 opens the menu or, when it is already showing, runs the selected entry. Key 19 closes
    * an open menu, and otherwise leaves the screen with openFile(-1).
    */
   public void keyPressed(int clickKey)
   {
      if(clickKey == 18)
      {
         if(!menuString.isVisible())
            activeMenuString();
         else
            processMenuString();
      }
      else if(clickKey == 19)
      {
         if(menuString.isVisible())
         {
            disactiveActiveString();
            setFocusedId(UID_STRINGLIST9);
         }
         else
            CtrlManager.getInstance().openFile(-1);
      }
   }
   
   public void notifyEvent(byte eventType, ItemBase obj)
   {
      // Event 7 carries button presses identified by control ID: leave the screen, compose a new
      // mail, or confirm clearing read mails.
      if(eventType == 7)
      {
         if(obj.getID() == 10427)
         {
            CtrlManager.getInstance().openFile(-1);
         }
         if(obj.getID() == 10409)
         {
            SendEMailScreen ses = (SendEMailScreen) CtrlManager.getInstance().openFile(CtrlManager.SEND_EMAIL_SCREEN);
            ses.setPreviousScreen(this);
         }
         if(obj.getID() == 10410)
         {
            CtrlManager.getInstance().openConfirmPopUpBox(this, "删除邮件", "你确定删除所有已读邮件吗?", EVENT_DEL_ALL_READ_MAILS);
         }
      }
   
      if(eventType == 1)
      {
         if(!menuString.isVisible())
            activeMenuString();
         else
            processMenuString();
      }
      else if(eventType == 3)
      {
         // Deletes whichever row is selected when the confirmation returns, so the selection must
         // not change while the box is open.
         MailData aMailData = (MailData) aMailModel.aMailDataVector.elementAt(aMailList.getSelIndex());
         RequestMaker.sendDelMail(aMailData.mailID);
         CtrlManager.getInstance().startLoading("删除邮件", new short[]{4162});
      }
      else if (eventType == EVENT_DEL_ALL_READ_MAILS)
      {
         RequestMaker.sendDelMailReadAll();
         CtrlManager.getInstance().startLoading("清理已读", new short[]{4164});
      }
   }

   /**
    * mailState is a bit set. Bits 1, 8 and 0x10 reload and clear every flag, while bit 2 reloads
    * and clears only itself. If bits 1 and 2 are both set, the first branch zeroes the state, so
    * the list is rebuilt once.
    */
   public void update(Object observeable)
   {
      if((aMailModel.mailState & 1) != 0
         || (aMailModel.mailState & 8) != 0
         || (aMailModel.mailState & 0x10) != 0)
      {
         loadMail();
         aMailModel.mailState = 0;
      }
      if((aMailModel.mailState & 2) != 0)
      {
         loadMail();
         aMailModel.mailState &= ~2;
      }
   }

   public boolean handle(Packet p)
   {
      // Packets are forwarded to the model, and false is returned while onInit has not yet created
      // one.
      return (aMailModel != null) ? aMailModel.handle(p) : false;
   }
}
