/*
 * Lists the applicants from reply 4304 and sends an answer for one of them. onInit sets up both
 * string lists and sends the first request. handle rebuilds the names vector and the visible rows
 * together, so row i of applicantList belongs to element i of names. A tap on a row shows the
 * popup menu. A tap on the popup hides it, answers for the selected row and asks for the list
 * again.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.StringList;

import java.util.Vector;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Role;

/**
 * Applications to join the player's guild, for a chairman or co-chairman (4303 → 4304). Tapping
 * an applicant offers accept (4306) or refuse (4305); each answer asks for the list again.
 */
public class GuildApplicationListScreen extends ScreenBase {
   public final int UID_STRINGLIST1 = 6001;
   public final int UID_STRINGLIST2 = 6002;
   public final int UID_IMAGEBOX3 = 6003;
   StringList applicantList = null;
   StringList popupMenu = null;
   /**
    * Applicant names in row order. The answer takes its name from here by the selected row index,
    * since the row text also holds the level and profession.
    */
   Vector names = new Vector();

   public GuildApplicationListScreen() {
      super();
   }

   public boolean onInit() {
      super.onInit();
      this.applicantList = (StringList)this.getCtrl(UID_STRINGLIST1);
      this.applicantList.clean();
      this.popupMenu = (StringList)this.getCtrl(UID_STRINGLIST2);
      // The popup starts hidden and empty and then gets its two entries, so index 0 is accept and
      // 1 is refuse, as notifyEvent reads them.
      this.popupMenu.hide();
      this.popupMenu.clean();
      this.popupMenu.addString("接受");
      this.popupMenu.addString("拒绝");
      this.popupMenu.setPerfectHeight4PopMenu();
      this.moveToTop(this.popupMenu);
      this.setFocusedId(UID_STRINGLIST1);
      this.requestList();
      return true;
   }

   private void requestList() {
      CtrlManager.startLoading("正在请求申请列表", (short)4304);
      RequestMaker.sendUnionCheckApplication(MyCanvas.player.id);
   }

   /**
    * 4304: byte count (0..255), then per applicant string name, byte level, byte profession
    * (1..3).
    */
   public boolean handle(Packet packet) {
      if(packet.getHeader() != 4304) {
         return false;
      }

      // Names and rows are both cleared before refilling, so each reply replaces the list instead
      // of adding to it.
      this.names.removeAllElements();
      this.applicantList.clean();
      // Masked with 255 so a count above 127 is not read as negative; a byte of -1 gives 255
      // applicants.
      int count = packet.readByte() & 255;

      for(int i = 0; i < count; ++i) {
         String name = packet.readString();
         byte level = packet.readByte();
         byte profession = packet.readByte();
         this.names.addElement(name);
         String line = name + AdvancedString.locate(220) + "Lv" + level + AdvancedString.locate(360) + Role.getProfessionName(profession);
         this.applicantList.addAdvancedString(AdvancedString.createAdvancedString(line, this.applicantList.width));
      }

      return true;
   }

   public void keyPressed(int clickKey) {
      // Key 19 is the back key that Game sends for Android's Back.
      if(clickKey == 19) {
         CtrlManager.getInstance().showScreenBack();
      }

   }

   public void notifyEvent(byte eventType, ItemBase obj) {
      if(eventType == 7 && obj.getID() == UID_IMAGEBOX3) {
         CtrlManager.getInstance().showScreenBack();
      } else if(eventType == 1 && obj == this.applicantList) {
         if(this.popupMenu.isVisible()) {
            this.popupMenu.hide();
         } else if(!this.names.isEmpty()) {
            this.popupMenu.setVisible(true);
            this.setFocusedId(this.popupMenu.getID());
         }
      } else if(eventType == 1 && obj == this.popupMenu) {
         this.popupMenu.hide();
         this.setFocusedId(this.applicantList.getID());
         // The list's selection is still the row tapped before the popup opened.
         String name = (String)this.names.elementAt(this.applicantList.getSelIndex());
         if(this.popupMenu.getSelIndex() == 0) {
            RequestMaker.sendUnionAcceptApplication(MyCanvas.player.id, name);
         } else {
            RequestMaker.sendUnionRefuseApplication(MyCanvas.player.id, name);
         }

         // Asking again right after the answer lets the next 4304 reply show the applicants left.
         this.requestList();
      }

   }
}
