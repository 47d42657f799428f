package com.jalrofen.sking.algorithm;

import com.jalrofen.sking.graphics.GameMap;

import java.util.Vector;

/**
 * A* 寻路算法
 */
public class AStar {
	// the open and closed lists
	NodeList open;

	/**
	 * Nodes already expanded; compared by coordinates through Node.equals.
	 */
	NodeList closed;

	// the start and goal positions
	Node start, goal;

	// lineal cost for each point move
	private byte linealCost = 10;

	// diagonal cost for each point move
	private byte diagonalCost = 14;

	/**
	 * Only used as switch labels in isSkiped; any four distinct values work.
	 */
	private final byte LEFT_TOP = 1;
	private final byte LEFT_BOTTOM = 4;
	private final byte RIGHT_TOP = 6;
	private final byte RIGHT_BOTTOM = 8;
	/**
	 * Maximum number of expansions per find; 0 means unlimited.
	 */
	private int m_nMaxStep;

	/**
	 * @param nMaxStep 定义一次最多搜寻几次，0 表示不限制
	 */
	public AStar(int nMaxStep) {
		m_nMaxStep = nMaxStep;
		open = new NodeList();
		closed = new NodeList();
	}

	/**
	 * solve
	 * 
	 * @param node
	 *            the node that is the goal state
	 * @return a vector containing pointers to the nodes that must be traversed
	 *         to get from the start state to the goal state
	 */
	private Vector solve(Node node) {

		// store the result of the search
		Vector solution = new Vector();

		Node currentNode = node;
		solution.addElement(currentNode);
		// traverse up the parent nodes until you reach the parent that's
		// NULL(the root)
		while (currentNode.parent != null) {
			currentNode = currentNode.parent;
			solution.insertElementAt(currentNode, 0); // insert the parent node
														// at the first
														// position,this is to
														// feed right solution
		}// end while

		// give the solution back
		return solution;
	} // end solve(Node )

	/**
	 * find
	 * 
	 * @param locstart
	 *            the start state(node)
	 * @param locgoal
	 *            the goal state(node)
	 * @return a vector containing pointers to the nodes that must be traversed
	 *         to get from the start state to the goal state, or null if no
	 *         path was found
	 */
	public Vector find(Node locstart, Node locgoal) {
		// store the result of the search
		Vector solution = null;
		// A blocked goal returns null at once, before open or closed are touched.
		if (isBlock(locgoal.x, locgoal.y)) {
			return solution;
		}
		// identify the start state and goal state
		start = locstart;
		goal = locgoal;

		// Works on a copy so the caller's start node keeps its own parent and costs.
		Node startCopy = new Node(start.x, start.y);
		startCopy.costFromStart = 0;
		startCopy.costToGoal = currnetToGoalCostEstimate(start, goal);
		startCopy.totalCost = startCopy.costToGoal + startCopy.costFromStart;
		startCopy.parent = null;
		// calculate cost to goal by estimating distance to goal
		// costFromStart is already going to be zero

		// start with the initial state
		open.addNode(startCopy);
		// not yet at the goal state, keep trying possible paths
		// only keep looking if list is not empty
		int nStep = 0;
		while (open.size() > 0) {
			// The check comes before the increment, so a limit of N allows N + 1 pops; a stopped
			// search returns null.
			if (nStep > m_nMaxStep && m_nMaxStep != 0) {
				System.out.println("Find path stoped at step:" + nStep);
				break;
			}
			nStep++;
			// take the cheapest node off the open list
			Node currentNode = open.pop();
			// successfully reach the goal
			// create a list representing the path to the goal
			if (currentNode.equals(goal)) {
				solution = solve(currentNode);
				return solution; // return the list
			}

			// add the current node to the closed node list...closed list is a
			// list to help with the algorithm functioning
			// but it does no path computation
			closed.addNode(currentNode);

			// get its neighbors
			Vector neighborList = getNeighbors(currentNode);

			// set the cost to that of the current cost plus moving to the
			// neighbor to the current square ... and estimate cost
			for (int i = 0; i < neighborList.size(); i++) { // start iterating
															// through the list
				Node neighborNode = (Node) neighborList.elementAt(i);

				// IF it's in the open list
				boolean inOpenList = open.contains(neighborNode);

				// IF it's NOT in the closed node and it's not in the open list
				// --> then calculate it's current to goal cost estimate
				// --> and chang it's total to be the addition of cost so far +
				// goal cost estimate
				if (!(closed.contains(neighborNode)) && (inOpenList == false)) {

					// set the neighbors current cost to go to previous node +
					// cost to move to neighbor + cost from neighbor to goal
					neighborNode.costFromStart = currentNode.costFromStart
							+ neighborToCurrentCostEstimate(currentNode,
									neighborNode);
					neighborNode.costToGoal = currnetToGoalCostEstimate(
							neighborNode, goal);
					neighborNode.totalCost = neighborNode.costFromStart
							+ neighborNode.costToGoal;

					// set it's parent pointer to the node it came from
					neighborNode.parent = currentNode;

					// put it on the open list so that it may be compared to
					// and considered later on for a min cost from in the future
					open.addNode(neighborNode);
				}
				// IF the neighbor is already visited
				// --> check to see if totalcost is less than previous route
				// --> and update it's total cost
				else {
					// check to see if getting to the neighbor from the current
					// node is
					// cheaper than from previous parent that it had
					Node openNode = inOpenList ? (Node) open.elementAt(open
							.indexOf(neighborNode)) : null;
					if (openNode != null
							&& (currentNode.costFromStart + neighborToCurrentCostEstimate(
									currentNode, openNode)) < openNode.costFromStart) {
						openNode.parent = currentNode;
						openNode.costFromStart = currentNode.costFromStart
								+ neighborToCurrentCostEstimate(currentNode, openNode);

						// update the goal and total costs
						openNode.costToGoal = currnetToGoalCostEstimate(
								openNode, goal);
						openNode.totalCost = openNode.costFromStart
								+ openNode.costToGoal;
						open.sort();
					} // end if
				} // end else
			} // end for
		}// end while
		return solution;
	} // end find(_start, _goal)

