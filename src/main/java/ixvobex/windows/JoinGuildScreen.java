/*
 * Lists guilds page by page and lets a player view a guild or apply to join one. onInit shows a
 * placeholder and requests the first batch. Each 4317 reply is appended to guildVector, and
 * updateGuildListUi renders the current page of ten. Page flips come from touches in update.
 * Selections from keys or list taps go through keyPressed, notifyEvent and processPopupMenu, which
 * open GuildSummaryScreen in view mode or raise a join confirm whose answer sends the join
 * request. Players already in a guild skip the popup and go straight to the summary.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.util.Utils;

import java.util.Vector;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.model.GuildModel;

public class JoinGuildScreen extends ScreenBase {
   public final int UID_CUSTOMSCREEN1 = 5700;
   public final int UID_IMAGEBOX2 = 5701;
   public final int UID_IMAGEBOX3 = 5702;
   public final int UID_STATIC4 = 5703;
   public final int UID_STRINGLIST9 = 5709;
   public final int UID_IMAGEBOX11 = 5713;
   public final int UID_IMAGEBOX12 = 5711;
   public final int UID_IMAGEBOX13 = 5712;
   public final int UID_STRINGLIST14 = 5710;
   public final int UID_IMAGEBOX88 = 5714;
   public final int UID_IMAGEBOX5 = 5704;
   public final int UID_IMAGEBOX6 = 5705;
   public final int UID_IMAGEBOX7 = 5706;
   public final int UID_IMAGEBOX8 = 5707;
   public final int UID_DIGIT89 = 5715;
   /**
    * Confirm id sent with the join prompt and matched in notifyEvent's confirm branch.
    */
   private static final byte CONFIRM_JOIN_GUILD_OK = 1;
   /**
    * Rows per page, used both for rendering and for mapping a list row back to its guildVector
    * index.
    */
   private int numGuildPerPage = 10;
   StringList guildList = null;
   Digit pageNumber = null;
   ImageBox okButton = null;
   ImageBox cancelButton = null;
   StringList popupMenu = null;
   /**
    * All guilds received so far, in arrival order. Replies are appended and the vector is never
    * cleared, so a guild's index is pageIndex * numGuildPerPage + row.
    */
   Vector guildVector = new Vector();
   int pageIndex = 0;
   int pageTotal = 0;
   /**
    * Batch counter sent with each list request. It is post-incremented, so the first request sends
    * 0 and the next sends 1.
    */
   private byte reqestCount = 0;
   private GuildModel currentGuild = null;

   public JoinGuildScreen() {
      super();
   }

   /**
    * The placeholder row stays until a non-empty reply arrives, because updateGuildListUi leaves
    * the list untouched while guildVector is empty.
    */
   public boolean onInit() {
      super.onInit();
      CtrlManager.getInstance();
      CtrlManager.startLoading("正在请求公会列表",new short[]{4317});
      this.guildList = (StringList)this.getCtrl(5709);
      this.guildList.clean();
      this.guildList.addAdvancedString(AdvancedString.createAdvancedString("当前没有公会", this.guildList.width));
      this.guildList.init();
      this.guildList.setVisible(true);
      this.popupMenu = (StringList)this.getCtrl(5710);
      this.popupMenu.hide();
      this.popupMenu.clean();
      this.popupMenu.addString("查看");
      this.popupMenu.addString("申请加入");
      this.popupMenu.setPerfectHeight4PopMenu();
      this.moveToTop(this.popupMenu);
      this.pageNumber = (Digit)this.getCtrl(5715);
      this.okButton = (ImageBox)this.getCtrl(5711);
      this.cancelButton = (ImageBox)this.getCtrl(5712);
      RequestMaker.sendRequestGuildList(MyCanvas.player.id, this.reqestCount++);
      return true;
   }

   /**
    * Only 4317 is consumed. Its case falls into default, which returns true after it and false for
    * any other header.
    */
   public boolean handle(Packet packet) {
      boolean handled = false;
      switch(packet.getHeader()) {
      case 4317:
         this.onResGuildList(packet);
         handled = true;
      default:
         return handled;
      }
   }

   // Taps on the page bar row, left or right of the page arrows, flip pages
   private int processTouch(int nKeyx, int nKeyy) {
      if(nKeyy != -1 && nKeyy < this.getCtrl(5704).py + this.getCtrl(5704).height && nKeyy > this.getCtrl(5704).py) {
         if(nKeyx < this.getCtrl(10165).px) {
            return 11;
         } else {
            return nKeyx > this.getCtrl(10242).px?12:0;
         }
      } else {
         return 0;
      }
   }

   /**
    * Touches become the same codes 11 and 12 that keys produce. The base screen processes input
    * before the page flip is applied.
    */
   public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime) {
      if(clickKey == 0 && Utils.isPointerPressed(nKeyx, nKeyy)) {
         clickKey = this.processTouch(Utils.getPointerX(nKeyx), Utils.getPointerY(nKeyy));
         if(clickKey == 19) {
            nKeyx = -1;
            nKeyy = -1;
         }
      }

      super.update(key, clickKey, nKeyx, nKeyy, fxTime);
      switch(clickKey) {
      case 11:
         this.flipPage(false);
         break;
      case 12:
         this.flipPage(true);
         // Reaching the last known page asks for the next batch. For example, 25 guilds make three
         // pages, so moving to page index 2 sends a request, and the new rows raise pageTotal when
         // they arrive.
         if(this.pageIndex + 1 == this.pageTotal) {
            RequestMaker.sendRequestGuildList(MyCanvas.player.id, this.reqestCount++);
         }
      }

   }

   /**
    * While the popup has focus, 18 runs the chosen item, and 19 closes the popup and returns focus
    * to the list. Otherwise 18 opens the popup when guildId is 0 or the summary directly for a
    * guild member, and 19 opens file -1.
    */
   public void keyPressed(int clickKey) {
      if(!this.popupMenu.isFocused()) {
         if(clickKey == 18) {
            if(MyCanvas.player.guildId == 0) {
               this.popupMenu.setVisible(true);
               this.setFocusedId(this.popupMenu.getID());
            } else {
               this.popupMenu.getSelIndex();
               if(!this.guildVector.isEmpty()) {
                  // Global index example: page index 1, row 3 gives 1 * 10 + 3 = 13.
                  this.currentGuild = (GuildModel)this.guildVector.elementAt(this.pageIndex * this.numGuildPerPage + this.guildList.getSelIndex());
                  GuildSummaryScreen gss = (GuildSummaryScreen)CtrlManager.getInstance().openFile(CtrlManager.GUILD_SUMMARY_SCREEN);
                  gss.setPreviousScreen(this);
                  gss.initialize(this.currentGuild.id, true);
                  // The summary gets viewMode true, which hides its option button. The screen and
                  // three of its controls are then stretched or shifted down by 130.
                  gss.height += 130;
                  gss.getCtrl(10189).py += 130;
                  gss.getCtrl(10190).py += 130;
                  gss.getCtrl(10071).height += 130;
               } else {
                  this.currentGuild = null;
               }
            }
         } else if(clickKey == 19) {
            CtrlManager.getInstance().openFile(-1);
         }
      } else {
         if(clickKey == 18) {
            this.processPopupMenu();
         }

         if(clickKey == 19) {
            this.popupMenu.hide();
            this.setFocusedId(this.guildList.getID());
            this.touchDirty();
         }
      }

   }

   /**
    * Event 7 on control 10423 acts as key 19. A tap (event 1) on the list toggles the popup, or
    * opens the summary directly for guild members. A tap on the popup runs its item.
    */
   public void notifyEvent(byte eventType, ItemBase obj) {
      if(obj.getID() == 10423 && eventType == 7) {
         this.keyPressed(19);
      } else if(!CtrlManager.isMyConfirmEvent(eventType)) {
         if(obj == this.guildList && eventType == 1) {
            if(this.popupMenu.isVisible()) {
               this.popupMenu.hide();
            } else if(MyCanvas.player.guildId == 0) {
               this.popupMenu.setVisible(true);
               this.setFocusedId(this.popupMenu.getID());
            } else {
               this.popupMenu.getSelIndex();
               if(!this.guildVector.isEmpty()) {
                  this.currentGuild = (GuildModel)this.guildVector.elementAt(this.pageIndex * this.numGuildPerPage + this.guildList.getSelIndex());
                  GuildSummaryScreen gss = (GuildSummaryScreen)CtrlManager.getInstance().openFile(CtrlManager.GUILD_SUMMARY_SCREEN);
                  gss.setPreviousScreen(this);
                  gss.initialize(this.currentGuild.id, true);
                  gss.height += 130;
                  gss.getCtrl(10189).py += 130;
                  gss.getCtrl(10190).py += 130;
                  gss.getCtrl(10071).height += 130;
               } else {
                  this.currentGuild = null;
               }
            }
         } else if(obj == this.popupMenu && eventType == 1) {
            this.processPopupMenu();
         }
      } else {
         // Confirm 1 sends the join request for currentGuild, which was set when the popup item
         // was processed; loading waits on 4302 or 2047.
         switch(CtrlManager.makeMyConfirmEvent(eventType)) {
         case 1:
            CtrlManager.getInstance().openFile(-1);
            CtrlManager.getInstance();
            CtrlManager.startLoading("正在操作中", new short[]{(short)4302, (short)2047});
            RequestMaker.sendRequestJoinGuild(MyCanvas.player.id, this.currentGuild.id);
         }
      }

   }

   /**
    * Skips a leading byte and reads the count as an unsigned short. Each guild follows as id,
    * name, level, popularity, in that order.
    */
   private void onResGuildList(Packet packet) {
      packet.readByte();
      int numGuilds = packet.readUnsignedShort();

      for(int i = 0; i < numGuilds; ++i) {
         GuildModel gm = new GuildModel();
         gm.id = packet.readInt();
         gm.name = packet.readString();
         gm.level = packet.readByte();
         gm.popularity = packet.readUnsignedShort();
         this.guildVector.addElement(gm);
      }

      this.updateGuildListUi();
   }

   /**
    * pageTotal is ceiling division: 25 guilds give 25/10 = 2 plus 1 for the remainder, so 3 pages,
    * while 20 guilds give exactly 2. Rows start at pageIndex * 10 and stop early at the end of the
    * vector, so the last page may be shorter.
    */
   private void updateGuildListUi() {
      if(!this.guildVector.isEmpty()) {
         this.pageTotal = this.guildVector.size() / this.numGuildPerPage;
         this.pageTotal += this.guildVector.size() % this.numGuildPerPage == 0?0:1;
         this.guildList.clean();

         for(int i = 0; i < this.numGuildPerPage; ++i) {
            int index = i + this.pageIndex * this.numGuildPerPage;
            if(index >= this.guildVector.size()) {
               break;
            }

            GuildModel gm = (GuildModel)this.guildVector.elementAt(index);
            // locate places level and popularity at x positions 350 and 400, measured relative to
            // the list's px, so the columns line up.
            String line = gm.name + AdvancedString.locate(350 - this.guildList.px) + " Lv" + gm.level + AdvancedString.locate(400 - this.guildList.px) + " 威望：" + gm.popularity;
            this.guildList.addAdvancedString(AdvancedString.createAdvancedString(line, this.guildList.width));
         }

         // Shown one-based, e.g. "2/3" for pageIndex 1.
         this.pageNumber.setText((this.pageIndex + 1) + "/" + this.pageTotal);
      }

   }

   /**
    * Hides the popup and refocuses the list before acting. Selection index 0 views the guild on
    * the chosen row of the current page, and 1 asks for join confirmation.
    */
   private void processPopupMenu() {
      this.popupMenu.hide();
      this.setFocusedId(this.guildList.getID());
      int index = this.popupMenu.getSelIndex();
      if(!this.guildVector.isEmpty()) {
         this.currentGuild = (GuildModel)this.guildVector.elementAt(this.pageIndex * this.numGuildPerPage + this.guildList.getSelIndex());
         switch(index) {
         case 0:
            GuildSummaryScreen gss = (GuildSummaryScreen)CtrlManager.getInstance().openFile(CtrlManager.GUILD_SUMMARY_SCREEN);
            gss.setPreviousScreen(this);
            gss.initialize(this.currentGuild.id, true);
            gss.height += 130;
            gss.getCtrl(10189).py += 130;
            gss.getCtrl(10190).py += 130;
            gss.getCtrl(10071).height += 130;
            break;
         case 1:
            CtrlManager.getInstance().openConfirmPopUpBox(this, "", "申请加入此公会？", CtrlManager.makeMyConfirmEvent((byte)1));
         }
      } else {
         this.currentGuild = null;
      }

   }

   /**
    * Steps one page and clamps the index between 0 and pageTotal - 1, so flipping past either end
    * redraws the same page.
    */
   private void flipPage(boolean forward) {
      this.pageIndex += forward?1:-1;
      this.pageIndex = Utils.sClampInt(0, this.pageIndex, this.pageTotal - 1);
      this.updateGuildListUi();
   }
}
