package com.jalrofen.sking.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LinkedListTest {
	static class Obj extends LinkedNode {
		final int key;

		Obj(int key) {
			this.key = key;
		}
	}

	// GameMap.insertMapObject: after every node with an equal or lower key.
	static void insertSorted(LinkedList list, Obj object) {
		Obj node = (Obj) list.getHead();
		if (node == null) {
			list.addAsHead(object);
			return;
		}
		while (node != null && node.key <= object.key)
			node = (Obj) node.next;
		if (node != null)
			list.addBefore(node, object);
		else
			list.add(object);
	}

	// The keys from head to tail; checks each previous link on the way, and that the walk ends.
	static String order(LinkedList list) {
		String s = "";
		LinkedNode prev = null;
		for (LinkedNode n = list.getHead(); n != null; n = n.next) {
			assertSame(prev, n.previous);
			s += ((Obj) n).key;
			assertTrue("no cycle", s.length() < 10);
			prev = n;
		}
		return s;
	}

	@Test
	public void keepsGameMapOrders() {
		LinkedList list = new LinkedList();
		Obj a = new Obj(1), b = new Obj(3), c = new Obj(2), d = new Obj(5), e = new Obj(0);
		insertSorted(list, a);
		insertSorted(list, b);
		insertSorted(list, c);
		insertSorted(list, d);
		insertSorted(list, e);
		// An object lying in two map regions is inserted twice.
		insertSorted(list, c);
		assertEquals("01235", order(list));

		// GameMap.updateObject moves a node back after a neighbour, or to the head.
		list.remove(d);
		list.addAfter(a, d);
		assertEquals("01523", order(list));
		list.remove(b);
		list.addAsHead(b);
		assertEquals("30152", order(list));

		// GameMap.updateMapObject removes nodes while walking, taking next first.
		LinkedNode n = list.getHead();
		while (n != null) {
			LinkedNode next = n.next;
			if (((Obj) n).key != 1 && ((Obj) n).key != 5)
				list.remove(n);
			n = next;
		}
		assertEquals("15", order(list));
		assertFalse(list.contains(b));
		assertNull(b.next);

		// After removeAllElements the same objects go in again.
		list.removeAllElements();
		assertEquals("", order(list));
		assertNull(a.next);
		list.add(d);
		list.add(a);
		assertEquals("51", order(list));
	}
}
