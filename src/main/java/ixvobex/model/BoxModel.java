/*
 * Holds the contents of one loot box as a lazily created singleton with nine slots, filled from
 * packets in handle. A contents packet clears every slot, reads each item with fields that depend
 * on its type and places it by its own slot index. It then switches to view mode. A count packet
 * updates or empties one slot. An ownership packet for the current box records the owner; if that
 * owner is the local player, it switches to pick mode and restarts fxTimeout, which update counts
 * down. A detail packet attaches text to the item that matches both ids.
 */
package ixvobex.model;

import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.util.Utils;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.GameItem;
import ixvobex.game.ObjectManager;

public class BoxModel extends AbstractModel
{

    public static final String[] boxTypeName = new String[]
    {
        "野外宝箱", "野外宝箱", "背包已满"
    };
    /**
     * Slots are indexed 0 to 8 by each item's itemPlace.
     */
    public static final int MAX_ITEM_COUNT = 9;
    public GameItem[] boxItem = new GameItem[MAX_ITEM_COUNT];
    public boolean availableLoaded = false;
    public String owner = "";
    public int ownerId = -1;
    /**
     * Reset to FX_BOX_TIME_OUT_MAX when the local player becomes owner, and reduced by update only
     * in pick mode.
     */
    public int fxTimeout = FX_BOX_TIME_OUT_MAX;
    public int operationMode = OPERATION_MODE_VIEW;
    public int boxId = -1;
    private static final int FX_BOX_TIME_OUT_MAX = 7680;
    public static final int OPERATION_MODE_VIEW = 0;
    public static final int OPERATION_MODE_PICK = 1;
    public GameItem waitDetailItem = null;
    public byte boxType = 0;
    private static BoxModel INSTANCE = null;

    public BoxModel()
    {
    }

