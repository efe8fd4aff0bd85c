/*
 * Holds one save slot: settings toggles, map position, gold, inventory slots, an equipment grid,
 * party heroes, keyed extra byte blocks, a timestamp and a flag grid. captureState copies live
 * GameData into the fields, and restoreState writes them back. serialize and read convert the
 * fields to and from bytes in one fixed order that both must keep in step. drawHud renders the
 * slot summary from the same fields.
 */
package app.game.sprite;

import engine.util.GameUtil;
import item.Item;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class SaveData {
    private String savedAt;
    private int mapId;
    private String mapName;
    private int tileX;
    private int tileY;
    private byte[] mapData;
    private int gold;
    private Hero[] activeSprites;
    private Hero[] sprites;
    private Item[] inventorySlots;
    private int[] slotCounts;
    private Hashtable extraData;
    private int[][] stats;
    public static int slotHeight;
    private boolean autoSave;
    private int[][] flags;
    private boolean soundOn;
    private boolean vibrationOn;
    private boolean vibrate;

    static {
        slotHeight = 0;
    }

    public SaveData() {
        savedAt = "";
        mapId = 0;
        mapName = null;
        tileX = 0;
        tileY = 0;
        mapData = null;
        gold = 0;
        activeSprites = null;
        sprites = null;
        // Both arrays hold 256 entries, so any unsigned byte index read from a save fits.
        inventorySlots = new Item[256];
        slotCounts = new int[256];
        extraData = null;
        stats = null;
        autoSave = true;
        flags = null;
        soundOn = false;
        vibrationOn = true;
        vibrate = true;
        extraData = new Hashtable();
    }

    public final boolean read(DataInputStream in) {
        try {
            soundOn = in.readBoolean();
            vibrationOn = in.readBoolean();
            vibrate = in.readBoolean();
            mapId = in.readInt();
            mapName = in.readUTF();
            tileX = in.readInt();
            tileY = in.readInt();
            // mapData is a short length prefix followed by the raw bytes, matching serialize.
            mapData = new byte[in.readShort()];
            in.read(mapData);
            gold = in.readInt();
            DataInputStream targetStream = in;
            SaveData targetSave = this;
            short slotCount;
            // Inventory entries are sparse: an unsigned slot index, an item id looked up through
            // GameData.findItem, then an unsigned count. Slots that are not listed keep their
            // current values, which are null and 0 on a fresh object.
            if((slotCount = GameUtil.toUnsigned(targetStream.readByte())) > 0) {
                for(int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
                    int inventoryIndex = GameUtil.toUnsigned(targetStream.readByte());
                    targetSave.inventorySlots[inventoryIndex] = GameData.findItem(targetStream.readShort());
                    targetSave.slotCounts[inventoryIndex] = GameUtil.toUnsigned(targetStream.readByte());
                }
            }
            // The row count is a byte, and each row holds Hero.indices.length shorts. Saving and
            // loading therefore need the same Hero.indices length.
            stats = new int[in.readByte()][Hero.indices.length];
            for(int statGroup = 0; statGroup < stats.length; statGroup++) {
                for(int statIndex = 0; statIndex < stats[statGroup].length; statIndex++) {
                    stats[statGroup][statIndex] = in.readShort();
                }
            }
            sprites = new Hero[in.readByte()];
            for(int spriteIndex = 0; spriteIndex < sprites.length; spriteIndex++) {
                sprites[spriteIndex] = new Hero();
                sprites[spriteIndex].load(in);
                // Each hero gets its sheet from GameData.spriteSheets by typeId and frame 1 with
                // repeat count -1, as captureState does.
                sprites[spriteIndex].spriteSheet = GameData.spriteSheets[sprites[spriteIndex].typeId];
                sprites[spriteIndex].setFrame(1, -1);
            }

            // activeSprites is not stored; it is rebuilt from the loaded heroes.
            activeSprites = GameData.selectActive(sprites);
            DataInputStream dataSource = in;
            SaveData saveData = this;
            // Extras are a short entry count, then per entry an unsigned byte key and a short
            // length. Zero-length entries are skipped, so a null value written as length 0 does
            // not come back.
            short extraCount = dataSource.readShort();
            for(int entryIndex = 0; entryIndex < extraCount; entryIndex++) {
                int key = GameUtil.toUnsigned(dataSource.readByte());
                short length;
                if((length = dataSource.readShort()) > 0) {
                    byte[] payload = new byte[length];
                    dataSource.read(payload);
                    saveData.extraData.put(new Integer(key), payload);
                }
            }
            savedAt = in.readUTF();
            autoSave = in.readBoolean();
            // Any exception returns false, and fields read before it are already replaced.
            flags = GameData.readGrid(in);
            return true;
        } catch(Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    public final byte[] serialize() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.writeBoolean(soundOn);
            out.writeBoolean(vibrationOn);
            out.writeBoolean(vibrate);
            out.writeInt(mapId);
            out.writeUTF(mapName);
            out.writeInt(tileX);
            out.writeInt(tileY);
            out.writeShort(mapData.length);
            out.write(mapData);
            out.writeInt(gold);
            writeSlots(out);
            out.writeByte(stats.length);
            for(int statGroup = 0; statGroup < stats.length; statGroup++) {
                for(int statIndex = 0; statIndex < stats[statGroup].length; statIndex++) {
                    out.writeShort(stats[statGroup][statIndex]);
                }
            }
            out.writeByte(sprites.length);
            for(int spriteIndex = 0; spriteIndex < sprites.length; spriteIndex++) {
                // Each hero writes its own bytes via Hero.serialize, which read consumes with
                // Hero.load.
                out.write(sprites[spriteIndex].serialize());
            }

            writeExtras(out);
            out.writeUTF(savedAt);
            out.writeBoolean(autoSave);
            out.write(GameData.encodeGrid(flags));
            return buffer.toByteArray();
        } catch(Exception exception) {
            exception.printStackTrace();
            return null;
        } finally {
            GameUtil.close(buffer);
            GameUtil.close(out);
        }
    }

    private void writeExtras(DataOutputStream out) throws IOException {
        out.writeShort((short)extraData.size());
        Enumeration keys = extraData.keys();
        Integer key = null;
        byte[] value = null;
        while(keys.hasMoreElements()) {
            key = (Integer)keys.nextElement();
            // Only the low 8 bits of each key are written, and read restores keys as 0 to 255.
            out.writeByte(key.shortValue());
            if((value = (byte[])extraData.get(key)) == null) out.writeShort(0);
            else {
                out.writeShort(value.length);
                out.write(value);
            }
        }

    }

    private void writeSlots(DataOutputStream out) throws IOException {
        // Missing or mismatched arrays are written as an empty inventory.
        if(inventorySlots == null || slotCounts == null || inventorySlots.length != slotCounts.length) {
            out.writeByte(0);
            return;
        }
        int itemCount = 0;
        for(int i = 0; i < inventorySlots.length; i++) if(inventorySlots[i] != null) itemCount++;
        // The count comes first, then index, item id and count for each non-null slot in index
        // order. Items in slots 0 and 5 give count 2 followed by two entries.
        out.writeByte(GameUtil.toByte(itemCount));
        for(int i = 0; i < inventorySlots.length; i++) {
            if(inventorySlots[i] == null) continue;
            out.writeByte(i);
            out.writeShort(inventorySlots[i].id);
            out.writeByte(slotCounts[i]);
        }
    }

    /**
     * Heroes are copied via Hero.copy. Inventory, slot counts, extras, equipment, flags and
     * mapData are the same objects GameData holds, so later changes made through GameData also
     * show here.
     */
    public final void captureState() {
        soundOn = GameData.toggles[1];
        vibrationOn = GameData.toggles[2];
        vibrate = GameData.vibrate;
        mapId = GameData.stage.mapId;
        mapName = GameData.stage.getName();
        tileX = GameData.heroes[0].getTileX();
        tileY = GameData.heroes[0].getTileY();
        mapData = GameData.mapData;
        gold = GameData.gold;
        sprites = new Hero[GameData.sprites.length];
        for(int spriteIndex = 0; spriteIndex < GameData.sprites.length; spriteIndex++) {
            sprites[spriteIndex] = GameData.sprites[spriteIndex].copy();
            sprites[spriteIndex].spriteSheet = GameData.spriteSheets[sprites[spriteIndex].typeId];
            sprites[spriteIndex].setFrame(1, -1);
        }

        activeSprites = GameData.selectActive(sprites);
        inventorySlots = GameData.inventorySlots;
        slotCounts = GameData.slotCounts;
        extraData = GameData.extraData;
        savedAt = GameUtil.nowString();
        stats = GameData.partyEquipment;
        autoSave = GameData.autoSave;
        flags = GameData.flags;
    }

    public final void restoreState() {
        GameData.toggles[1] = soundOn;
        GameData.toggles[2] = vibrationOn;
        GameData.vibrate = vibrate;
        // The map id and tile go to GameData's start fields, not to the stage.
        GameData.startMapId = mapId;
        GameData.startTileX = tileX;
        GameData.startTileY = tileY;
        GameData.mapData = mapData;
        GameData.gold = gold;
        GameData.inventorySlots = inventorySlots;
        GameData.slotCounts = slotCounts;
        // Heroes are copied again so play does not alter this slot's sprites, while the arrays and
        // tables are handed over as shared objects.
        GameData.sprites = new Hero[sprites.length];
        for(int spriteIndex = 0; spriteIndex < sprites.length; spriteIndex++) {
            GameData.sprites[spriteIndex] = sprites[spriteIndex].copy();
            GameData.sprites[spriteIndex].spriteSheet = sprites[spriteIndex].spriteSheet;
        }

        GameData.heroes = GameData.selectActive(GameData.sprites);
        GameData.extraData = extraData;
        GameData.partyEquipment = stats;
        GameData.autoSave = autoSave;
        GameData.flags = flags;
    }

    /**
     * The first line shows the map name on the left and the save time right-aligned. The second
     * line shows gold. Then, 50 pixels lower, the active heroes sit in columns a quarter of span
     * apart.
     */
    public final void drawHud(Graphics graphics, int posX, int posY, int span) {
        // With span 200, the first column is at posX + 50 and hero 1 at posX + 100.
        int startX = posX + span / 4;
        int y = posY;
        // 16777215 is 0xFFFFFF, white.
        graphics.setColor(16777215);
        graphics.drawString(mapName, posX, y, 20);
        // In MIDP Graphics, 24 is TOP|RIGHT and 20 is TOP|LEFT, so the time ends at posX + span.
        graphics.drawString(savedAt, posX + span, y, 24);
        y += GameUtil.lineHeight;
        graphics.drawImage(GameData.scoreIcon, posX, y, 20);
        GameUtil.drawNumber(graphics, GameData.digitImage, gold, posX + GameData.numberGap + GameData.scoreIcon.getWidth(), y);
        y += GameUtil.lineHeight;
        y += 50;
        for(int i = 0; i < activeSprites.length; i++) {
            activeSprites[i].draw(graphics, startX + i * span / 4, y);
            // The level number sits above the bar-frame height, and the icon just above the hero's
            // y, both 10 pixels right of the column.
            GameUtil.drawNumber(graphics, GameData.smallDigitImage, activeSprites[i].level, startX + i * span / 4 + 10, y - GameData.smallDigitImage.getHeight() - GameData.barFrameImage.getHeight());
            GameData.drawIcon(graphics, (byte)2, startX + i * span / 4 + 10, y - GameData.barFrameImage.getHeight());
        }
    }
}
