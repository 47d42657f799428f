/*
 * A screen that holds a list of child controls, draws them over its own background, title bar and
 * soft-key strip, and routes key and touch input to them. Each update first fires the left or
 * right system control for click keys 18 and 19. On touch screens it then hit-tests the visible
 * controls from last to first, moves focus and forwards the pointer to the focused control; next
 * it asks the focused control for a neighbour id to move focus by key, and last it runs the
 * keyPressed/keyPepeated hooks and advances the registered sprite animations. Focus lives in two
 * fields, focusedID and focusedCtrl; setFocusedId changes both, while setSelectCtrl, cleanCtrls
 * and removeSubCtrl change focusedCtrl alone. newCtrl builds a screen from a file reader in a
 * fixed field order and then calls init.
 */
package com.jalrofen.sking.ui;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.OFileReader;
import com.jalrofen.sking.util.Observer;
import com.jalrofen.sking.util.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ixvobex.MyCanvas;

// 屏幕类, 可以包含很多控件


public class ScreenBase extends ItemBase implements EventListener,Observer {
	/**
	 * Values stored by setScreenType, which newCtrl fills from the file.
	 */
	public static final int TYPE_NORMAL_SCREEN = 0;
	public static final int TYPE_POP_SCREEN = 1;	
	public  boolean enableHelp = false;  
    public  int helpDisplayCount=0;  
	public  GameImage titleImage;
	public  GameImage softKeyImage;
	public  GameImage softKeyBgImage;
	private int screenType;
	public static Font font = null;
	protected static final String[] softKeyImages = {
		   "菜单", "确定", "返回", "取消", "拾取", "选择","放弃","关闭","镶嵌","精炼","合成","寻路","训练"
	   };

	/**
	 * -1 means no system control is set, so updateSysCtrl finds nothing unless a control has id
	 * -1.
	 */
	private int leftSysCtrlID  = -1;
	private int rightSysCtrlID = -1;
	
	/**
	 * Frame index into the horizontal softKeyImage strip, where frame i starts at x = i *
	 * imgWidth; -1 hides the key, and draw clamps any other value and writes it back.
	 */
	public  int leftSoftKeyImageIndex; 
	public  int rightSoftKeyImageIndex;
	/**
	 * Can hold an id whose control is not resolved yet; InitFocused resolves it later into
	 * focusedCtrl.
	 */
	private int focusedID = -1;
	/**
	 * Sprites in this vector are advanced at the end of each update and painted after the controls
	 * in paint.
	 */
	private Vector animationVector = new Vector(5);
	 /**
	  * Position of the last pointer press on a control; touchScreen passes it to touchItemBase
	  * together with the current position.
	  */
	 private int pressedPointerX = -1;
	 private int pressedPointerY = -1;
	/**
	 * Last pointer position given to update, used by touchScreen and by draw for the focused
	 * control's pointer area.
	 */
	public int drawPointerX;
	public int drawPointerY;
	public boolean useDirtyRect = true;
	
	public String title = "无标题";
	
	public boolean titleVisible = false;

	public boolean softkeyVisible = false;

	public boolean readyToPaint = true;
	public boolean showFinger = false;
	
	public boolean fullScreen = true;

	//帮助内容
	public AdvancedString helpContent;

	public ScreenBase() {
		// Zero size, mode 0 and border type -1.
		this(0, 0, 0, -1);
	}

	public ScreenBase(int w, int h, int mode, int borderType) {
		super(w, h, mode, borderType);
		// font is static, so each new screen resets it for every screen.
		font = Const.fontSmall;
		helpContent = AdvancedString.createAdvancedString("这里是帮助内容。", 120);
	}
	//控件列表, 绘制和更新时逐一遍历
	private Vector ctrlsList = new Vector();
	public  ItemBase focusedCtrl=null;//当前被选中的控件
	
