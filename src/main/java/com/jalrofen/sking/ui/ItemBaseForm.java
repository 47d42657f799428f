/*
 * Keeps a vertically scrolling list of ItemBase rows inside a fixed rectangle and registers each
 * row with a ScreenBase, so focus follows the selected row. Rows can be appended, or inserted as a
 * block after a selected row, and removed one at a time, as a block or all at once. Each change
 * updates totalHeight, then recomputes the first visible row (getDisplay), the scroll bar and the
 * focus. update turns a pointer press or key code into a selection move or an update of the
 * selected row. drawItemBases lays out the visible rows from currentDisplayIndex, shifted by
 * offsetHeight so the selection stays in view; pointer hit tests reuse the offset from the last
 * draw.
 */
package com.jalrofen.sking.ui;

import com.jalrofen.sking.util.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ItemBaseForm
{

    /**
     * Matches the literal 40 that update divides by to turn a pointer y into a row.
     */
    public static final int LINE_HEIGHT = 40;
    private Vector aVector;
    private int totalHeight;
    /**
     * Index of the first row of the most recent inserted block; getLineIndex uses it with
     * insertItemBase's length to map indexes back once that block is removed.
     */
    private int lastInsertIndex;
    /**
     * Index of the first row drawn, derived by getDisplay from the cumulative height up to the
     * selected row.
     */
    private int currentDisplayIndex;
    private int width;
    private int height;
    private int px;
    private int py;
    private int innerWidth;
    private int innerHeight;
    private ScrollBarEx scrBarEx;
    private ScreenBase aScreenBase;
    private int curLineIndex;
    private ItemBase insertItemBase[];
    /**
     * Height of the inserted block still to scroll past: set by insertItemBase, reduced by one
     * first-row height per move, and added by drawItemBases when deciding how far to shift rows
     * up.
     */
    private int ibH;
    private boolean ifDraw;
    /**
     * Zero or negative shift applied to drawn rows; it is set in drawItemBases and reused by
     * update's hit test.
     */
    private int offsetHeight;

    public ItemBaseForm(int width,int height, ScreenBase aScreenBase, int px, int py)
    {
        aVector = new Vector();
        totalHeight = 0;
        ibH = 0;
        ifDraw = true;
        this.width = width;
        this.height = height;
        scrBarEx = new ScrollBarEx(this.width, this.height, 2, 0, 0);
        this.aScreenBase = aScreenBase;
        this.px = px;
        this.py = py;
        innerWidth = this.width;
        innerHeight = this.height;
    }

    /**
     * Registers the row with the screen after the control whose ID is nextId, then appends it; the
     * first row added also takes the focus.
     */
    public void addItemBase(ItemBase aItemBase,int nextId)
    {
        aScreenBase.InsertItemBase(nextId, aItemBase);
        aVector.addElement(aItemBase);
        totalHeight += aItemBase.height;
        updateScrBar();
        if(aVector.size() == 1)
            aScreenBase.setFocusedId(aItemBase.getID());
    }

    public int getSize()
    {
        return aVector.size();
    }

    /**
     * Inserts the block right after selectedindex, registering each row after the one before it so
     * that screen order matches list order. With 2 rows after index 4 in a 6-row list, they land
     * at 5 and 6. The final moveDown moves the selection from selectedindex onto the first
     * inserted row.
     */
    public void insertItemBase(ItemBase aItemBase[],int selectedindex)
    {
        ibH = 0;
        insertItemBase = aItemBase;
        int curID = elementAt(selectedindex).getID();
        for(int i = 0; i < aItemBase.length; i++)
        {
            if(selectedindex + i == aVector.size() - 1)
                aVector.addElement(aItemBase[i]);
            else
                aVector.insertElementAt(aItemBase[i], selectedindex + 1 + i);
            if(i == 0)
                aScreenBase.InsertItemBase(curID, aItemBase[i]);
            else
                aScreenBase.InsertItemBase(aItemBase[i - 1].getID(), aItemBase[i]);
            totalHeight += aItemBase[i].height;
            ibH += aItemBase[i].height;
        }

        setInsertIndex(selectedindex + 1);
        curLineIndex = selectedindex;
        getDisplay();
        updateScrBar();
        moveDown(-1, -1, -1, -1);
    }

    public void getDisplay()
    {
        if(aVector.size() == 0)
            currentDisplayIndex = 0;
        else
        {
            int h = getCurHeight(0, curLineIndex + 1);
            // Once scrolled, this keeps recomputing even when h < innerHeight. The result can then
            // be negative, so it is clamped to 0.
            if(h >= innerHeight || currentDisplayIndex != 0)
            {
                // Rounds the overflow up to whole first-row heights: with innerHeight 200 and a
                // first row of 40, h = 290 gives 90/40 = 2, plus 1 for the remainder, so 3 rows
                // are skipped.
                currentDisplayIndex = (h - innerHeight) / ((ItemBase)aVector.elementAt(0)).height;
                currentDisplayIndex += ((h - innerHeight) % ((ItemBase)aVector.elementAt(0)).height != 0 ? 1 : 0);
                if(currentDisplayIndex < 0)
                    currentDisplayIndex = 0;
            }
        }
    }

    public int getSelIndex()
    {
        return curLineIndex;
    }

    public int getLineIndex()
    {
        // Maps the selected index as if the last inserted block were gone. With lastInsertIndex 3
        // and a 2-row block, index 6 becomes 4; indexes 3 and 4 inside the block fall back to 2,
        // the row it was inserted after; indexes below 3 and index 0 are unchanged.
        return curLineIndex != 0 && lastInsertIndex != 0 && curLineIndex >= lastInsertIndex ? curLineIndex < lastInsertIndex || curLineIndex >= lastInsertIndex + insertItemBase.length ? curLineIndex >= lastInsertIndex ? curLineIndex - insertItemBase.length : curLineIndex : curLineIndex - (curLineIndex - lastInsertIndex) - 1 : curLineIndex;
    }

    public ItemBase getCurFocusItemBsae()
    {
        return elementAt(curLineIndex);
    }

    public void setItemBsaeFocus(int id)
    {
        aScreenBase.setFocusedId(id);
    }

    /**
     * Takes the row out of the list, its height and the screen's active controls, but leaves
     * selection, display and scroll bar to the caller.
     */
    private void removeItemBase(int index)
    {
        ItemBase aItemBase = elementAt(index);
        aVector.removeElementAt(index);
        totalHeight -= aItemBase.height;
        aScreenBase.disactiveCtrl(aItemBase);
    }

    /**
     * Removing a row above the selection shifts the selection up by one, so the same row stays
     * selected. Removing the last row clamps the selection to the new end, or to -1 when the list
     * is empty, which getDisplay and setFocuseItemBase tolerate.
     */
    public void delItemBaes(int index)
    {
        removeItemBase(index);
        if(index < curLineIndex)
            curLineIndex--;
        if(curLineIndex >= aVector.size())
            curLineIndex = aVector.size() - 1;
        getDisplay();
        updateScrBar();
        setFocuseItemBase();
    }

    /**
     * Rows not in the list are skipped. The selection is remapped through getLineIndex, which
     * assumes the removed rows are the last inserted block, then clamped into range.
     */
    public void removeItemBase(ItemBase aItemBase[])
    {
        if(aItemBase == insertItemBase)
            ibH = 0;
        for(int i = 0; i < aItemBase.length; i++)
        {
            int index = getIndex(aItemBase[i]);
            if(index > -1)
                removeItemBase(index);
        }

        curLineIndex = getLineIndex();
        if(curLineIndex >= aVector.size())
            curLineIndex = aVector.size() - 1;
        if(curLineIndex < 0)
            curLineIndex = 0;
        getDisplay();
        updateScrBar();
        setFocuseItemBase();
    }

    public void removeAll()
    {
        // removes the first element until the list is empty
        for(int i = 0; i < aVector.size();)
            removeItemBase(i);

        resetPos();
    }

    /**
     * Searches from the end by reference and returns -1 when the row is absent.
     */
    public int getIndex(ItemBase aItemBase)
    {
        int i = aVector.size() - 1;
        do
        {
            if(i < 0)
                break;
            ItemBase ib = (ItemBase)aVector.elementAt(i);
            if(ib == aItemBase)
                break;
            i--;
        } while(true);
        return i;
    }

    /**
     * Must follow any change to curLineIndex or currentDisplayIndex; it reads the selected row, so
     * curLineIndex has to be valid whenever the list is non-empty.
     */
    public void updateScrBar()
    {
        if(aVector.size() == 0)
            return;
        scrBarEx.setMaxPosAndBarSize(totalHeight, innerHeight);
        ItemBase ad = (ItemBase)aVector.elementAt(curLineIndex);
	int lineHeight = ad.height;
        scrBarEx.moveBar(lineHeight, currentDisplayIndex);
    }

    public ItemBase elementAt(int index)
    {
        return (ItemBase)aVector.elementAt(index);
    }

    public boolean pointerAerea(int pointerX, int pointerY)
    {
        return Utils.collisionCheck(Utils.getPointerX(pointerX), Utils.getPointerY(pointerY), 0, 0, px, py, innerWidth, innerHeight);
    }

    /**
     * Returns true when a move or a selected-row update happened. A pointer press inside the form
     * selects the row under it and is then handled like key code 17.
     */
    public boolean update(int key,int clickKey,int nKeyx,int nKeyy)
    {
        boolean bClick = false;
        if(Utils.isPointerPressedReleased(nKeyx, nKeyy) && pointerAerea(nKeyx, nKeyy))
        {
            int dy = Utils.getPointerY(nKeyy);
            // Assumes every row is LINE_HEIGHT (40) tall. A press 85 pixels below the first drawn
            // row picks the third visible row.
            curLineIndex = (dy - py - scrBarEx.getImageHeight() - offsetHeight) / 40 + currentDisplayIndex;
            if(curLineIndex < 0)
                curLineIndex = 0;
            else
            if(curLineIndex >= aVector.size())
                curLineIndex = aVector.size() - 1;
            clickKey = 17;
        }
        switch(clickKey)
        {
        case 13:
            moveUp(key, clickKey, nKeyx, nKeyy);
            bClick = true;
            break;

        case 14:
            moveDown(key, clickKey, nKeyx, nKeyy);
            bClick = true;
            break;

        case 17:
            if(curLineIndex > -1 && curLineIndex < aVector.size())
            {
                elementAt(curLineIndex).update(key, clickKey, nKeyx, nKeyy, 0);
                bClick = true;
            }
            aScreenBase.touchDirty();
            break;

        default:
            break;
        }
        // Stepping up then down leaves a valid selection in place (at index 0 it wraps to the end
        // and back) but refreshes display, focus and scroll bar; each step also shrinks ibH by one
        // first-row height.
        moveUp(-1, -1, -1, -1);
        moveDown(-1, -1, -1, -1);
        return bClick;
    }

    private int getCurDisplay(int from,int h)
    {
        int index = from;
        int count = 0;
        for(int i = 0; i <= h && index < aVector.size();)
        {
            ItemBase ad = (ItemBase)aVector.elementAt(index);
            i += ad.height;
            index++;
            count++;
        }

        return count;
    }

    /**
     * Counts the remaining inserted-block height down by one first-row height per move, never
     * below zero.
     */
    private void ibH()
    {
        if(ibH > 0)
            ibH -= ((ItemBase)aVector.elementAt(0)).height;
        if(ibH < 0)
            ibH = 0;
    }

    /**
     * Wraps from the first row to the last and drops any remaining inserted-block height.
     */
    public void moveUp(int key,int clickKey,int nKeyx,int nKeyy)
    {
        ibH();
        int size = aVector.size();
        if(size == 0)
            return;
        curLineIndex--;
        if(curLineIndex < 0)
        {
            curLineIndex = size - 1;
            ibH = 0;
        }
        getDisplay();
        if(currentDisplayIndex < 0)
            currentDisplayIndex = 0;
        setFocuseItemBase();
        updateScrBar();
    }

    public void setFocuseItemBase()
    {
        if(curLineIndex > -1 && curLineIndex < aVector.size())
        {
            ItemBase aItemBase = elementAt(curLineIndex);
            aScreenBase.setFocusedId(aItemBase.getID());
        }
    }

    /**
     * Sums the heights of rows index through size-1, giving 0 when size <= index.
     */
    public int getCurHeight(int index,int size)
    {
        int h = 0;
        for(int i = index; i < size;)
        {
            ItemBase ad = (ItemBase)aVector.elementAt(i);
            h += ad.height;
            i++;
        }

        return h;
    }

    /**
     * Moving past the last row wraps to the top through resetPos and drops any remaining
     * inserted-block height.
     */
    public void moveDown(int key,int clickKey,int nKeyx,int nKeyy)
    {
        ibH();
        int size = aVector.size();
        if(size == 0)
            return;
        curLineIndex++;
        if(curLineIndex == size)
        {
            ibH = 0;
            resetPos();
        }
        getDisplay();
        setFocuseItemBase();
        updateScrBar();
    }

    /**
     * Selects the first row and scrolls to the top without refreshing focus or scroll bar.
     */
    public void resetPos()
    {
        curLineIndex = 0;
        currentDisplayIndex = 0;
    }

    public void setInsertIndex(int index)
    {
        lastInsertIndex = index;
    }

    public int getInsertIndex()
    {
        return lastInsertIndex;
    }

    public int getInsertItemBaseLen()
    {
        return insertItemBase != null ? insertItemBase.length : 0;
    }

    public void setVisible(boolean tempFlag)
    {
        ifDraw = tempFlag;
    }

    /**
     * Clips to the area under the scroll bar image. If the rows above the selection, the selection
     * and the remaining inserted height overrun that area, all rows shift up by the excess: with
     * drawHeight 160, 120 above, a 40 row and ibH 40, offsetHeight is -40.
     */
    public void drawItemBases(Graphics g)
    {
        if(!ifDraw)
            return;
        int size = aVector.size();
        if(size <= 0)
            return;
        int drawX = px;
        int drawY = py + (scrBarEx != null ? scrBarEx.getImageHeight() : 0);
        int drawHeight = innerHeight - scrBarEx.getImageHeight();
        int drawWidth = innerWidth;
        g.setClip(drawX, drawY, drawWidth, drawHeight);
        g.setColor(0xff00ff);
        int sleY2 = getCurHeight(currentDisplayIndex, curLineIndex);
        ItemBase as = (ItemBase)aVector.elementAt(curLineIndex);
        if(ibH + sleY2 + as.height > drawHeight)
            offsetHeight = drawHeight - (as.height + sleY2 + ibH);
        else
            offsetHeight = 0;
        int index = currentDisplayIndex;
        // The loop bound grows by the shift, so rows moved up into view still fill the bottom.
        for(int i = 0; i < drawHeight - offsetHeight && index < aVector.size();)
        {
            ItemBase as1 = (ItemBase)aVector.elementAt(index);
            if(as1 == aScreenBase.focusedCtrl);
            as1.setProps(drawX, drawY + i + offsetHeight, -1, -1);
            as1.draw(g);
            i += as1.height;
            index++;
        }

        g.resetClip();
    }

    public boolean isVisible()
    {
        return ifDraw;
    }
}
