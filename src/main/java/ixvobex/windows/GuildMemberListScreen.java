/*
 * Lists the player's guild members and lets an officer act on one of them. onInit builds the popup
 * of four appoint rows and one kick row, then asks for the list. handle rebuilds the members
 * vector and the visible rows from each reply in the same order, so a row's index picks its model.
 * Tapping the list opens or closes the popup, and tapping a popup row sends the action for the
 * selected member's name and asks for the list again.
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
import ixvobex.model.GuildMemberModel;

/**
 * Members of the player's own guild (4313 → 4314). A chairman or co-chairman taps a member for
 * the officer menu: appoint to a position (4310) or kick (4301). Each action asks for the list
 * again, so the rows show the server's result.
 */
public class GuildMemberListScreen extends ScreenBase {
   public final int UID_STRINGLIST1 = 5801;
   public final int UID_STRINGLIST2 = 5802;
   public final int UID_IMAGEBOX3 = 5803;
   StringList memberList = null;
   StringList popupMenu = null;
   /**
    * One model per row of memberList, in the same order; notifyEvent indexes it by the list's
    * selection.
    */
   Vector members = new Vector();

   public GuildMemberListScreen() {
      super();
   }

   public boolean onInit() {
      super.onInit();
      this.memberList = (StringList)this.getCtrl(UID_STRINGLIST1);
      this.memberList.clean();
      this.popupMenu = (StringList)this.getCtrl(UID_STRINGLIST2);
      this.popupMenu.hide();
      this.popupMenu.clean();
      // Menu index i appoints to position i + 1 (chairman .. ordinary member); the last row kicks.
      for(int position = 1; position <= 4; ++position) {
         this.popupMenu.addString("任命为" + GuildMemberModel.getPositionName(position));
      }

      // Index 4, after the four appoint rows; notifyEvent treats any index from 4 up as a kick.
      this.popupMenu.addString("踢出公会");
      this.popupMenu.setPerfectHeight4PopMenu();
      this.moveToTop(this.popupMenu);
      this.setFocusedId(UID_STRINGLIST1);
      this.requestList();
      return true;
   }

   private void requestList() {
      // The loading state names 4314, the reply that handle consumes.
      CtrlManager.startLoading("正在请求成员列表", (short)4314);
      RequestMaker.sendRequestUnionMemberList(MyCanvas.player.id);
   }

   /**
    * 4314: byte count, then per member byte position, string name, u16 contribution, byte online
    * (1), int id, as GuildSummaryScreen reads it.
    */
   public boolean handle(Packet packet) {
      if(packet.getHeader() != 4314) {
         return false;
      }

      // Both are emptied first, so the reply after an action replaces the rows rather than adding
      // to them.
      this.members.removeAllElements();
      this.memberList.clean();
      // A signed byte; the loop runs only while it is positive, so a count of 0 leaves both lists
      // empty.
      byte numMembers = packet.readByte();

      for(int i = 0; i < numMembers; ++i) {
         GuildMemberModel gmm = new GuildMemberModel();
         gmm.position = packet.readByte();
         gmm.name = packet.readString();
         gmm.contribution = packet.readUnsignedShort();
         gmm.isOnline = packet.readByte() == 1;
         gmm.id = packet.readInt();
         this.members.addElement(gmm);
         String line = gmm.name + AdvancedString.locate(220) + GuildMemberModel.getPositionName(gmm.position) + AdvancedString.locate(360) + "贡献：" + gmm.contribution + AdvancedString.locate(520) + (gmm.isOnline?"在线":"离线");
         this.memberList.addAdvancedString(AdvancedString.createAdvancedString(line, this.memberList.width));
      }

      return true;
   }

   public void keyPressed(int clickKey) {
      if(clickKey == 19) {
         CtrlManager.getInstance().showScreenBack();
      }

   }

   public void notifyEvent(byte eventType, ItemBase obj) {
      if(eventType == 7 && obj.getID() == UID_IMAGEBOX3) {
         CtrlManager.getInstance().showScreenBack();
      } else if(eventType == 1 && obj == this.memberList) {
         // A tap on the list while the menu shows only closes it.
         if(this.popupMenu.isVisible()) {
            this.popupMenu.hide();
         } else if(MyCanvas.player.guildPosition > 2) {
            CtrlManager.openWaittingPopUpBox("你没有权限");
         } else if(!this.members.isEmpty()) {
            this.popupMenu.setVisible(true);
            this.setFocusedId(this.popupMenu.getID());
         }
      } else if(eventType == 1 && obj == this.popupMenu) {
         this.popupMenu.hide();
         this.setFocusedId(this.memberList.getID());
         String name = ((GuildMemberModel)this.members.elementAt(this.memberList.getSelIndex())).name;
         int index = this.popupMenu.getSelIndex();
         if(index < 4) {
            // index + 1 turns menu row 0 into position 1, the chairman, and row 3 into position 4.
            RequestMaker.sendRequestUnionDegreeChange(MyCanvas.player.id, name, (byte)(index + 1));
         } else {
            RequestMaker.sendRequestUnionKickMember(MyCanvas.player.id, name);
         }

         // Asked right after the action, so the rows are rebuilt from the server's next reply.
         this.requestList();
      }

   }
}