	/**
	 * Resolves a stored focus id, then loads images for the visible bars; a titleImage already
	 * set, for example by newCtrl, is kept, but the soft-key images are loaded again on every
	 * call.
	 */
	public boolean onInit() {
		InitFocused();
		if (titleVisible && titleImage == null)
			titleImage = GameImage.createScreenGameImageFalse("uires/_biaoti_bg_00");

		if (softkeyVisible) {
			softKeyImage = GameImage.createScreenGameImageFalse("uires/_zuoyoujian50");
			softKeyBgImage = GameImage.createScreenGameImageFalse("uires/_zuoyou_ruanjian_bg_06");
		}
		return true;
    }
	
	/**
	 * No action here; subclasses override it. addCtrl makes this screen each child's listener, and
	 * update sends event 19 when focus leaves a control and event 18 after it moves or on some
	 * touches.
	 */
	@Override
	public void notifyEvent(byte type, ItemBase source) {
	}

	/**
	 * A null argument keeps the previous id for that side.
	 */
	public void setSysCtrls(ItemBase lscr, ItemBase rscr) {
		if (lscr != null) {
			leftSysCtrlID  =	lscr.getID();
		}
		if (rscr != null) {
			rightSysCtrlID =	rscr.getID();
		}
	}

	public void setSysCtrls(int lscrid, int rscrid) {
		leftSysCtrlID  = lscrid;
		rightSysCtrlID = rscrid;
	}

	public boolean handle(Packet packet) {
		return false;
	}

	/**
	 * Click key 18 sends event 23 to the left system control and 19 sends event 24 to the right
	 * one; the sound plays even when no control or listener is found.
	 */
	private void updateSysCtrl(int clickKey) {
		if ( clickKey == 18 ) {
			ItemBase leftSysCtrl = getCtrl(leftSysCtrlID);
			if ( leftSysCtrl != null && leftSysCtrl.listener != null ) {
				leftSysCtrl.listener.notifyEvent(
					(byte) 23, leftSysCtrl);
			}
			Global.gSoundScript.playEventSound(100, null);
			
		} else if ( clickKey == 19 ) {
			ItemBase rightSysCtrl = getCtrl(rightSysCtrlID);
			if ( rightSysCtrl != null && rightSysCtrl.listener != null ) {
				rightSysCtrl.listener.notifyEvent(
					(byte) 24, rightSysCtrl);
			}
			Global.gSoundScript.playEventSound(101, null);
			
		}
	}

	/**
	 * A control that is already present is ignored, so it is never listed twice.
	 */
	public   void addCtrl(ItemBase psb) {
		if (! ctrlsList.contains(psb)) {
			ctrlsList.addElement(psb);
			psb.setListener(this);
		}
	}

	/**
	 * Moving the control to the end makes it drawn last and hit first; a control not in the list
	 * is simply appended.
	 */
	public 	void moveToTop(ItemBase top) {
		if (top != null) {
			ctrlsList.removeElement(top);
			ctrlsList.addElement(top);
		}
	}
	
	/**
	 * Linear search that skips null entries and returns the first control with a matching id, or
	 * null.
	 */
	public ItemBase getCtrl(int idsb){
		
		 ItemBase psb;
		int nAmount=ctrlsList.size();
		for(int i=0;i<nAmount;i++){
			psb=(ItemBase)ctrlsList.elementAt(i);
			if(psb!=null){
				if(psb.getID()==idsb){
					return psb;
				}
			}
		}
		return psb=null;
	} 
	
	/**
	 * Returns 0 when no control matches, which is the same as the first position.
	 */
	public int getIndex(int id){
		ItemBase psb;
		int nAmount=ctrlsList.size();
		for(int i=0;i<nAmount;i++){
			psb=(ItemBase)ctrlsList.elementAt(i);
			if(psb!=null){
				if(psb.getID()==id){
					return i;
				}
			}
		}
		return 0;
	} 
	
	/**
	 * The id range is half-open: begin 10 and end 13 show ids 10, 11 and 12. Focus is not changed.
	 */
	public void activeCtrlBatch( int begin, int end ) {
		int nAmount = ctrlsList.size();
		for ( int i = 0; i < nAmount; i++ ) {
			ItemBase psb = (ItemBase)ctrlsList.elementAt(i);
			if ( psb != null ) {
				if ( begin <= psb.getID() && psb.getID() < end ) {
					psb.setVisible(true);
				}
			}
		}
	}

