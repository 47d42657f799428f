package com.jalrofen.sking.util;

/**
 * A doubly linked list whose links live in its nodes (LinkedNode.next and previous). Callers walk it
 * from getHead() along next, and may remove the current node once they have taken its next.
 * <p>
 * Adding a node that is already in this list leaves it where it is: GameMap adds a map object once
 * for every region it lies in (insertMapObject, and the sky objects in updateMapObject).
 */
public class LinkedList {
	private LinkedNode head;
	private LinkedNode tail;

	public LinkedNode getHead() {
		return head;
	}

	public boolean contains(LinkedNode node) {
		return node.list == this;
	}

	/**
	 * Appends node at the tail.
	 */
	public void add(LinkedNode node) {
		addAfter(tail, node);
	}

	public void addAsHead(LinkedNode node) {
		addAfter(null, node);
	}

	/**
	 * Inserts node before at.
	 */
	public void addBefore(LinkedNode at, LinkedNode node) {
		addAfter(at.previous, node);
	}

	/**
	 * Inserts node after at; a null at puts it at the head.
	 */
	public void addAfter(LinkedNode at, LinkedNode node) {
		if (node.list == this)
			return;
		LinkedNode after = (at == null) ? head : at.next;
		node.previous = at;
		node.next = after;
		if (at == null)
			head = node;
		else
			at.next = node;
		if (after == null)
			tail = node;
		else
			after.previous = node;
		node.list = this;
	}

	/**
	 * Unlinks node and clears its links, so it can be added again.
	 */
	public void remove(LinkedNode node) {
		if (node.previous == null)
			head = node.next;
		else
			node.previous.next = node.next;
		if (node.next == null)
			tail = node.previous;
		else
			node.next.previous = node.previous;
		node.next = null;
		node.previous = null;
		node.list = null;
	}

	/**
	 * Empties the list and clears the links of every node in it.
	 */
	public void removeAllElements() {
		while (head != null)
			remove(head);
	}
}
