/*
 * A minimal record of a map object's position, id, type and monster config id. It can read a move
 * packet, keeping only that packet's final point.
 */
package ixvobex.game;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.util.Vector2dFx;

public class ObjectInfo {
	public Vector2dFx worldPosition = new Vector2dFx();
	// 用来映射ObjectInfo到实际的Object, 当type 为OT_POINT 是， 该字段无意义
	public int id = 0;
	public int type = -1;
	
	public int monsterConfigId = 0;
	public ObjectInfo(){
		
	}
	
	public ObjectInfo(int id) {
		this.id = id;
	}
	
	/**
	 * Layout: two skipped bytes, a count byte, then for each point one skipped byte and x,y
	 * shorts. Only the last point remains in worldPosition, and a count of 0 or less leaves it
	 * unchanged.
	 */
	void onPlayerMove(Packet p) {
		// currentStep 
		p.readByte();
		
		// maxStep 
		p.readByte();
		byte numMovePoints = p.readByte();
		for(int i=0; i<numMovePoints; ++i) {
			p.readByte();
			short x = p.readShort();
			short y = p.readShort();
			worldPosition.set(x, y) ;
		}
	}
}
