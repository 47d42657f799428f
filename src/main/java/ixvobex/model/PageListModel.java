/*
 * Keeps objects in a Vector next to a per-page count; addElement appends to the end.
 */
package ixvobex.model;

import java.util.Vector;

public class PageListModel {
	private Vector vector = new Vector();
	private int numObjectPerPage = 0;
	
	public void addElement(Object object){
		vector.addElement(object);
	}
	
	public void addElementAt(Object object,int index){
		
	}
	
	public Object elementAt(int index){
		return null;
	}
}