	//根据CTRLS_ID激活控件
	public void activeCtrl(int idsb) {
		ItemBase sb = getCtrl(idsb);
		if (sb != null) {
			sb.setVisible(true);
		}
	}

	//根据CTRLS_ID激活控件
	public void activeCtrl(int idsb, boolean bFocus) {
		ItemBase sb = getCtrl(idsb);
		if (sb != null) {
			activeCtrl(sb, bFocus);
		}
	}

	/**
	 * sb must not be null; it is made visible and, if asked, focused through setFocusedId.
	 */
	public void activeCtrl(ItemBase sb, boolean bFocus) {
		if (! sb.isVisible()) {
			sb.setVisible(true);
		}
		if ( bFocus ) {
			setFocusedId(sb.getID());
		}
	}

	/**
	 * Goes through disactiveCtrl so a hidden focused control hands focus on.
	 */
	public void disactiveCtrlBatch( int begin, int end ) {
		int nAmount = ctrlsList.size();
		for ( int i = 0; i < nAmount; i++ ) {
			ItemBase psb = (ItemBase)ctrlsList.elementAt(i);
			if ( psb != null ) {
				if ( begin <= psb.getID() && psb.getID() < end ) {
					disactiveCtrl(psb);
				}
			}
		}
	}

	public void disactiveCtrl(int idsb) {
		ItemBase sb = getCtrl(idsb);
		if (sb != null) {
			disactiveCtrl(sb);
		}
	}
	
	/**
	 * Controls that are already hidden are left alone; when the focused control is hidden,
	 * switchFocus moves focus to a neighbour or clears it.
	 */
	public void disactiveCtrl(ItemBase sb) {
		if (sb.isVisible()) {
			{
				sb.setVisible(false);
				if (sb.equals(focusedCtrl)) {
					sb.setFocus(false);
					switchFocus();
				}
			}
		}
	}
	

	/**
	 * focusedCtrl is left as it is, unlike removeSubCtrl.
	 */
	public void removeCtrl(ItemBase ib) {
		ctrlsList.removeElement(ib);
	}

	public void disFocused(ItemBase sb){
      if(sb.equals(focusedCtrl)){
		  sb.setFocus(false);
	      switchFocus();
	  }
	}
	
	/**
	 * -1 clears focusedCtrl without calling setFocus(false) on it. An id with no control still
	 * updates focusedID but keeps the old focusedCtrl. Otherwise the old control is unfocused and
	 * marked dirty before the new one is.
	 */
	public void setFocusedId(int fid){
		focusedID=fid;
		
		if (focusedID == -1) { //-1 表示去掉焦点
			focusedCtrl = null;
		} else {
			ItemBase sb = findCtrlByID(fid);
			if (sb != null) {
				if (focusedCtrl != null) {
					focusedCtrl.setFocus(false);
					focusedCtrl.touchDirty();
				}
				focusedCtrl = sb;
				focusedCtrl.setFocus(true);
				focusedCtrl.touchDirty();
			}
		}
	}
	
	public int getfocusedID(){
		return focusedID;
	}
	
	/**
	 * Acts only when an id is stored but no control is resolved yet, and takes the control only if
	 * it is visible.
	 */
	private void InitFocused(){
       if(focusedID!=-1){
    	   if(focusedCtrl==null){
    		   ItemBase sb= findCtrlByID(focusedID);
    	   	   if(sb!=null&&sb.isVisible()){
        		     focusedCtrl=sb;
        		     focusedCtrl.setFocus(true);
        	   }
    	   }
	  }
	}
	
	/**
	 * Compares the id field directly, and unlike getCtrl it does not skip null entries.
	 */
	public ItemBase findCtrlByID(int fid){
		ItemBase sb;
		int size=ctrlsList.size();
		for(int i=0;i<size;i++){
			sb=(ItemBase)ctrlsList.elementAt(i);
			if(fid==sb.id){
				return sb;
			}
		}
		sb=null;
		return sb;
	}

