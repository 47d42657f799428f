/*
 * Shows one guild's details and lets its members act on it. initialize stores the guild id and
 * sends an info request. handle parses the 4321 reply into guildModel, and updateUi copies it into
 * the label controls that onInit looked up. Taps and list selections reach notifyEvent, which
 * opens the popup menu, routes chosen labels through processPopupMenu, and handles confirm events
 * for contributing and quitting. A chairman who quits must first pick a co-chairman: the 4314
 * member list fills coChairmanList, and choosing a name there sends a position change request.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;

import java.util.Hashtable;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.model.GuildMemberModel;
import ixvobex.model.GuildModel;
import ixvobex.ui.Edit;

public class GuildSummaryScreen extends ScreenBase {
   public final int UID_CUSTOMSCREEN1 = 5900;
   public final int UID_IMAGEBOX2 = 5902;
   public final int UID_IMAGEBOX3 = 5901;
   public final int UID_TEXTEX4 = 5904;
   public final int UID_IMAGEBOX6 = 5906;
   public final int UID_IMAGEBOX7 = 5907;
   public final int UID_IMAGEBOX8 = 5908;
   public final int UID_STRINGLIST17 = 5909;
   public final int UID_STATIC18 = 5910;
   public final int UID_STRINGLIST19 = 5911;
   /**
    * Confirm ids are wrapped by CtrlManager.makeMyConfirmEvent when a confirm box opens and
    * matched again in notifyEvent's switch. 1 follows the low-contribution warning and 2 follows
    * the quit prompt.
    */
   private static final byte CONFIRM_CONTRIBUTION_OK = 1;
   private static final byte CONFIRM_EXIT_GUILD_OK = 2;
   GuildModel guildModel = new GuildModel();
   Static nameStatic;
   Static chairManStatic;
   StringList popupMenu = null;
   StringList coChairmanList = null;
   ImageBox optionButton = null;
   ImageBox closeButton = null;
   Digit moneyStatic;
   /**
    * True when the screen only views a guild; initialize then hides the option button.
    */
   boolean viewMode = false;
   Digit shengwang;
   Digit numMembers;
   Digit rank;
   Digit levelDigit;
   /**
    * Amount typed into the Edit, kept so that a later confirm event can send the same value.
    */
   private int money = 0;
   /**
    * Label of the chosen action; processPopupMenu compares it against the same literal strings the
    * popup menu was filled with.
    */
   private String menuName = "";
   public GuildSummaryScreen() {
      super();
   }

   /**
    * Must run after onInit, because it uses optionButton, which onInit looks up. The loading
    * indicator waits for header 4321, which handle parses.
    */
   public void initialize(int guildId, boolean viewMode) {
      this.guildModel.id = guildId;
      this.viewMode = viewMode;
      this.optionButton.setVisible(!viewMode);
      CtrlManager.startLoading("正在请求公会详情", (short)4321);
      RequestMaker.sendRequestUnionInfo(MyCanvas.player.id, guildId);
   }

   /**
    * Clears the labels before any data arrives, builds the popup menu and caches the controls. The
    * review-members entry is added only when guildPosition is 2 or less, so the menu has three or
    * four entries.
    */
   public boolean onInit() {
      ((Static)this.getCtrl(10178)).setText("");
      ((Static)this.getCtrl(10179)).setText("");
      ((Digit)this.getCtrl(10184)).setText("");
      ((Digit)this.getCtrl(10186)).setText("");
      ((Digit)this.getCtrl(10187)).setText("");
      ((Digit)this.getCtrl(10188)).setText("");
      ((Digit)this.getCtrl(10217)).setText("");
      this.useDirtyRect = true;
      this.popupMenu = (StringList)this.getCtrl(5909);
      this.coChairmanList = (StringList)this.getCtrl(5911);
      this.optionButton = (ImageBox)this.getCtrl(5907);
      this.closeButton = (ImageBox)this.getCtrl(5908);
      // Both popups are raised above the other controls and stay hidden until the option button or
      // the quit flow shows them.
      this.moveToTop(this.popupMenu);
      this.popupMenu.hide();
      this.popupMenu.clean();
      this.popupMenu.addString("成员列表");
      this.popupMenu.addString("贡献公会");
      if(MyCanvas.player.guildPosition <= 2) {
         this.popupMenu.addString("审核成员");
      }

      this.popupMenu.addString("退出公会");
      this.popupMenu.setPerfectHeight4PopMenu();
      this.coChairmanList.setPerfectHeight4PopMenu();
      this.moveToTop(this.coChairmanList);
      this.coChairmanList.hide();
      this.setFocusedId(5904);
      this.nameStatic = (Static)this.getCtrl(10178);
      this.chairManStatic = (Static)this.getCtrl(10179);
      this.moneyStatic = (Digit)this.getCtrl(10184);
      this.shengwang = (Digit)this.getCtrl(10186);
      this.numMembers = (Digit)this.getCtrl(10187);
      this.rank = (Digit)this.getCtrl(10188);
      this.levelDigit = (Digit)this.getCtrl(10217);
      this.showFinger = false;
      return super.onInit();
   }

   /**
    * Event type 7 on ids 10321 to 10324 picks a menu action directly, without the popup's
    * selection, and 10325 opens file -1. The next block acts on the option and close buttons and
    * on Edit input only while both popups are hidden. While either popup is shown, close hides
    * both, and a selection on either list is processed.
    */
   public void notifyEvent(byte eventType, ItemBase obj) {
      if(eventType == 7) {
         if(obj.getID() == 10321) {
            this.menuName = "成员列表";
            this.processPopupMenu();
         }

         if(obj.getID() == 10322) {
            this.menuName = "审核成员";
            this.processPopupMenu();
         }

         if(obj.getID() == 10323) {
            this.menuName = "贡献公会";
            this.processPopupMenu();
         }

         if(obj.getID() == 10324) {
            this.menuName = "退出公会";
            this.processPopupMenu();
         }

         if(obj.getID() == 10325) {
            CtrlManager.getInstance().openFile(-1);
         }
      }

      if(!this.popupMenu.isVisible() && !this.coChairmanList.isVisible()) {
         if(obj == this.optionButton) {
            this.popupMenu.setVisible(true);
            this.setFocusedId(this.popupMenu.getID());
         } else if(obj == this.closeButton) {
            CtrlManager.getInstance().showScreenBack();
         } else if(eventType == 5) {
            // Below 10000 the player is warned first. Confirming (event 1) still sends the same
            // amount, so the request goes out in both branches.
            this.money = ((Edit)obj).getNumberString();
            if(this.money < 10000) {
               CtrlManager.getInstance().openConfirmPopUpBox(this, "", "\u6ce8\u610f\uff0c\u4e0d\u8db310000\u5c06\u65e0\u6cd5\u83b7\u5f97\u4e2a\u4eba\u5de5\u4f1a\u8d21\u732e\u5ea6", CtrlManager.makeMyConfirmEvent((byte)1));
            } else {
               CtrlManager.startLoading("", (short)4302);
               RequestMaker.sendRequestUnionContribute(MyCanvas.player.id, this.money);
            }
         }
      } else if(obj == this.closeButton) {
         this.popupMenu.hide();
         this.coChairmanList.hide();
      } else if(obj == this.popupMenu) {
         this.menuName = this.popupMenu.getSelString();
         this.processPopupMenu();
      } else if(obj == this.coChairmanList) {
         this.processCochairmanMenu();
      }

      // The confirm id stored when the box opened is decoded here: 1 sends the saved contribution
      // and 2 quits.
      if(CtrlManager.isMyConfirmEvent(eventType)) {
         switch(CtrlManager.makeMyConfirmEvent(eventType)) {
         case 1:
            CtrlManager.startLoading("", (short)4302);
            RequestMaker.sendRequestUnionContribute(MyCanvas.player.id, this.money);
            break;
         case 2:
            byte guildPosition = (byte)MyCanvas.player.guildPosition;
            // Position 1 cannot quit directly. The member list is fetched so that a co-chairman
            // can take over, and the flow continues in onReceiveMemberList.
            if(guildPosition == 1) {
               CtrlManager.startLoading("请稍候...", (short)4314);
               RequestMaker.sendRequestUnionMemberList(MyCanvas.player.id);
            } else {
               CtrlManager.getInstance().showScreenBack();
               // The screen goes back before the quit is sent, and loading waits on either 4302 or
               // 2047.
               CtrlManager.startLoading("", new short[]{(short)4302, (short)2047});
               RequestMaker.sendRequestUnionQuit(MyCanvas.player.id);
            }
         }
      }

   }

   private void updateUi() {
      this.nameStatic.setText(this.guildModel.name);
      this.levelDigit.setText(String.valueOf(this.guildModel.level));
      this.chairManStatic.setText(this.guildModel.chairman);
      this.numMembers.setText(String.valueOf(this.guildModel.numMembers));
      this.moneyStatic.setText(String.valueOf(this.guildModel.gold));
      this.shengwang.setText(String.valueOf(this.guildModel.popularity));
      this.rank.setText(String.valueOf(this.guildModel.rank));
   }

   /**
    * Returns false for headers this screen does not parse. Case 4325 sits after default, but Java
    * still matches it by value, so it shows the contribution result and returns true.
    */
   public boolean handle(Packet packet) {
      int header = packet.getHeader();
      switch(header) {
      case 4302:
         this.onErrorResponse(packet);
         break;
      case 4314:
         this.onReceiveMemberList(packet);
         break;
      case 4321:
         this.guildModel.name = packet.readString();
         this.guildModel.level = packet.readByte();
         this.guildModel.chairman = packet.readString();
         // Masking keeps counts above 127 positive: a raw byte of 0xC8 gives 200 instead of -56.
         this.guildModel.numMembers = (short)(packet.readByte() & 255);
         this.guildModel.gold = packet.readInt();
         this.guildModel.popularity = packet.readUnsignedShort();
         this.updateUi();
         break;
      default:
         return false;
      case 4325:
         int money = packet.readInt();
         int cp = packet.readUnsignedShort();
         CtrlManager.openWaittingPopUpBox("成功增加公会储备金" + money + "，自身增加了公会贡献度" + cp + "点！");
      }

      return true;
   }

   /**
    * Hides the popup first. Every action is refused when the player's guildId differs from the
    * viewed guild, which also covers viewing another guild.
    */
   private void processPopupMenu() {
      this.popupMenu.hide();
      if(MyCanvas.player.guildId != this.guildModel.id) {
         CtrlManager.openWaittingPopUpBox("非公会成员不能操作！");
      } else {
         String menuText = this.menuName;
         if(menuText.equals("成员列表")) {
            CtrlManager.getInstance().openFile(CtrlManager.GUILD_MEMBER_LIST_SCREEN);
         } else if(menuText.equals("贡献公会")) {
            // This menu entry only shows a message; an actual contribution comes through the Edit
            // event path in notifyEvent.
            CtrlManager.openWaittingPopUpBox("此功能暂不开放");
         } else if(menuText.equals("审核成员")) {
            if(MyCanvas.player.guildPosition <= 2) {
               CtrlManager.getInstance().openFile(CtrlManager.GUILD_APPLICATION_LIST_SCREEN);
            } else {
               CtrlManager.openWaittingPopUpBox("你没有权限");
            }
         } else if(menuText.equals("退出公会")) {
            this.doExitGuild();
         }
      }

   }

   private void doExitGuild() {
      byte guildPosition = (byte)MyCanvas.player.guildPosition;
      String confirmInfo;
      if(guildPosition == 1) {
         confirmInfo = "退出公会需指定接手职位的副会长人选。退出公会吗？";
      } else {
         confirmInfo = "如果退出公会，你的人物也会失去当前公会所拥有的公会技能及贡献度。3天后，可以再次加入或创建其他公会。退出公会吗？";
      }

      CtrlManager.getInstance().openConfirmPopUpBox(this, "", confirmInfo, CtrlManager.makeMyConfirmEvent((byte)2));
   }

   /**
    * Fields must be read in reply order: position, name, contribution, online flag, id. Only
    * position 2 members go into the list and into the table keyed by name. A repeated name adds a
    * second list row but overwrites the table entry. If no such member exists, the chairman is
    * told that a co-chairman is needed.
    */
   private void onReceiveMemberList(Packet packet) {
      this.coChairmanList.clean();
      this.coChairmanTable.clear();
      byte numMembers = packet.readByte();

      for(int i = 0; i < numMembers; ++i) {
         GuildMemberModel gmm = new GuildMemberModel();
         gmm.position = packet.readByte();
         gmm.name = packet.readString();
         gmm.contribution = packet.readUnsignedShort();
         gmm.isOnline = packet.readByte() == 1;
         gmm.id = packet.readInt();
         if(gmm.position == 2) {
            this.coChairmanList.addString(gmm.name);
            this.coChairmanTable.put(gmm.name, gmm);
         }
      }

      this.coChairmanList.setPerfectHeight4PopMenu();
      if(this.coChairmanTable.size() > 0) {
         this.coChairmanList.setVisible(true);
         this.setFocusedId(this.coChairmanList.getID());
      } else {
         CtrlManager.openWaittingPopUpBox("必须有指定的副会长接手，会长才能转任并退出公会。");
      }

   }

   /**
    * Sends a position change with value 1 for the selected name, then hides the list; loading
    * waits on header 4302.
    */
   private void processCochairmanMenu() {
      String name = this.coChairmanList.getSelString();
      GuildMemberModel model = (GuildMemberModel)this.coChairmanTable.get(name);
      CtrlManager.startLoading("", (short)4302);
      RequestMaker.sendRequestUnionDegreeChange(MyCanvas.player.id, name, (byte)1);
      this.coChairmanList.hide();
   }

   /**
    * Reads a one-byte error code. Only 28 triggers a reaction, which returns to the previous
    * screen.
    */
   private void onErrorResponse(Packet packet) {
      packet.getHeader();
      int errorCode = packet.readByte();
      switch(errorCode) {
      case 28:
         CtrlManager.getInstance().showScreenBack();
      default:
      }
   }

   /**
    * Maps name to member and is rebuilt on each member list reply. It is cleared together with
    * coChairmanList so the two stay in step.
    */
   Hashtable coChairmanTable = new Hashtable();
}
