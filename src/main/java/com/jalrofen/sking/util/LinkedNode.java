package com.jalrofen.sking.util;

/**
 * A node of a LinkedList. The links live in the node itself, so a node is in at most one list at a
 * time.
 */
public class LinkedNode {
	public LinkedNode next;
	public LinkedNode previous;
	// The list this node is in, or null.
	LinkedList list;
}
