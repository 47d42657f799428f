/*
 * Spawns hit-effect sprites on the game map in a few layouts around a point. createEffect picks a
 * layout by type code: 2 is a line, 3 a cross, 7 a random scatter and 9 a repeated cross. Each
 * layout calls setEffectAni once per sprite with a position and a start delay. setEffectAni drops
 * unusable or off-screen sprites, picks an animation and adds the sprite to GameMap.
 */
package ixvobex.game;

import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;
import com.jalrofen.sking.util.Vector2dFx;

import ixvobex.MyCanvas;
import ixvobex.hud.HitEffectASpriteInstance;

public class SkillEfx {
	// 沿起点到终点方向直线播放特效
	public static void playEffect2(String skillEffectName,int skillHurtEffectID,int attResX, int attResY, int mapX,int mapY){
		Vector2dFx vector2dFx = new Vector2dFx(mapX,mapY);
		vector2dFx.subtract(attResX,attResY);
		
		// Equal start and end points give a zero vector, so it falls back to the X identity vector
		// before normalize.
		if(vector2dFx.isZero()){
			vector2dFx.set( Vector2dFx.X_IDENTITY );
		}
		vector2dFx.normalize();
		
		//move
		final int move = 1024*8;
		vector2dFx.scaleFx(move);
		
		int fx=vector2dFx.x.intValue();
		int fy=vector2dFx.y.intValue();
		
		//fx,fy 直线每步的增长值
		
		int liex = attResX+fx;
		int liey = attResY+fy;
		
		// The first of the five points is one step past the start, so the start gets no sprite;
		// blocked points are skipped but still advance the position.
		for(int i=0; i<5; i++){
			if(!GameMap.getInstance().isBlock(liex,liey)){
				setEffectAni(skillEffectName, skillHurtEffectID, liex, liey, (Utils.randNextInt(750))); //效果位移,直线动态
			}
			liex = liex+fx;
			liey = liey+fy;
		}
	}
	/**
	 * 创建AOE特效
	 * @param type 特效的类型
	 * @param skillEffectName 特效资源
	 * @param skillHurtEffectID 特效的动画ID
	 * @param centerX 目标X值
	 * @param centerY 目标Y值
	 * @param AoeScopeL 范围（直线类型时为终点X值）
	 * @param AoeScopeH 直线类型时为终点Y值
	 */
	public static  void createEffect(int type,String skillEffectName,int skillHurtEffectID,int centerX, int centerY,int AoeScopeL,int AoeScopeH){
		// Other type codes draw nothing; for type 2 AoeScopeL and AoeScopeH are the line's end
		// point.
		if(type==2){
			playEffect2(skillEffectName, skillHurtEffectID, centerX, centerY, AoeScopeL,AoeScopeH );
		}else if(type==3){
			playEffect3(skillEffectName, skillHurtEffectID, centerX, centerY,AoeScopeL );
		}else if(type==7){
			playEffect7(skillEffectName, skillHurtEffectID, centerX, centerY,AoeScopeL );
		}else if(type==9){
			playEffect9(skillEffectName, skillHurtEffectID, centerX, centerY,AoeScopeL );
		}
		
	}
	public static  void playEffect3(String skillEffectName,int skillHurtEffectID,int attResX, int attResY, int movemove1){
		
		//movemove1/40
		final int movemove = 40;
		int j=movemove1/movemove;//个数
		
		// The center gets no delay; the four points 40 units up, down, left and right get random
		// delays from Utils.randNextInt(1000).
		setEffectAni(skillEffectName, skillHurtEffectID, attResX+0, attResY+0,0); // 效果位移,十字
		setEffectAni(skillEffectName, skillHurtEffectID, attResX+0, attResY-40, Utils.randNextInt(1000)); 
		setEffectAni(skillEffectName, skillHurtEffectID, attResX+0, attResY+40, Utils.randNextInt(1000)); 
		setEffectAni(skillEffectName, skillHurtEffectID, attResX-40, attResY+0, Utils.randNextInt(1000)); 
		setEffectAni(skillEffectName, skillHurtEffectID, attResX+40, attResY+0, Utils.randNextInt(1000)); 
		
	}
	public static  void playEffect9(String skillEffectName,int skillHurtEffectID,int attResX, int attResY, int movemove1){
		
		int acc = 0;
		
		// Three rounds of the same five-point cross; each round adds 2000 to the delays, so round
		// 2 starts at 4000 plus the random part.
		while(acc<3){
			setEffectAni(skillEffectName, skillHurtEffectID, attResX+0, attResY+0,acc*2000+0); // 效果位移,十字
			setEffectAni(skillEffectName, skillHurtEffectID, attResX+0, attResY-40, acc*2000+Utils.randNextInt(1000)); 
			setEffectAni(skillEffectName, skillHurtEffectID, attResX+0, attResY+40, acc*2000+Utils.randNextInt(1000)); 
			setEffectAni(skillEffectName, skillHurtEffectID, attResX-40, attResY+0, acc*2000+Utils.randNextInt(1000)); 
			setEffectAni(skillEffectName, skillHurtEffectID, attResX+40, attResY+0, acc*2000+Utils.randNextInt(1000)); 
			
			acc++;
		}
		
	}
	public static  void playEffect7(String skillEffectName,int skillHurtEffectID,int attResX, int attResY, int movemove1){
		
		//movemove1/20
		final int movemove = 20;
		int acc = 0;
		
		// Integer division sets the count, e.g. 100 gives 5 sprites and anything under 20 gives
		// none.
		while (acc < movemove1/movemove)
		{
			int f = 2-Utils.randNextInt(5);
			int s = 2-Utils.randNextInt(5);
			int ran = Utils.randNextInt(1000);
			
			// Each offset is (2 minus Utils.randNextInt(5)) times 20, so draws of 0 to 4 land on a
			// grid from -40 to +40 around the center.
			setEffectAni(skillEffectName,skillHurtEffectID, f*movemove + attResX, s*movemove + attResY,ran); // 随机散布
			
			acc++;
		}
		
	}
	public static  void setEffectAni(String skillEffectName,int skillHurtEffectID,int pos_x, int pos_y, int offset){
		if(skillEffectName.equals("effect/"))return;
		
		if(skillHurtEffectID<0)return;
		
		// Bounds are checked in screen coordinates and include SCREEN_WIDTH and SCREEN_HEIGHT
		// themselves.
		if(GameMap.getInstance().getWorldToScreenX(pos_x)<0||GameMap.getInstance().getWorldToScreenY(pos_y)<0||
				GameMap.getInstance().getWorldToScreenX(pos_x)>Const.SCREEN_WIDTH||GameMap.getInstance().getWorldToScreenY(pos_y)>Const.SCREEN_HEIGHT){
			return;
		}
		
		HitEffectASpriteInstance hitEffect = new HitEffectASpriteInstance(skillEffectName,-1,-1);
		// The animation index is skillHurtEffectID/10, e.g. 35 gives 3; when getAnim() is not
		// above that index, animation 0 is used instead.
		if(hitEffect.asprite.getAnim()<=skillHurtEffectID/10){
			hitEffect.asprite.SetAnim(0);
		}else{
			hitEffect.asprite.SetAnim(skillHurtEffectID/10);
		}
		hitEffect.asprite.setPosition(pos_x,pos_y);
		hitEffect.asprite.setDelayTime(offset);
		
		hitEffect.worldPosition.set(pos_x,pos_y);
		GameMap.getInstance().addSortedGameObject(hitEffect,MyCanvas.player);
	}
	
}
