/*
 * Holds one team item drop: its id, the item, a timer and a checked flag.
 */
package ixvobex.game;

import com.jalrofen.sking.util.StopWatch;

/**
 * 队伍掉落物品接收类
 * 
 */
public class TeamItemDropData {
	public StopWatch timer = new StopWatch();
	public boolean checked = false;

	public int dropID;
	public GameItem aItem;
}
