/*
 * Grid cell used by the path search, holding its coordinates, a parent link for rebuilding the
 * path, and its G, H and F costs.
 */
package com.jalrofen.sking.algorithm;

import com.jalrofen.sking.util.Vector2dFx;

/**
 * 
 * 寻路算法节点
 */

public class Node {
	// Coordinates in the World
	public int x;
	public int y;
	public Node parent;

	public int costFromStart;
	public int costToGoal;
	public int totalCost;

	public Node(int nx, int ny) {
		x = nx;
		y = ny;
		parent = null;
	}

	public Node(Vector2dFx worldPosition) {
		x = worldPosition.x.intValue();
		y = worldPosition.y.intValue();
	}

	/**
	 * 判断两个节点是否相同
	 */
	@Override
	public boolean equals(Object pNode) {
		// Compares only x and y, so list lookups match a cell whatever its costs.
		return ((Node) pNode).x == this.x && ((Node) pNode).y == this.y;
	}

	 @Override
	 public String toString(){
	 return "x=" + x + " y=" + y + " G=" + costFromStart + " H=" + costToGoal
	 + " F=" + totalCost;
	 }
}