	/**
	 * sb is unfocused even when it is not the focused control; focus moves only if it was.
	 */
	public void disableCtrlFocus(ItemBase sb) {
		sb.setFocus(false);
		if (sb.equals(focusedCtrl)) {
			switchFocus();
		}
	}

	public void setCtrlFocus(ItemBase scr) {
		if (scr.isVisible()) {
			setFocusedId(scr.id);
		}
	}

	 //触摸
	public boolean setTouchFoucus(ItemBase ib, int clickPointerX,
			   int clickPointerY) {
		// Focus moves first. Grids (flag 12) then return false; lists (4) and extended texts (11)
		// pick their row from the converted pointer Y. All other flags return true.
		setFocusedId(ib.getID());
		switch (ib.getNameflag()) {
		case 12:
		{
			return false;
		}
		case 4:{
			StringList listItem = (StringList)ib;
			listItem.setTouchListIndex(Utils.getPointerY(clickPointerY));
		}
		break;
		case 11:
		{
			TextEx textEx = (TextEx)ib;
			textEx.setTouchTextExIndex(Utils.getPointerY(clickPointerY));
		}
		break;
		}	
		return true;
	}

	  /**
	   * Turns a touch into a click key for the focused control: flags 2, 5 and 7 give 17 only when
	   * Utils.isPointerPressedReleased holds, flag 3 always gives 17, and flags 4, 11, 12 and 18
	   * let the control decide from the current and pressed positions. Any other case gives 0.
	   */
	  public int touchScreen() {
		  int key=0;
		  if(focusedCtrl != null) {
			  switch (focusedCtrl.getNameflag()) {
			  case 2:
				  if ( Utils.isPointerPressedReleased(drawPointerX, drawPointerY) ) {
					 key = 17;
				  }
				  break;
			  case 3:
				  key = 17;
				  break;
			  case 4:
				  key = focusedCtrl.touchItemBase(drawPointerX, drawPointerY, pressedPointerX, pressedPointerY);
				  break;
			  case 5:
				  if ( Utils.isPointerPressedReleased(drawPointerX, drawPointerY) ) {
					  key = 17;
				  }
				  break;
			  case 7:
				  if ( Utils.isPointerPressedReleased(drawPointerX, drawPointerY) ) {
					  key = 17;
				  }
				  break;
			  case 11:
				  key = focusedCtrl.touchItemBase(drawPointerX, drawPointerY, pressedPointerX, pressedPointerY);
				  break;
			  case 12:
				  key = focusedCtrl.touchItemBase(drawPointerX, drawPointerY, pressedPointerX, pressedPointerY);
				  break;
			  case 18:
				  key = focusedCtrl.touchItemBase(drawPointerX, drawPointerY, pressedPointerX, pressedPointerY);
				  break;				  
			  }
		  }
		  return key;
	  }