    public static BoxModel getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new BoxModel();
        }
        return INSTANCE;
    }

    public void onPickItem(int position)
    {
        // Sends the local player id, the current boxId and the slot narrowed to a byte.
        RequestMaker.sendPickBoxItem(MyCanvas.player.id, boxId, (byte) position);
    }

    public GameItem getGameItem(int position)
    {
        // Returns null for an empty slot.
        return boxItem[position];
    }

    public boolean handle(Packet packet)
    {
        boolean ifHandled = true;
        switch (packet.getHeader())
        {
            case 2701:
                onReceiveBoxItem(packet);
                // Observers are notified after the slots are refilled, so they see the new box.
                firePropertyChanged();
                break;
            case 2703:
                byte position = packet.readByte();
                byte numItems = packet.readByte();
                // A slot outside 0 to 8 yields no item; observers are still notified.
                GameItem item = (position >= 0 && position < boxItem.length) ? boxItem[position] : null;
                if (item != null)
                {
                    item.itemNum = numItems;
                    // A count of zero or less empties the slot.
                    if (item.itemNum <= 0)
                    {
                        boxItem[position] = null;
                    }
                }
                firePropertyChanged();
                break;
            case 2705:
                // ownerId is stored before the box check, so it changes even when the packet names
                // another box.
                ownerId = packet.readInt();
                // This local variable shadows the field; the comparison is against the current
                // box's id.
                int boxId = packet.readInt();
                if (boxId == this.boxId)
                {
                    if (ownerId == MyCanvas.player.id)
                    {
                        owner = MyCanvas.player.name;
                        // Only the local player's ownership enables picking and restarts the
                        // countdown; other owners only change the displayed name.
                        operationMode = OPERATION_MODE_PICK;
                        fxTimeout = FX_BOX_TIME_OUT_MAX;
                    }
                    else
                    {
                        GameObject ownerObject = ObjectManager.getInstance().findObjectById(ownerId);
                        if (ownerObject != null)
                        {
                            owner = ownerObject.name;
                        }
                        else
                        {
                            // Fallback name used when the owner's object is not loaded.
                            owner = "他人";
                        }
                    }
                    firePropertyChanged();
                }
                break;
            case 2707:
                int roleId = packet.readInt();
                int itemLowId = packet.readInt();
                int itemHighId = packet.readInt();
                String detail = packet.readString();
                // An item matches only when both its low and high ids are equal.
                item = findItem(itemLowId, itemHighId);
                if (item != null)
                {
                    item.addGameItemDetail(detail);
                    // The item now carrying the detail text is passed on to CtrlManager.
                    CtrlManager.getInstance().update(item);
                }
                break;
            default:
                ifHandled = false;
        }
        return ifHandled;
    }

    /**
     * 读取宝箱中的物品信息
     * @param p 宝箱物品数据包
     */
    private void onReceiveBoxItem(Packet p)
    {
        boxId = p.readInt();
        boxType = p.readByte();
        byte numItems = p.readByte();
        // Every slot is cleared first, so items from an earlier box are not kept.
        for (int i = 0; i < boxItem.length; i++)
        {
            boxItem[i] = null;
        }
        GameItem item = null;
        byte itemBind=-1;
        if (numItems > 0)
        {
            for (int i = 0; i < numItems; i++)
            {
                item = new GameItem();
                item.itemLowID = p.readInt();
                item.itemHighID=p.readInt();                
                // The image index is the low 16 bits of the low id, e.g. 0x00120034 gives 0x34,
                // which is 52.
                item.itemImageIndex=(short)(item.itemLowID & 0xffff);
                item.itemName = p.readString();
                item.itemNum = p.readByte();
                item.itemQuality = p.readByte();
                item.itemPlace = p.readByte();
                item.itemUseLevel = p.readByte();
                item.itemType = p.readByte();
                itemBind = p.readByte();
                item.itemProfession = p.readByte();
                item.itemBinding=itemBind;
                // Extra fields depend on the type and must be read in this order: types 1 and 9
                // carry durability, holes and properties, type 5 a color, and type 7 horse fields;
                // other types carry none.
                if (item.getItemType()==1||item.getItemType()==9)
                {

                    item.curDurability = p.readShort();
                    // The packet holds one durability value, so the maximum is set equal to the
                    // current value.
                    item.maxDurability = item.curDurability;
                    item.mosaicMaxHole = p.readByte();
                    item.readMosaicHoleColor(p, item.mosaicMaxHole);

                    item.additionalProperties(p);

                }
                else if( item.getItemType() == 5)
                {
                    item.mosaicColor = p.readByte();
                    item.additionalProperties(p);
                }
                else if( item.getItemType() == 7)
                {
                    item.horseHasRider=p.readByte()!=0;
                    item.itemRefinepLevel=p.readByte();
                    item.horsePrepareTime=p.readUnsignedShort();
                    item.horseCanRefine=p.readByte()!=0;
                    item.additionalProperties(p);
                }
                // Items with a slot outside 0 to 8 are read but not stored. Slots not named in
                // this packet stay empty.
                if (item.itemPlace >= 0 && item.itemPlace < boxItem.length)
                {
                    boxItem[item.itemPlace] = item;
                }
                if (item.getItemType()==1||item.getItemType()==9)
                {
                    // Types 1 and 9 get an empty detail entry right after being read.
                    item.addGameItemDetail("");
                }
            }
        }
        else
        {
            // An empty box places no items and calls showScreenBack2 instead.
            CtrlManager.getInstance().showScreenBack2();
        }        
        // Each contents packet returns the box to view mode; picking needs a later ownership
        // packet naming the local player.
        operationMode = OPERATION_MODE_VIEW;
    }

    public void update(int fxDeltaTime)
    {
        // The countdown runs only while the local player owns the box.
        if (operationMode == OPERATION_MODE_PICK)
        {
            fxTimeout -= fxDeltaTime;
            fxTimeout = Utils.sClampInt(0, fxTimeout, fxTimeout);
        }

    }

    public GameItem getCurrentItem()
    {
        return waitDetailItem;
    }

    public void setCurrentItem(GameItem it)
    {
        this.waitDetailItem = it;
        // Observers are notified so views can show the selected item.
        this.firePropertyChanged();
    }

    private GameItem findItem(int itemLowId, int itemHighId)
    {
        GameItem item = null;
        // Linear search over the nine slots; returns null when no slot matches.
        for (int i = 0; i < boxItem.length; i++)
        {
            item = boxItem[i];
            if ((item != null) && (itemLowId == item.itemLowID) && (itemHighId == item.itemHighID))
            {
                return item;
            }
        }
        return null;
    }
}
