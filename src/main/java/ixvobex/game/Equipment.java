/*
 * Keeps one shared table of equipped items indexed by slot, created lazily by getInstance with ten
 * empty slots. Items are placed with setGameItem or cleared with deleteItem, and both then call
 * firePropertyChanged to push the change to the registered observer. numGridUsed counts occupied
 * slots, and initialize recounts it when a whole array is swapped in. update forwards the frame
 * time to every equipped item.
 */
package ixvobex.game;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.util.Observeable;
import com.jalrofen.sking.util.Observer;

import java.util.Vector;

public class Equipment implements Observeable {
    
    public final static int MAX_ITEM_ON_BODY = 10;
    private static Equipment INSTANCE = null;
    /**
     * Ten labels, the same count as MAX_ITEM_ON_BODY.
     */
    public static String[] DEFAULT_EQUIP_POP = {
        "武器", "手部",
        "头部", "饰品",
        "身体", "造型",
        "裤子", "鞋子",
        "公会", "法宝"
    };
    private GameItem[] grid;
    private int numGridUsed = 0;
    /**
     * At most one observer is ever held, because addObserver clears the list first.
     */
    Vector observerVector = new Vector(1, 0);

    private Equipment() {
    }

    /**
     * Later calls return the same object, so every caller shares one grid.
     */
    public static Equipment getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Equipment();
            INSTANCE.grid = new GameItem[MAX_ITEM_ON_BODY];
        }
        return INSTANCE;
    }

    /**
     * Adopts the given array itself as the grid, so size() becomes its length, then recounts the
     * non-null entries.
     */
    public void initialize(GameItem[] itemList) {
        grid = itemList;
        numGridUsed = 0;
        for (int i = 0; i < itemList.length; i++) {
            if (itemList[i] != null) {
                numGridUsed++;
            }
        }
    }

    /**
     * The slot comes from it.itemPlace. The count rises only when an empty slot gets an item, and
     * replacing an occupied slot leaves it unchanged.
     */
    public void setGameItem(GameItem it) {
        boolean empty = true;
        if (grid[it.itemPlace] == null) {//wear
            empty = true;
        } else {//unwear
            empty = false;
        }
        grid[it.itemPlace] = it;
        firePropertyChanged();
        if (!empty) {
            if (it == null) {
                numGridUsed--;
            }
        } else {
            if (it != null) {
                numGridUsed++;
            }
        }
    }

    /**
     * Replaces any earlier observer rather than adding a second one.
     */
    public void addObserver(Observer observer) {
        observerVector.removeAllElements();
        observerVector.addElement(observer);
    }

    private void notifyObservers() {
        for (int i = 0; i < observerVector.size(); i++) {
            ((Observer) observerVector.elementAt(i)).update(this);
        }
    }

    public void removeObserver(Observer observer) {
        observerVector.removeElement(observer);
    }

    public boolean handle(Packet packet) {
        return false;
    }

    public GameItem getGameItem(int index) {
        // An out-of-range index, negatives included, yields null instead of an exception.
        return index < 0 || index > size() - 1 ? null : grid[index];
    }

    /**
     * Returns the first slot whose item matches both id halves, or null.
     */
    public GameItem findEquipItem(int itemlowID, int itemHighID) {
        for (int i = 0; i < size(); i++) {
            if ((grid[i] != null
                    && grid[i].itemLowID == itemlowID
                    && grid[i].itemHighID == itemHighID)) {
                return grid[i];
            }
        }
        return null;
    }

    public GameItem findEquipItem(int equipPos) {
        for (int i = 0; i < size(); i++) {
            if ((grid[i] != null
                    && grid[i].equipPos == equipPos)) {
                return grid[i];
            }
        }
        return null;
    }

    public GameItem getEquipItem(int itemTypeid) {
        for (int i = 0; i < size(); i++) {
            if (grid[i] != null && grid[i].itemTypeId == itemTypeid) {
                return grid[i];
            }
        }
        return null;
    }

    public void update(int fxDeltaTime) {
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] != null) {
                grid[i].update(fxDeltaTime);
            }
        }
    }

    /**
     * Counts slots, not equipped items; numGridUsed holds the occupied count.
     */
    public int size() {
        return grid.length;
    }

    /**
     * Decrements only when the slot held an item, so deleting an empty slot leaves the count
     * correct.
     */
    public void deleteItem(byte itemPos) {
        if (grid[itemPos] != null) {
            numGridUsed--;
        }
        grid[itemPos] = null;
        firePropertyChanged();
    }

    public void firePropertyChanged() {
        notifyObservers();
    }
}