	@Override
	public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxDeltatTime) {

		// System soft keys are handled before any touch or focus logic, every frame.
		updateSysCtrl(clickKey);

		drawPointerX = nKeyx;
		drawPointerY = nKeyy;
		
		Utils.getPointerX(drawPointerX);
		Utils.getPointerY(drawPointerY);
		
		if(Const.touchScreen)
		if ( key == 0 && clickKey == 0 ) {
			if(nKeyx > -1 && nKeyy > -1) {
				int size = ctrlsList.size() ;
                // Walks from the end so the topmost control is tested first; the break below
                // limits handling to one control per frame.
                for(int i = size-1;i >= 0; i--)
				{	
					 ItemBase aItemBase = (ItemBase)ctrlsList.elementAt(i) ;
					 if(aItemBase.isVisible() &&
							 aItemBase.hasTouchPointer() && 
								 aItemBase.pointerAerea(nKeyx, nKeyy)	
					) {
						 // These control kinds take focus on contact; event 19 is sent with the
						 // newly touched control only when a different control held focus.
						 if(aItemBase.getNameflag() == 2 || 
								 aItemBase.getNameflag() == 7 ||
								 aItemBase.getNameflag() == 5 ||								 
								 aItemBase.getNameflag() == 3 ||
								 aItemBase.getNameflag() == 4 || 
								 aItemBase.getNameflag() == 18
								 ) {
								if(focusedCtrl != null && focusedCtrl.getID() != aItemBase.getID()){
									notifyEvent((byte) 19, aItemBase);
								}
								setFocusedId(aItemBase.getID());
						 }
						 if(aItemBase.getNameflag() == 5 ||
								 aItemBase.getNameflag() == 12)
						 {
							  //父对象为触摸事件
							  notifyEvent((byte) 18, aItemBase);
						 }
						 // On press-release over the control that already has focus, the touch
						 // becomes a click key, is forwarded, and update returns early, skipping
						 // key focus moves, hooks and animations for this frame. Over another
						 // control, an open menu list is hidden first and then focus moves by
						 // touch.
						 if (Utils.isPointerPressedReleased(nKeyx, nKeyy)) {
							if (focusedCtrl != null && focusedCtrl.getID() == aItemBase.getID()) {
								if(Const.touchScreen) { //如果触摸屏幕直接将按键值传入update中
									clickKey = touchScreen();
								}
								focusedCtrl.update(key, clickKey, nKeyx, nKeyy, fxDeltatTime);
								return;
							} 
							else 
							 /* 不同的控件需要调用setTouchFoucus */
							 {
								if (focusedCtrl != null && focusedCtrl.getNameflag() == 4) {
									StringList list = (StringList)focusedCtrl;
									if (list.isMenu()) {
										disactiveCtrl(list);
									}
								}
								setTouchFoucus(aItemBase, nKeyx, nKeyy);
								
							 }
						 }
						 
						 if (Utils.isPointerPressed(nKeyx, nKeyy)) { /*记录按下位置*/
							pressedPointerX = nKeyx;
							pressedPointerY = nKeyy;
						 }
						 break;
					 }
				}
			}
		}

		//焦点切换
		if (focusedCtrl != null) {
			int newFocusedCtrlId;
			focusedCtrl.getNameflag();
			// A result of -1 means focus stays and the control gets the key with no pointer. The
			// null check after its update guards against focus having been cleared during that
			// update.
			newFocusedCtrlId = focusedCtrl.getswitchFocusId(clickKey);

			int switchSel = 0;
			if (newFocusedCtrlId == -1) {
				focusedCtrl.update(key,clickKey, -1, -1, fxDeltatTime);
				if ( focusedCtrl != null ) {
					focusedCtrl.addDirtyRect(this);
				}
			} else {
				// The old control is redrawn and gets event 19 before focus moves; the new one is
				// redrawn and gets event 18. If the new id has no control, setFocusedId keeps the
				// old one, so it receives both.
				focusedCtrl.touchDirty();
				focusedCtrl.addDirtyRect(this);
				notifyEvent((byte) 19, focusedCtrl);
				setFocusedId(newFocusedCtrlId);
				focusedCtrl.touchDirty();
				focusedCtrl.addDirtyRect(this);
				byte flag1 = focusedCtrl.getNameflag();

				// Only a grid computes its own selection from the key; lists and extended texts
				// receive switchSel 0 together with the key.
				if (flag1 == 12 && newFocusedCtrlId != -1) {
					Grid grid = (Grid)focusedCtrl;
					switchSel = grid.getswitchSel(clickKey);
					grid.setswitchSel(switchSel, clickKey);
				}
				else if(flag1==4 && newFocusedCtrlId!=-1)				
				{
					StringList stringList = (StringList)focusedCtrl;
			        stringList.setswitchSel(switchSel, clickKey);
				}
				else if(flag1==11 && switchSel!=-1)				
				{
					TextEx textEx = (TextEx)focusedCtrl;
			        textEx.setswitchSel(switchSel, clickKey);
				}
				notifyEvent((byte) 18, focusedCtrl);
			}
		}
		
		// Subclass hooks run after focus handling, so they see the focus as it stands after this
		// frame's move.
		if (clickKey != 0) {
			keyPressed(clickKey);
		}
		if (key != 0) {
			keyPepeated(key);
		}	
		// Each sprite advances by the same frame delta.
		for(int i = 0; i < animationVector.size();i++)
		{
			 ASpriteInstance animation = (ASpriteInstance)animationVector.elementAt(i);
			 animation.update(fxDeltatTime);
		}
    }
	
    public void keyPressed(int clickKey){

    }
    public void keyPepeated(int key){
    	
    }	
	
	/**
	 * focusedCtrl must not be null. The first neighbour id that is not -1, checked left, right,
	 * up, down, is the only one tried; if no control has that id, focus is cleared and false is
	 * returned.
	 */
	public boolean switchFocus() {
		int newfocusedCtrlid = -1;

		ItemBase newfocusedCtrl = null;

		if (focusedCtrl.leftID != -1) {
			newfocusedCtrl = getCtrl(focusedCtrl.leftID);
		}
		else if (focusedCtrl.rightID != -1) {
			newfocusedCtrl = getCtrl(focusedCtrl.rightID);
		}
		else if (focusedCtrl.upID != -1) {
			newfocusedCtrl = getCtrl(focusedCtrl.upID);
		}
		else if (focusedCtrl.downID != -1) {
			newfocusedCtrl = getCtrl(focusedCtrl.downID);
		}
		if (newfocusedCtrl != null) {
			newfocusedCtrlid = newfocusedCtrl.id;
			setFocusedId(newfocusedCtrlid);
			return true;
		}
		else {
			newfocusedCtrlid = -1;
			setFocusedId(newfocusedCtrlid);
			return false;
		}
	}
	
	public boolean drawPopBox(Graphics g)
	{
		// Looks the control up by focusedID rather than using focusedCtrl; the result is always
		// true.
		ItemBase focused = getCtrl(getfocusedID());
		if(focused != null)
			focused.drawPopBox(g);
		return true;
		
	}
    public void paintFinger(Graphics g)
    {
		ItemBase focused = getCtrl(getfocusedID());
		if(focused != null)
			focused.paintFinger(g);		    	
    }
	/**
	 * Pop boxes are drawn last, so they sit above the controls and the animations.
	 */
	public void paint(Graphics g) {
		draw(g);
        paintAnimation(g);
        drawPopBox(g);
	}
		
	public void draw(Graphics g) {
		if (isVisible()) {
			super.draw(g);
			if (titleVisible) {
				// With a border the title bar moves down by 4 pixels, and the clip covers the
				// title height plus that inset.
				int border = 0;
				if ( this.border != null ) {
					border = 4;
				}
				//标题框
				int titleY = border;
				g.setClip(px, py, width, titleImage.imgHeight + border);
				 //画标题栏背底图
				titleImage.paintImage(g, px + width / 2 - titleImage.imgWidth, py + titleY );
				titleImage.paintImage(g, 0, px + width / 2, py + titleY, 2);
                g.resetClip();
				Utils.drawStringWithBorder(g, title, px + width/2, py + titleImage.imgHeight - 8 + titleY, font,
						14469757, 0, Graphics.BOTTOM | Graphics.HCENTER);
			}

			if (softkeyVisible) {
				int offX = 0;
				int border = 0;
				if ( this.border != null ) {
					offX += 5;
					border = 4;
				}
				int offY = border;
				// The soft-key strip sits at the bottom inside the border: with height 320, a
				// strip 30 high and a border, frameY is 320 - 30 - 4 = 286, and the strip is inset
				// 5 pixels on each side.
				int frameY = height - softKeyBgImage.imgHeight - offY;
				int frameH = softKeyBgImage.imgHeight;
				ImageBox.FillRectWith9PitchImage(g, 
					softKeyBgImage, px + offX, py + frameY, width-offX*2,
					frameH, 7, softKeyBgImage.imgHeight);
				//软键盘左nKey
				if (leftSoftKeyImageIndex != -1) {
					// The number of frames is the strip width divided by the frame width, so a
					// 600-pixel strip with 50-pixel frames gives 12 frames and a last index of 11.
					leftSoftKeyImageIndex = Utils.sClampInt(0, leftSoftKeyImageIndex, 
							softKeyImage.image.getWidth() / softKeyImage.imgWidth - 1);
					softKeyImage.paintImage(g,
							leftSoftKeyImageIndex * softKeyImage.imgWidth,
							0, 
							softKeyImage.imgWidth, 
							softKeyImage.imgHeight, px + 5 + offX, 
							py + height - softKeyImage.imgHeight - offY, 0, 0);
				}
				//软键盘右nKey
				if (rightSoftKeyImageIndex != -1) {
					rightSoftKeyImageIndex = Utils.sClampInt(0, rightSoftKeyImageIndex, 
							softKeyImage.image.getWidth() / softKeyImage.imgWidth - 1);
					softKeyImage.paintImage(g,
							rightSoftKeyImageIndex * softKeyImage.imgWidth,
							0,
							softKeyImage.imgWidth,
							softKeyImage.imgHeight, px + width - 5 - softKeyImage.imgWidth - offX, 
							py + height - softKeyImage.imgHeight - offY, 0, 0);
				}
			}

			boolean drawBorder = false;
			// Borders with boxType above 1, other than 5, are drawn under the controls; all others
			// are drawn after them, over the controls.
			if (border != null && border.boxType > 1 && border.boxType != 5) {
				super.drawBorder(g);
				drawBorder = true;
			}
			drawCtrls(g);
			if (focusedCtrl != null) {
				focusedCtrl.drawPointerArea(g, drawPointerX, drawPointerY);
			}
			if (! drawBorder) {
				super.drawBorder(g);
			}
		}
	}	
	
	public void insertASpriteInstance(ASpriteInstance aSprite){
		if(!animationVector.contains(aSprite)){
			animationVector.addElement(aSprite);
		}
	}
	
	public void removeASpriteInstance(ASpriteInstance aSprite){
		animationVector.removeElement(aSprite);
	}

	/**
	 * Inserts before the control with the given id, or at the front when the id is not found;
	 * duplicates are not checked, unlike addCtrl.
	 */
	public void InsertItemBase(int id,ItemBase ib){
		int index=getIndex(id);
		ctrlsList.insertElementAt(ib,index);
		ib.setListener(this);
	}

		/**
		 * Inserts one place earlier still, so the target must be at index 1 or later; index -1
		 * makes Vector throw ArrayIndexOutOfBoundsException.
		 */
		public void InsertItemBaseFront(int item_id ,ItemBase ib){
		int index=getIndex(item_id);
		ctrlsList.insertElementAt(ib, index-1);
		ib.setListener(this);
	}
	
	/**
	 * Draws in list order, skipping null, hidden and getDraw-false controls.
	 */
	private void drawCtrls(Graphics g) {
		ItemBase sb;
		int size = ctrlsList.size();

		for (int i = 0; i < size; i++) {
			sb = (ItemBase)ctrlsList.elementAt(i);
			if (sb != null) {
				if (sb.isVisible()) {
					if(sb.getDraw())
					{
						sb.draw(g);
					}
				}
			}
		}
	}

	@Override
	protected void setFocus(boolean focus) {
		super.setFocus(focus);

		if (focusedCtrl != null) {
			focusedCtrl.setFocus(focus);
		}
	}

	public boolean isFocusedCtrl() {
		return (focusedCtrl == null) ? false : true;
	}

	public void destroy() {
		// Releases the screen images and resets the canvas keys; the control list is kept.
		GameImage.cleanScreenResource();
		MyCanvas.sResetKey();
	}

