/*
 * Shows the observed object's name, level and buffs, with an HP bar that slides toward the real
 * HP. Each update(Object) call copies the observed GameObject's HP, maximum, name and level and
 * shows the bar, and paint eases the drawn HP toward the real value each frame. hide only asks for
 * hiding: the bar stays until the drawn HP catches up, and then update(int) clears show.
 * initialize must run before paint, because it loads both images.
 */
package ixvobex.hud;

import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Observer;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Graphics;

import ixvobex.MyCanvas;

/**
 * 血条Hud，展现名字级别血量
 * 
 */
//血量
public class HudMonsterHp implements Observer {
	/**血框背景图*/ 
	public static GameImage bgImage =null;
	/** 当前血量 */
	int hp = 1000;
	/** 模拟血量 */
	int hpNow = -1;
	/** 血量上限 */
	int hpMax = 1000;
	public boolean show = false;
	private boolean waitingHide = false; 
	/**精灵，注入进来用*/ 
	ASprite sprite = null;
	private GameImage bloodImage =null;
	String name = "老村长";
	String level = "60"; 
	public void initialize(ASprite hudSprite) {
		this.sprite = hudSprite;
		bgImage = GameImage.createOverAllGameImageFalse(Const.HUD+"txkmon");
		bloodImage = GameImage.createOverAllGameImageTrue(Const.HUD+"xuetiao");
	}

	public boolean isEnd() {
		return waitingHide && hpNow == hp; 
	}

	public void update(int fxDeltaTime) {
		if(show && waitingHide && hpNow == hp) {
			show = false;
		}
	}
	public GameObject currentObserveable = null;
	public void update(Object observeable) {
		waitingHide = false;
		show = true;

		currentObserveable = (GameObject)observeable;
		hp = currentObserveable.getHp();
		hpMax = currentObserveable.getHpMax();
		name = currentObserveable.name;
		level = String.valueOf(currentObserveable.getLevel());
	}

	public void paint(Graphics g) {
		if(!show) {
			return;
		}
		if(Const.HUD_RES_VERSION==1) {
			int ox=(Const.UI_SCREEN_WIDTH/2)-20;
			
			//血框
			bgImage.paintImage(g, ox+0,	18);
			MyCanvas.panelFont.drawString(g, level, ox+15, 33, 3  );
			
			//求出新的血的当前值水平位置
			hpNow = hp/8+hpNow*7/8;
			//将模拟血量限制在当前血量与上限之间
			hpNow =Utils.sClampInt(hp,hpNow,hpMax);
			//新的血的长度 
			int newLength = hpNow*(bloodImage.getImageWidth())/hpMax;
			//画血长度
			ImageBox.FillRectWith9PitchImage(g, bloodImage,
					ox+32,
					24,
					newLength,
					14,
			        12,
			        7);
			 
			if(Const.HUD_RES_VERSION==1) {
				Utils.drawStringWithBorder(g, name, ox+0, 18,Const.fontMedium , 0xFFffFF, 0x000000, 4|32);
			} else {
				Utils.drawStringWithBorder(g, name, ox+0, 18,Const.fontSmall , 0xFFffFF, 0x000000, 4|32);
			}

			if(currentObserveable!=null) {
				currentObserveable.paintBuffer(g, ox+30, 45);
			}
		} else {
			int ox=(Const.UI_SCREEN_WIDTH-bgImage.getImageWidth())/2;
			bgImage.paintImage(g, ox+0,	24);
			MyCanvas.panelFont.drawString(g, level, ox+20, 44, 3  );
			
			// Each frame moves the drawn HP an eighth of the way toward the real HP. With hp 400
			// and hpNow 800 this gives 50 + 700 = 750, then 706, and so on; the result is then
			// clamped with sClampInt using hp and hpMax.
			hpNow = hp/8+hpNow*7/8;
			hpNow =Utils.sClampInt(hp,hpNow,hpMax);
			// Bar width scales with the drawn HP: at half of hpMax, it fills half of the blood
			// image's width.
			int newLength = hpNow*(bloodImage.getImageWidth())/hpMax;
			ImageBox.FillRectWith9PitchImage(g, bloodImage,
					ox+42,
					34,
					newLength,
					18,
			        12,
			        9);
			 
			Utils.drawStringWithBorder(g, name, ox+0, 24,Const.fontSmall , 0xFFffFF, 0x000000, 4|32);

			if(currentObserveable!=null) {
				currentObserveable.paintBuffer(g, 342, 57);
			}
		}
	}

	public void resetValue() {
		hp = -1;
		hpMax = -1;
		hpNow = -1;
	}

	public void hide() {
		waitingHide = true;
		// Clearing the object stops buff drawing at once, while the bar keeps easing toward the
		// real HP.
		currentObserveable = null;
	}

	public void show() {
		waitingHide = false;
	}

	public void stopInterpolation() {
		// Snaps the drawn HP to the real HP, so a pending hide can finish on the next update.
		hpNow = hp;
	}
}
