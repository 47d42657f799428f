/*
 * A GameObject subclass whose constructor, paint and update bodies are empty, so it keeps no data
 * and draws nothing.
 */
package ixvobex.game;

import com.jalrofen.sking.graphics.GameObject;

import javax.microedition.lcdui.Graphics;

public class Pet extends GameObject{
	
	public Pet(int actorType, int id,String name,int direct, int mapX, int mapY){
			// todo 创建人物
	}
			
	public void paint(Graphics g) {
	}
	
	public void update(int fxDeltaTime) {
	}
	
	
}
