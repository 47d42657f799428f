package com.jalrofen.sking.algorithm;

import java.util.Vector;

/**
 * NodeList, kept sorted by total cost
 *
 */
public class NodeList extends Vector {

    /**
     * Removes and returns the first (cheapest) node.
     * @return the popped node
     */
    public Node pop() {
        // The list must not be empty, or elementAt(0) throws; find only pops while size() > 0.
        Node node=null;
        if (this != null) { 
            // get the first Node in the list
            node = (Node)this.elementAt(0); 
            // remove it, as it does no good to let it sit in there
            this.removeElement(node); 
        }
        return node; // return the element we popped
    } // end pop()
    
    /**
     * addNode
     * @param node
     */
    public void addNode(Node node) {
        Node temp;
        // if the list is not empty
        if (!(this.size() == 0)) { 
            int nAmount = this.size();
            for (int i=0; i<nAmount; i++) { // iterate through the list
                temp = (Node)this.elementAt(i); // get the current node
                
                // if the node has a total cost greater than or equal to the one
                // to be inserted...  then put the one to be inserted in front
                // of it in the queue/vector
                if(temp.totalCost >= node.totalCost) { 
                    this.insertElementAt(node, i); // insert here
                    return;
                } // end if
            } // end for
            this.addElement(node);  // if it's the biggest, add at the end
        } // end if
        // if the vector is empty, it goes right into the open list
        else {
            this.addElement(node);
        } // end else
        
    } // end addNode(Node )

    /**
     * sort列表
     */
    public void sort() {
        int nAmount,i;
        Node node1,node2;
        if (!(this.size()==0)) {
            
            nAmount=this.size()-1;
            for (i=0;i<nAmount;i++) {
                node1=(Node)this.elementAt(i);
                node2=(Node)this.elementAt(i+1);
                if (node1.totalCost>node2.totalCost) {
                    this.setElementAt(node2,i);
                    this.setElementAt(node1,i+1);
                }
            }
        }
    } // end sort()
}