	/**
	 * Manhattan distance estimate from start to goal
	 */
	private int currnetToGoalCostEstimate(Node start, Node goal) {
		int dx = Math.abs(start.x - goal.x);
		int dy = Math.abs(start.y - goal.y);

		return (int) (dx + dy) * linealCost;

	} // end currentToGoalCostEstimate(Node )

	/**
	 * Assumes the two nodes are adjacent: 14 when both offsets are 1, otherwise 10.
	 */
	private int neighborToCurrentCostEstimate(Node currentNode,
			Node neighborNode) {
		int dx = Math.abs(currentNode.x - neighborNode.x);
		int dy = Math.abs(currentNode.y - neighborNode.y);
		return (dx == 1 && dy == 1) ? (int) diagonalCost : (int) linealCost;
	}

	private boolean isOutOfBorder(int x, int y) {
		return !GameMap.getInstance().isVailedCoord(x, y);
	}

	private boolean isBlock(int x, int y) {
		return GameMap.getInstance().isGridBlock(x, y);
	}

	/**
	 * @param neighborList
	 *            list the neighbor is added to
	 * @param location
	 *            the current node
	 * @param dx
	 *            直接填邻居坐标相对当前点的偏移量 dx = 0, 上下左右四个方向 dx !=0 && dy != 0,
	 *            四个对角线方向
	 * @param dy
	 */
	private void conditionalAdd(Vector neighborList, Node location, int dx,
			int dy) {
		int x = (int) location.x;
		int y = (int) location.y;

		int newX = x + dx;
		int newY = y + dy;

		// not a neighbor if out of border, blocked,
		// or a diagonal move cut by a blocked corner
		if (isOutOfBorder(newX, newY)
				|| (isBlock(newX, newY))
				|| (dx == -1 && dy == -1 && isSkiped(LEFT_TOP, newX, newY))
				|| (dx == -1 && dy == 1 && isSkiped(LEFT_BOTTOM, newX, newY))
				|| (dx == 1 && dy == -1 && isSkiped(RIGHT_TOP, newX, newY))
				|| (dx == 1 && dy == 1 && isSkiped(RIGHT_BOTTOM, newX, newY))) {
			return;
		}

		// a neighbor
		Node neighbor = new Node(newX, newY);
		neighborList.addElement(neighbor);
	} // end conditionalAdd(Vector,MapLocation,int,int)

	/**
	 * x, y is the diagonal target; the two cells checked are the orthogonal cells it shares with
	 * the current node, e.g. for LEFT_TOP they are (cur.x - 1, cur.y) and (cur.x, cur.y - 1).
	 */
	private boolean isSkiped(int direction, int x, int y) {
		int check_x1 = 0;
		int check_y1 = 0;
		int check_x2 = 0;
		int check_y2 = 0;
		switch (direction) {
		case LEFT_TOP: {
			check_x1 = x;
			check_y1 = y + 1;
			check_x2 = x + 1;
			check_y2 = y;
			break;
		}
		case LEFT_BOTTOM: {
			check_x1 = x;
			check_y1 = y - 1;
			check_x2 = x + 1;
			check_y2 = y;
			break;
		}
		case RIGHT_TOP: {
			check_x1 = x;
			check_y1 = y + 1;
			check_x2 = x - 1;
			check_y2 = y;
			break;
		}
		case RIGHT_BOTTOM: {
			check_x1 = x;
			check_y1 = y - 1;
			check_x2 = x - 1;
			check_y2 = y;
			break;
		}
		}
		boolean isSkiped = false;
		// If either corner cell lies outside the map, the diagonal is allowed.
		if (!isOutOfBorder(check_x1, check_y1)
				&& !isOutOfBorder(check_x2, check_y2)) {
			if (isBlock(check_x1, check_y1) || isBlock(check_x2, check_y2)) {
				isSkiped = true;
			}
		}
		return isSkiped;
	}

	/**
	 * getNeighbors
	 * 
	 * @param currentNode
	 *            the node from the which the method gets its neighbors
	 * @return a list of the reachable neighbor nodes
	 */
	private Vector getNeighbors(Node currentNode) {
		// Returns up to eight reachable neighbours; the order here sets the tie order in the open
		// list.
		Vector neighborList = new Vector();
		// 左上角
		conditionalAdd(neighborList, currentNode, -1, -1);
		// 左中
		conditionalAdd(neighborList, currentNode, -1, 0);
		// 左下角
		conditionalAdd(neighborList, currentNode, -1, 1);
		// 正上方
		conditionalAdd(neighborList, currentNode, 0, -1);
		// 正下方
		conditionalAdd(neighborList, currentNode, 0, 1);
		// 右上角
		conditionalAdd(neighborList, currentNode, 1, -1);
		// 右中
		conditionalAdd(neighborList, currentNode, 1, 0);
		// 右下角
		conditionalAdd(neighborList, currentNode, 1, 1);
		return neighborList;
	}// end getNeighbors(Node )

	/**
	 * Clears both lists so the next find starts empty.
	 */
	public void reset() {
		open.removeAllElements();
		closed.removeAllElements();
	}
}
