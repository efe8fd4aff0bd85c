/*
 * Holds the player hero's base record plus gold and two item tables, each mapping an ActionItem to
 * a Byte count. loadBase reads the record in a fixed field order. The random pickers, removal and
 * resource release then work on the two tables, and the stat getters add the bonuses array to
 * values loaded here.
 */
package app.game.sprite;

import engine.util.GameUtil;
import item.ActionItem;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class PlayerCharacter extends Hero {
    public int gold;
    public short level2;
    public byte classId;
    private Hashtable bagItems;
    private Hashtable storeItems;
    private int offsetX;
    private int offsetY;

    public PlayerCharacter() {
        gold = 0;
        level2 = 0;
        classId = 0;
        bagItems = new Hashtable();
        storeItems = new Hashtable();
        offsetX = 0;
        offsetY = 0;
        id = 8;
    }

    public final void loadBase(DataInputStream in) {
        try {
            typeId = in.readShort();
            name = in.readUTF();
            hitWidth = in.readShort();
            hitHeight = in.readShort();
            // Values read and discarded here keep the stream aligned with the record layout.
            in.readByte();
            level = in.readShort();
            stats[2] = in.readInt();
            stats[3] = stats[2];
            // offsetX and offsetY feed getAttack and getDefense.
            offsetX = in.readShort();
            offsetY = in.readShort();
            stats[8] = in.readShort();
            stats[9] = in.readShort();
            stats[11] = in.readShort();
            stats[10] = in.readShort();
            experience = in.readInt();
            gold = in.readInt();
            level2 = in.readShort();
            classId = in.readByte();
            in.readShort();
            in.readByte();
            boostElement = in.readByte();
            setAffinity(boostElement, in.readByte());

            int bagCount;
            // The count is a signed byte, so zero or a negative value skips the block. Entries
            // with an unknown item index or a non-positive quantity are read and dropped, and a
            // repeated index replaces the earlier count.
            if((bagCount = in.readByte()) > 0) {
                for(int i = 0; i < bagCount; i++) {
                    int itemIndex = in.readShort();
                    int quantity = in.readByte();
                    ActionItem newItem;
                    if((newItem = GameData.getItemDef(itemIndex)) == null || quantity <= 0) continue;
                    bagItems.put(newItem, new Byte((byte)quantity));
                }

            }


            if((bagCount = in.readByte()) > 0) {
                for(int i = 0; i < bagCount; i++) {
                    int itemIndex = in.readShort();
                    int quantity = in.readByte();
                    ActionItem newItem;
                    if((newItem = GameData.getItemDef(itemIndex)) == null || quantity <= 0) continue;
                    storeItems.put(newItem, new Byte((byte)quantity));
                }
            }

            // The sprite name is "r" plus the number read, so 12 gives "r12".
            spriteName = (new StringBuffer()).append("r").append(in.readShort()).toString();
            immunity = in.readShort();
        } catch(Exception exception) {
            // A failure part-way leaves the fields already read in place.
            exception.printStackTrace();
        }
    }

    private static ActionItem pickKey(Hashtable inventory) {
        if(inventory == null || inventory.isEmpty()) return null;

        // A random position is chosen, then keys are walked in Hashtable order to reach it. If the
        // item at that position has count 0, the result is null, because items at zero stay as
        // keys.
        int targetIndex = GameUtil.random(inventory.size());
        Enumeration keys = inventory.keys();
        int index = 0;
        Byte count = null;
        while(keys.hasMoreElements()) {
            ActionItem item = (ActionItem)keys.nextElement();
            count = (Byte)inventory.get(item);
            if(index == targetIndex && count.byteValue() > 0) return item;
            index++;
        }

        return null;
    }

    public final ActionItem pickBagItem() {
        return pickKey(bagItems);
    }

    public final ActionItem pickStoreItem() {
        return pickKey(storeItems);
    }

    /**
     * The amount is subtracted in both tables, and an item present in only one of them changes
     * only there.
     */
    public final void removeItem(ActionItem item, int amount) {
        if(item == null) return;
        adjustCount(bagItems, item, -amount);
        adjustCount(storeItems, item, -amount);
    }

    private static void adjustCount(Hashtable inventory, ActionItem item, int delta) {
        if(inventory == null || item == null || delta == 0) return;
        Byte count;
        if((count = (Byte)inventory.get(item)) == null) return;
        byte currentCount = count.byteValue();
        // GameUtil.addClamped receives 127 and 0 as limits, and the result is stored back as a
        // Byte. An item at zero stays in the table.
        int newCount = GameUtil.addClamped(currentCount, delta, 127, 0);
        inventory.put(item, new Byte((byte)newCount));
    }

    public final void releaseResources() {
        ActionItem item = null;
        // The update clause runs after each body, so each key's id goes to GameData.release once
        // it has been fetched.
        for(Enumeration keys = bagItems.keys(); keys.hasMoreElements(); 
            GameData.release(item.id)) item = (ActionItem)keys.nextElement();


        for(Enumeration keys = storeItems.keys(); keys.hasMoreElements(); 
            GameData.release(item.id)) item = (ActionItem)keys.nextElement();

    }

    /**
     * Attack and defense add bonuses[0] and bonuses[1] to offsetX and offsetY from loadBase. Speed
     * adds bonuses[2] to stats[11].
     */
    public final int getAttack() {
        return offsetX + bonuses[0];
    }

    public final int getDefense() {
        return offsetY + bonuses[1];
    }

    public final int getSpeed() {
        return stats[11] + bonuses[2];
    }
}