public void cleanCtrls(){
	// focusedID is not reset, so a later InitFocused can resolve it again.
	ctrlsList.removeAllElements();
	focusedCtrl=null;
}
	
public void setScreenType(int type){
	 screenType = type;
}
 
 public int getScreenType(){
    return screenType;
 }

	/**
	 * Reads in this order: base item data, focus id, left and right system ids, screen type, then
	 * title, title image name, one string that is skipped, two soft-key indices and two visibility
	 * flags, where any nonzero value means true. If the extended part fails, the fields read so
	 * far stay and init still runs. A null screen prints a message and returns null.
	 */
	public static ScreenBase newCtrl(ScreenBase cs, OFileReader fread) {
		if (cs == null) {
			System.out.println("ScreenBase newCtrl(CustomScreen cs, OFileReader fread)错误!!!");
			return cs = null;
		}
		ItemBase.newCtrl(cs, fread);
		cs.setFocusedId(fread.readInteger()); //设置当前焦点控件
		cs.setSysCtrls(fread.readInteger(), fread.readInteger());/*设置左右系统控件*/
		cs.setScreenType(fread.readInteger());
		try{
			//读取扩展数据
			cs.title = fread.readUTF();
			String str = fread.readUTF();
			// The literal text "null" keeps the current title image.
			if (!str.equals("null")) {
				// The extension is stripped from the file name, so "box.png" loads "uires/box". A
				// name without '.' is used as it is.
				int index = str.lastIndexOf('.');
				cs.titleImage = null;
				cs.titleImage = GameImage.createScreenGameImageFalse("uires/" + (index < 0 ? str : str.substring(0, index)));
			}

			// Read only to keep the reader in step with the stored layout.
			fread.readUTF();

			cs.leftSoftKeyImageIndex = fread.readInteger();
			cs.rightSoftKeyImageIndex = fread.readInteger();

			cs.titleVisible = (fread.readInteger() == 0) ? false : true;
			cs.softkeyVisible = (fread.readInteger() == 0) ? false : true;
		}catch(Exception ex){
			ex.printStackTrace();
			System.out.println("Warnning:Read ScreenBase extends data error.");
		}
		cs.init();
		return cs;
	}
	
	public void removeSubCtrl(ItemBase sb) {
		// Clears focusedCtrl whether or not sb had focus; focusedID is kept.
		ctrlsList.removeElement(sb);
		focusedCtrl = null;
	}
	
	/**
	 * Selecting a control whose id equals this screen's own id clears focus and returns -1;
	 * otherwise sb takes focus and its id is returned. focusedID is not changed in either case.
	 */
	public int setSelectCtrl(ItemBase sb) {
		int selID = -1;
		if (sb.getID() != id) {
			if (focusedCtrl != null) {
				focusedCtrl.setFocus(false);
				focusedCtrl = null;
			}
			focusedCtrl = sb;
			sb.setFocus(true);
			selID = sb.getID();
		} else {
			if (focusedCtrl != null) {
				focusedCtrl.setFocus(false);
				focusedCtrl = null;
			}
			focusedCtrl = null;
		}
		return selID;
	}
	
	public static boolean pInCtrlRect(ItemBase sb, int x, int y) {
		// Edges are excluded: with px 10 and width 20, x must be 11 to 29.
		if ( x > sb.px && x < (sb.px + sb.width) && 
			y > sb.py && y < (sb.py + sb.height) )
			return true;
		return false;
	}

	/**
	 * Link to another screen, stored and returned only.
	 */
	private ScreenBase previousScreen;

	public void setPreviousScreen(ScreenBase sb) {
		previousScreen = sb;
	}

	public ScreenBase getPreviousScreen() {
		return previousScreen;
	}
		
	@Override
	public void update(Object observeable){
		
	}

	public void paintAnimation(Graphics g) {
		for(int i = 0; i < animationVector.size();i++)
		{
			 ASpriteInstance animation = (ASpriteInstance)animationVector.elementAt(i);
			 animation.paint(g);
		}
	}

	/**
	 * 上下移动屏幕及其所有控件
	 * @param dy 方向y>0则向下移动，y<0则向上移动,单位像素
	 */
	protected void moveUpDown(int dy) {
		// Moves the screen and its direct children by the same amount: dy -10 lifts them all 10
		// pixels; controls inside those children are not moved here.
		py += dy;
		ItemBase psb;
		int nAmount = ctrlsList.size();
		for (int i = 0; i < nAmount; i++) {
			psb = (ItemBase)ctrlsList.elementAt(i);
			if (psb != null) {
				psb.py += dy;
			}
		}
	}
	public boolean isFullScreen(){
		return fullScreen;
	}
}
